/*
 * Lets the user browse to a folder, name a backup and write it there as a .bkp archive, with an
 * option to create a subfolder. SdCardActivity sets currentDirectory from the saved
 * backup-directory preference and runs navigateTo, which refreshes the list and path text and
 * calls onPathChanged; here that hook enables the backup button only for writable folders. A
 * backup goes through BackupManager.createBackup into currentDirectory, and only a run that does
 * not throw stores that folder back in the preference.
 */
package com.evdetix.expensemanagercommon.view.backuprestore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdetix.crash.ReportedError;
import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppResources.LayoutRes;
import com.evdetix.expensemanagercommon.AppResources.MenuRes;
import com.evdetix.expensemanagercommon.AppResources.StringIds;
import com.evdetix.expensemanagercommon.files.FileListAdapter;
import com.evdetix.expensemanagercommon.view.FileIOActivity;
import com.evdetix.expensemanagercommon.view.custom.WarningDialogFragment;

import java.io.File;

/**
 * The Activity that supports the actual backup.
 */
public class SDBackupActivity extends SdCardActivity
{
    /**
     * Id passed to showDialog and matched in onCreateDialog; the activity caches the dialog built
     * for it until removeDialog is called with the same id.
     */
    private static final int DIALOG_CREATE_FOLDER = 1;

