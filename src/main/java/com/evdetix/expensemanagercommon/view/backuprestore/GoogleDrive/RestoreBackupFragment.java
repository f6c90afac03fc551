/*
 * Lets the user pick a backup file with the system document picker, then restores it through the
 * drive client. pickFile opens the picker, and onActivityResult stores the chosen Uri and starts
 * two background jobs: one reads the file's name and size for the hosting activity's
 * FileInfoListener, the other downloads and restores the backup. The inherited sign-in-in-progress
 * flag also serves as a busy flag. startRestore sets it and either restore callback clears it, so
 * pickFile and startRestore do nothing while a restore is running.
 */
package com.evdetix.expensemanagercommon.view.backuprestore.GoogleDrive;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.evdetix.expensemanagercommon.AppResources;

public class RestoreBackupFragment extends AbstractGoogleDriveTask
{
    private static final String TAG = "RestoreGDriveTask";

    /** Receives the name and size of the backup file selected for a restore.
     */
    interface FileInfoListener
    {
        // return the information for the user to see the file being selected
        void updateFileInfo(String filename, String fileSize);
    }

    private FileInfoListener listener;
    /**
     * Must match the check in onActivityResult, or the picker's result is ignored.
     */
    private static final int REQUEST_OPEN_FILE = 2;
    private Uri fileUri;              // the backup file selected by the user



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Spaces are removed from the app name, so a name such as "My App" becomes "MyApp".
        appName = getString(AppResources.StringIds.app_name).replace(" ", "");
        // Keeping the instance across activity recreation preserves fileUri and the fragment that
        // the pending task listeners point to.
        setRetainInstance(true);
    }

    boolean hasNoFileUri()
    {
        return (fileUri == null);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The hosting activity receives the file info, so attaching to an activity without
        // FileInfoListener fails at once.
        if (getActivity() instanceof RestoreBackupFragment.FileInfoListener)
        {
            listener = (RestoreBackupFragment.FileInfoListener) getActivity();
        }
        else
        {
            throw new IllegalStateException("FragmentActivity must implement the FileInfoDisplayer interface.");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {

        if (requestCode == REQUEST_OPEN_FILE && resultCode == Activity.RESULT_OK && data != null)
        {

            fileUri = data.getData();

            if (fileUri != null && getActivity() != null)
            {
                ContentResolver resolver = getActivity().getContentResolver();
                // Reported before either job starts, so the activity shows the task as running
                // before any result arrives.
                callbacks.onStartTask();
                startReadingFileInfo(resolver, fileUri);
                // Both jobs start right away and neither waits for the other, so the file info and
                // the restore result can arrive in either order.
                startRestore(resolver, fileUri);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    void pickFile()
    {
        if (!getSignInInProgress() && driveClient != null)
        {
            Log.d(TAG, "Opening file picker.");
            startActivityForResult(driveClient.createOpenFileIntent(), REQUEST_OPEN_FILE);
        }
    }

    private void startReadingFileInfo(ContentResolver resolver, Uri uri)
    {
        if (driveClient != null)
        {
            Log.d(TAG, "Opening " + uri.getPath());

            // Callbacks run on the main thread after the task finishes.
            driveClient.readFileInfo(resolver, uri)
                    .addOnSuccessListener(this::deliverFileInfo)
                    .addOnFailureListener(this::onReadFailed);

        }
    }

    private void deliverFileInfo(Pair<String, String> result)
    {
        String title = result.first;
        String fileSize = result.second;
        listener.updateFileInfo(title, fileSize);
    }

    private void onReadFailed(Exception e)
    {
        String error = "Unable to open file from Google Drive. " + e.getMessage();
        Log.e(TAG, error, e);
        // fileUri was set in onActivityResult before the read started, so it is not null here.
        callbacks.onFailedFinish(fileUri.toString(), error, true);
    }

    /*
     * Download the backup file from Google Drive
     */
    private void startRestore(ContentResolver resolver, Uri uri)
    {
        // Returns early while another restore holds the flag, so only one restore runs at a time.
        if (driveClient == null || getSignInInProgress()) return;

        // retrieve the backup file from Google Drive
        setSignInInProgress(true);
        Log.d(TAG, "Restoring Backup");

        try
        {
            driveClient.downloadBackup(getContext(), resolver, uri)
                    .addOnSuccessListener(this::onRestoreSucceeded)
                    .addOnFailureListener(this::onRestoreFailed);
        }
        catch (Exception e)
        {
            // Only catches errors raised while scheduling the download; failures inside the
            // download reach onRestoreFailed instead.
            Log.e(TAG, "Failure occurred while attempting restore of Google Drive backup.", e);
            e.printStackTrace();
        }


    }

    // this method is only called if the restore succeeded
    private void onRestoreSucceeded(String name)
    {
        setSignInInProgress(false);
        callbacks.onSuccessfulFinish();
    }

    /**
     * Handles any restore failure: type mismatch, copy error or invalid backup.
     */
    private void onRestoreFailed(Exception e)
    {
        // Clearing the flag first lets the user pick another file after a failure.
        setSignInInProgress(false);
        // Handle failure.
        String error = "Sorry, we are unable to restore your backup from Google Drive.\n\n"  + e.getMessage();
        Log.e(TAG, error, e);
        callbacks.onFailedFinish(fileUri.toString(), error, true);
    }




}
