/*
 * Lets the user browse to a backup file and restore it with BackupManager.restoreBackup.
 * Navigation and the starting folder come from SdCardActivity, and the picked entry ends up in
 * currentDirectory, which restore checks before it starts the task.
 */
package com.evdetix.expensemanagercommon.view.backuprestore;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdetix.crash.ReportedError;
import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppResources.LayoutRes;
import com.evdetix.expensemanagercommon.AppResources.MenuRes;
import com.evdetix.expensemanagercommon.files.FileListAdapter;
import com.evdetix.expensemanagercommon.view.FileIOActivity;

/**
 * The Activity that supports the actual restore.
 */
public class SDRestoreActivity extends SdCardActivity
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.sd_restore);

        getActionBar().setTitle("Restore");

        pathView = (TextView)findViewById(IdRes.current_path);
        pathView.setText(currentDirectory.getAbsolutePath());

        list = (ListView)findViewById(android.R.id.list);
        empty = (TextView)findViewById(android.R.id.empty);

        fileAdapter = new FileListAdapter(this, true);
        // navigateTo updates pathView, list, empty and fileAdapter, so all four must be set before
        // this call.
        navigateTo(currentDirectory);

        list.setAdapter(fileAdapter);
        list.setTextFilterEnabled(true);

        checkSdCardStatus();
    }

    /**
     * Runs the restore in a background thread.
     *
     * @param view the view
     */
    public void restore(final View view)
    {
        // A file is required here, not a directory, because restoreBackup treats currentDirectory
        // as the .bkp archive to extract.
        if (currentDirectory != null && currentDirectory.isFile())
        {
            if (checkSdCardStatus())
            {
                Task restoreTask = new Task();
                restoreTask.execute("Restore");
            }
        }
        else
        {
            Toast.makeText(getActivity(), "Nothing selected. Please select a file to restore.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The activity that will be run in the background.
     */
    @Override
    protected void activityToRunInBackground()
    {
        try
        {
            // restoreBackup returns null on success, or a message when the file has no valid,
            // openable database. That message is stored in warning, while thrown exceptions are
            // added to errors.
            warning = BackupManager.restoreBackup(currentDirectory, getActivity());
        }
        catch (Exception e)
        {
            errors.add(new ReportedError("Failure occurred while attempting restore.", e));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getMenu()
    {
        return MenuRes.sd_restore_menu;
    }

    @Override
    protected FileIOActivity getActivity()
    {
        // Passes this activity on as the Context that restoreBackup and the toast use.
        return this;
    }
}
