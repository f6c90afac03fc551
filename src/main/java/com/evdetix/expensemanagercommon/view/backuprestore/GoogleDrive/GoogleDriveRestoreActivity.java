/*
 * Hosts the restore screen around a retained RestoreBackupFragment that is found or added by tag.
 * Once the fragment reports sign-in through onPostSignIn, the activity asks it to pick a file. The
 * fragment then sends the chosen file's name and size back through updateFileInfo. It reports the
 * restore's start and outcome through the TaskCallbacks methods, which show or hide the progress
 * layout and a result dialog. updateControls shows the file details only while the fragment holds
 * a file.
 */
package com.evdetix.expensemanagercommon.view.backuprestore.GoogleDrive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evdetix.crash.DialogIds;
import com.evdetix.expensemanagercommon.AppResources;

public class GoogleDriveRestoreActivity extends FragmentActivity implements DialogIds, AbstractGoogleDriveTask.TaskCallbacks, RestoreBackupFragment.FileInfoListener {
    private static final String TASK_FRAGMENT_TAG = "restore_task_fragment";

    // Fragments
    private RestoreBackupFragment task;

    // UI
    private RelativeLayout progressLayout;
    private TextView fileNameText;
    private TextView sizeText;
    private TextView infoText;
    private ImageView iconView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_google_drive_restore);

        // Retain fragment or create a new one
        FragmentManager fm = getSupportFragmentManager();
        // Looking the fragment up by tag first keeps whatever state it holds across recreation,
        // instead of adding a second copy.
        task = (RestoreBackupFragment) fm.findFragmentByTag(TASK_FRAGMENT_TAG);
        if (task == null) {
            task = new RestoreBackupFragment();
            fm.beginTransaction().add(task, TASK_FRAGMENT_TAG).commit();
        }

        // Get the progress layout
        progressLayout = findViewById(AppResources.IdRes.progress_layout);
        progressLayout.setVisibility(View.GONE);

        // Get the views
        fileNameText = findViewById(AppResources.IdRes.file_name_text);
        sizeText = findViewById(AppResources.IdRes.file_size_text);
        infoText = findViewById(AppResources.IdRes.file_info_text);
        iconView = findViewById(AppResources.IdRes.file_icon);

        // Called here because a reused fragment may already hold a file, while a fresh one leaves
        // the details hidden.
        updateControls();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the name and size texts are saved; visibility is worked out again from the fragment
        // by updateControls on restore.
        outState.putString(getString(AppResources.StringIds.key_backup_name), fileNameText.getText().toString());
        outState.putString(getString(AppResources.StringIds.key_file_size), sizeText.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        fileNameText.setText(savedInstanceState.getString(getString(AppResources.StringIds.key_backup_name)));
        sizeText.setText(savedInstanceState.getString(getString(AppResources.StringIds.key_file_size)));

        updateControls();

        // A sign-in still in progress after recreation shows the progress layout again, since
        // onCreate hides it.
        if (task.getSignInInProgress())
            progressLayout.setVisibility(View.VISIBLE);
    }

    private void updateControls() {
        // The name is blanked when there is no file, so a name restored from the bundle is not
        // shown without one; the size text keeps its value but is hidden.
        if (task.hasNoFileUri()) {
            // No file found, keep activity as clean slate
            fileNameText.setText("");
            iconView.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
            sizeText.setVisibility(View.GONE);
        }
        else
        {
            iconView.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.VISIBLE);
            sizeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPostSignIn() {
        // The file picker opens as soon as sign-in completes, with no button press in between.
        task.pickFile();
    }

    @Override
    public void onStartTask() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccessfulFinish() {
        progressLayout.setVisibility(View.GONE);

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Restore Succeeded");
        dialog.setMessage("Your backup file has been successfully restored!");
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", this::onSuccessDialogDismissed);
        dialog.show();
    }

    private void onSuccessDialogDismissed(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // A successful restore closes the screen once OK is pressed.
        finish();
    }

    @Override
    public void onFailedFinish(String backupFileName, String errorMessage, boolean closeScreen) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        // Unlike the backup screen, the title here does not use backupFileName.
        dialog.setTitle("Restore Failed!");
        dialog.setMessage(errorMessage);
        dialog.setIcon(AppResources.DrawableIds.ic_error);
        // A true closeScreen flag, as sent on sign-in failure, closes the screen after the dialog;
        // false keeps it open.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", (dialogInterface, i) -> onFailureDialogDismissed(closeScreen, dialogInterface, i));
        dialog.show();
        progressLayout.setVisibility(View.GONE);
    }

    private void onFailureDialogDismissed(boolean closeScreen, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (closeScreen) {
            finish();
        }
    }

    @Override
    public void updateFileInfo(String fileName, String bytes) {
        fileNameText.setText(fileName);
        // The byte count arrives as a string and is formatted by GoogleDriveService with its
        // DECIMAL unit before display; updateControls then shows the detail views.
        sizeText.setText(GoogleDriveService.formatSize(bytes, GoogleDriveService.SizeUnit.DECIMAL));

        updateControls();
    }

    @Override
    public void handleRunningInBackground() {
        // Nothing to do here
    }

    @Override
    public void onProgressUpdate(String status, int percent) {
        // Nothing to do here
    }
}