    /** The field in which the user specifies a backup name. */
    private EditText backupNameField;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Must come first, because the superclass sets currentDirectory, which the lines below
        // read.
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.sd_backup);

        getActionBar().setDisplayShowTitleEnabled(false);

        pathView = (TextView)findViewById(IdRes.current_path);
        pathView.setText(currentDirectory.getAbsolutePath());

        list = (ListView)findViewById(android.R.id.list);
        empty = (TextView)findViewById(android.R.id.empty);

        backupNameField = (EditText)findViewById(IdRes.backup_name);
        backupNameField.setText(determineDefaultBackupName());

        fileAdapter = new FileListAdapter(this, false);
        // navigateTo updates pathView, list, empty and fileAdapter, so all four must be set before
        // this call. It also replaces the absolute path set above with the canonical path and
        // calls onPathChanged, which looks up views from the sd_backup layout.
        navigateTo(currentDirectory);

        list.setAdapter(fileAdapter);
        list.setTextFilterEnabled(true);

        // The result is ignored here; backup checks the status again before it starts the task.
        checkSdCardStatus();

        WarningDialogFragment warning = WarningDialogFragment.newInstance(this,
                "SD Card Warning",
			    "Your backup will be stored either inside of your internal memory or on an SD Card. " +
			    		"When stored on an SD Card (Android 4.4 and above) only a special directory can " +
			    		"be written to.  If the application is uninstalled and your backup is stored in " +
			    		"the special directory, your backup WILL BE DELETED.\n\n" +
			    		"To better ensure that your backups are not lost, we strongly suggest backing " +
			    		"up to Google Drive, which will store the backup in the cloud.",
                StringIds.pref_sd_card_warning);

        warning.showIfNeeded(this, getSupportFragmentManager());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Only create-folder is handled here; storage and parent navigation and all other items go
        // to SdCardActivity.
        if (item.getItemId() == IdRes.menu_create_folder)
        {
            showDialog(DIALOG_CREATE_FOLDER);
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs the backup in a background thread.
     *
     * @param view the view
     */
    public void backup(final View view)
    {
        if (checkSdCardStatus())
        {
            Task backupTask = new Task();
            backupTask.execute("Backup");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Dialog onCreateDialog(final int id)
    {
        switch (id)
        {
            case DIALOG_CREATE_FOLDER:
            {
                return createFolderDialog();
            }
            default:
            {
                return super.onCreateDialog(id);
            }
        }
    }

    /**
     * Create the 'create folder' dialog.
     *
     * @return the dialog
     */
    private Dialog createFolderDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(LayoutRes.create_folder_dialog, null);
        builder.setView(view);

        builder.setTitle("Create New Folder").setCancelable(true).setPositiveButton("Create", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                TextView text = (TextView)view.findViewById(IdRes.folder_name);
                String folderName = text.getText().toString();
                // The folder goes inside whichever directory is current when Create is pressed.
                // mkdir creates only one level and returns false if the name already exists or
                // cannot be created there, which leads to the toast below.
                File newFolder = new File(currentDirectory, folderName);
                try
                {
                    if (newFolder.mkdir())
                    {
                        // Navigating to the same directory again reloads the listing, so the new
                        // folder appears.
                        navigateTo(currentDirectory);
                    }
                    else
                    {
                        Toast.makeText(SDBackupActivity.this,
                                "Directory unable to be created.  Either the directory is READ ONLY, or the directory name is invalid.",
                                Toast.LENGTH_LONG).show();
                    }
                }
                catch (SecurityException e)
                {
                    Toast.makeText(SDBackupActivity.this,
                            "Sorry, you do not have permission to create this directory here.",
                            Toast.LENGTH_LONG).show();
                }
                // Runs after a success and after both failures. Removing the cached dialog makes
                // the next showDialog build a new one with an empty name field.
                removeDialog(DIALOG_CREATE_FOLDER);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                removeDialog(DIALOG_CREATE_FOLDER);
            }
        });
        builder.setMessage("Please specify the name of the new directory.");

        return builder.create();
    }

    /**
     * The activity that will be run in the background.
     */
    @Override
    protected void activityToRunInBackground()
    {
        // A missing field or a blank name records an error for the task to report instead of
        // throwing on the worker thread.
        if (backupNameField == null || backupNameField.getText().toString().trim().isEmpty())
        {
            errors.add(new ReportedError("Backup file name must not be empty."));
        }
        else
        {
            // The name gets the extension and is placed in the current folder; for example "March"
            // in /sdcard/Backups becomes /sdcard/Backups/March.bkp.
            String selectedBackupName = backupNameField.getText().toString();
            try
            {
                BackupManager.createBackup(selectedBackupName, currentDirectory, getActivity());
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                // Saved only after createBackup returns; SdCardActivity.onCreate reads this key,
                // so the backup and restore screens next open in this folder.
                editor.putString(getString(StringIds.pref_backup_directory), currentDirectory.getAbsolutePath());
                editor.commit();
            }
            catch (Exception e)
            {
                // Any exception from copying, zipping or the preference write is recorded and not
                // thrown, and the preference is then left unchanged.
                errors.add(new ReportedError("Failure occurred while attempting backup.", e));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getMenu()
    {
        return MenuRes.sd_backup_menu;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPathChanged(final String path)
    {
        File pathFile = new File(path);
        TextView msgField = (TextView)findViewById(IdRes.read_only_message);
        Button backupButton = (Button)findViewById(IdRes.backup_button);
        // A missing view or a path that is not a directory leaves the button and the message as
        // they were.
        if (msgField != null && backupButton != null && pathFile.isDirectory())
        {
            if (canWriteToDirectory(pathFile))
            {
                backupButton.setEnabled(true);
                msgField.setVisibility(View.GONE);
            }
            else
            {
                backupButton.setEnabled(false);
                msgField.setVisibility(View.VISIBLE);

                // Fades from 0 to 1 over 300 ms, starting 20 ms late, and then repeats 3 more
                // times in reverse. The message blinks in, out, in, out over about 1.2 s.
                final Animation animation = new AlphaAnimation(0, 1);
                animation.setDuration(300);
                animation.setStartOffset(20);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(3);
                msgField.startAnimation(animation);
            }
        }
    }

    /**
     * Determine if a directory is writable.
     *
     * @param pathFile the path to check
     * @return true if writable, else false
     */
    private boolean canWriteToDirectory(final File pathFile)
    {
        boolean canWrite = false;
        // Writability is tested by actually creating a file named Test and then deleting it. If
        // createNewFile returns false or throws, canWrite stays false.
        File test = new File(pathFile, "Test");
        try
        {
            if (test.createNewFile())
            {
                canWrite = true;
                test.delete();
            }
        }
        catch (Exception e)
        {
            // Cannot write to this directory.
        }

        return canWrite;
    }

    @Override
    protected FileIOActivity getActivity()
    {
        // Passes this activity on as the FileIOActivity and Context that createBackup and the
        // preference calls use.
        return this;
    }
}
