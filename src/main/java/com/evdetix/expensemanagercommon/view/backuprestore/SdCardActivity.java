package com.evdetix.expensemanagercommon.view.backuprestore;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppResources.StringIds;
import com.evdetix.expensemanagercommon.files.FileListAdapter;
import com.evdetix.expensemanagercommon.files.FileUtils;
import com.evdetix.expensemanagercommon.view.FileIOActivity;

import java.io.File;
import java.io.IOException;

/**
 * The Activity that is the base for all activities that allow interaction
 * with the sd card.
 */
public abstract class SdCardActivity extends FileIOActivity
{
    /** The view that shows the path of the current directory. */
    protected TextView pathView;

    /** The current directory which is displayed on the screen. */
    protected File currentDirectory;

    /** The adapter that drives the file list display. */
    protected FileListAdapter fileAdapter;

    /**
     * Start in the last used backup directory.
     *
     * @param savedInstanceState The saved instance state
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Subclasses call this first and rely on currentDirectory being set when it returns.
        super.onCreate(savedInstanceState);
        
        updateBackupPreference(SDCARD_PREFERENCE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to the default backups directory when no directory has been saved yet.
        currentDirectory = new File(prefs.getString(getString(StringIds.pref_backup_directory), FileUtils.getBackupsDir(getApplicationContext())));
    }

    /**
     * Navigate to a different directory.
     *
     * @param targetDirectory the target directory
     */
    protected void navigateTo(final File targetDirectory)
    {
        // The adapter decides the resulting location, so currentDirectory is always taken from its
        // return value rather than the requested target.
        currentDirectory = fileAdapter.navigateTo(targetDirectory);
        // Swaps the list for the empty-view text so an empty directory shows the message instead
        // of a blank list.
        if (fileAdapter.hasNoFiles())
        {
            list.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
        else
        {
            list.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }
        try
        {
            // Canonical form removes relative parts so the shown path and the onPathChanged
            // argument are the resolved location.
            String canonicalPath = currentDirectory.getCanonicalPath();
            pathView.setText(canonicalPath);
            onPathChanged(canonicalPath);
        }
        catch (IOException e)
        {
            // If the path cannot be resolved, the hook is not called, so subclass state stays as
            // it was.
            pathView.setText("....");
        }
    }

    @Override
    public void processFileSelection(final File selectedFile)
    {
        // Files and directories both go through navigateTo; the restore screen relies on a
        // selected file becoming currentDirectory.
        navigateTo(selectedFile);
    }

    /**
     * Handle the options menu selections.
     *
     * @param item The menu item that was selected
     *
     * @return boolean Return false to allow normal menu processing to
     *         proceed, true to consume it here
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        int itemId = item.getItemId();

        if (itemId == IdRes.menu_storage)
        {
            // Jumps to the app-specific external files directory.
            navigateTo(getExternalFilesDir(null));
            return true;
        }
        else if (itemId == IdRes.menu_parent)
        {
            // Moves up one level; the adapter's navigateTo receives the parent, which is null at
            // the filesystem root.
            navigateTo(currentDirectory.getParentFile());
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed()
    {
        // Back navigates up a directory instead of leaving the activity; the activity is never
        // finished here.
        navigateTo(currentDirectory.getParentFile());
    }

    /**
     * Sub-class can override this method to do something when the path changes.
     * Default implementation does nothing.
     *
     * @param path the new path associated with the current view, if any
     */
    protected void onPathChanged(final String path)
    {
        // Hook for sub-classes.
    }
}
