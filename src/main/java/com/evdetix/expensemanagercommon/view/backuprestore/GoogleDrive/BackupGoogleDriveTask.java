/*
 * Runs a backup upload to Google Drive on top of the sign-in fragment it extends. startBackup
 * hands the file name to the Drive wrapper built at sign-in. The success and failure listeners
 * clear the running flag and, unless the run is silent, report the outcome to the host activity.
 * The flag is set before the upload starts, so a recreated host can ask the retained fragment
 * whether an upload is still under way.
 */
package com.evdetix.expensemanagercommon.view.backuprestore.GoogleDrive;

import android.os.Bundle;
import android.util.Log;

import com.evdetix.expensemanagercommon.AppResources;

public class BackupGoogleDriveTask extends AbstractGoogleDriveTask {
    private static final String TAG = "BackupGoogleDriveTask";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appName = getString(AppResources.StringIds.app_name).replace(" ", "");
        setRetainInstance(true);
    }

    void startBackup(String fileName, boolean silent) {
        // With no Drive client yet, because sign-in has not finished or has failed, the call
        // returns without starting a task or notifying anyone.
        if (driveClient != null) {
            // Notify listeners (on parent activity) that the task is running
            callbacks.onStartTask();

            Log.d(TAG, "Saving Backup");
            try {
                setTaskRunning(true);
                driveClient
                        .uploadBackup(fileName, this, getContext(), silent)
                        .addOnSuccessListener(file -> onBackupFinished(silent, file))
                        .addOnFailureListener(e -> onBackupFailed(silent, fileName, e));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onBackupFinished(boolean silent, com.google.api.services.drive.model.File file) {
        setTaskRunning(false);
        if (!silent)
            callbacks.onSuccessfulFinish();
    }

    private void onBackupFailed(boolean silent, String fileName, Exception e) {
        String errorMessage = "Sorry, but we are unable to transfer the backup to Google Drive. " + e.getMessage();
        Log.e(TAG, errorMessage, e);
        setTaskRunning(false);
        if (!silent)
            callbacks.onFailedFinish(fileName, errorMessage, false);
    }
}
