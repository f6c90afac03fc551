/*
 * Hosts the backup screen: it finds or adds the retained BackupGoogleDriveTask fragment by tag,
 * fills in a default backup name and starts the upload when the backup button is pressed. The
 * fragment reports back through the TaskCallbacks methods. These lock the form and show progress
 * on start, update the bar from the upload's thread, and show a success or failure dialog at the
 * end. Form values and progress go into the instance state bundle and are put back on restore, and
 * the progress view is shown again if the retained fragment still has a task running.
 */
package com.evdetix.expensemanagercommon.view.backuprestore.GoogleDrive;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evdetix.crash.DialogIds;
import com.evdetix.expensemanagercommon.AppResources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GoogleDriveBackupActivity extends FragmentActivity implements DialogIds, AbstractGoogleDriveTask.TaskCallbacks {
    private static final String TASK_FRAGMENT_TAG = "backup_task_fragment";

    // Fragments
    private BackupGoogleDriveTask task;

    // UI
    private EditText nameInput;
    private RelativeLayout progressLayout;
    private Button backupButton;
    private Button cancelButton;
    private CheckBox rootCheckBox;
    private ProgressBar progressBar;
    private TextView statusText;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_google_drive_backup);

        // Retain fragment or create a new one
        FragmentManager fm = getSupportFragmentManager();
        // The fragment keeps its instance across recreation, so looking it up by tag first reuses
        // the one that may hold the Drive client and a running upload, instead of adding a second
        // copy that would start sign-in again.
        task = (BackupGoogleDriveTask) fm.findFragmentByTag(TASK_FRAGMENT_TAG);
        if (task == null) {
            task = new BackupGoogleDriveTask();
            fm.beginTransaction().add(task, TASK_FRAGMENT_TAG).commit();
        }

        // Get the progress layout
        progressLayout = findViewById(AppResources.IdRes.progress_layout);
        progressLayout.setVisibility(View.GONE);

        // Set default backup name if empty
        nameInput = findViewById(AppResources.IdRes.backup_name_input);
        // Only an empty or whitespace-only field gets the default: the app name with spaces
        // removed, a hyphen, then today's date as yyyy-MM-dd; an app named "My App" yields
        // "MyApp-" followed by the date.
        if (nameInput.getText() == null || nameInput.getText().toString().trim().isEmpty()) {
            SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String todayDate = dateOnlyFormat.format(Calendar.getInstance().getTime());
            String defaultName = getString(AppResources.StringIds.app_name).replace(" ", "") + "-" + todayDate;
            nameInput.setText(defaultName);
        }

        // Get the views
        cancelButton = findViewById(AppResources.IdRes.cancel_button);
        cancelButton.setOnClickListener(this::onCancelClicked);
        backupButton = findViewById(AppResources.IdRes.backup_button);
        backupButton.setOnClickListener(this::onBackupClicked);
        findViewById(AppResources.IdRes.backup_info).setOnTouchListener(this::onInfoTouched);
        progressBar = findViewById(AppResources.IdRes.progress_bar);
        statusText = findViewById(AppResources.IdRes.progress_status);
        rootCheckBox = findViewById(AppResources.IdRes.root_checkbox);
    }

    private void onCancelClicked(View activeView) {
        // Close the activity without doing anything
        finish();
    }

    private void onBackupClicked(View activeView) {
        // The name is passed as typed, untrimmed, and silent is false, so the fragment will answer
        // with onSuccessfulFinish or onFailedFinish.
        String name = nameInput.getText().toString();

        // Begin the backup
        task.startBackup(name, false);
    }

    private boolean onInfoTouched(View view, MotionEvent event) {
        Toast.makeText(getApplicationContext(), "All backups will be stored in the root of Google Drive.", Toast.LENGTH_LONG).show();
        // Returning true marks the touch as handled.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The name is stored only when it is not blank after trimming.
        if (nameInput.getText() != null && !nameInput.getText().toString().trim().isEmpty()) {
            outState.putString(getString(AppResources.StringIds.key_backup_name), nameInput.getText().toString());
        }
        // The checkbox, progress value and status text are always saved, whereas the name is saved
        // only when it is not blank.
        outState.putBoolean(getString(AppResources.StringIds.key_root_checked), rootCheckBox.isChecked());
        outState.putInt(getString(AppResources.StringIds.key_progress), progressBar.getProgress());
        outState.putString(getString(AppResources.StringIds.key_progress_status), statusText.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A missing key yields null here, which leaves the default name set in onCreate in place.
        String backupName = savedInstanceState.getString(getString(AppResources.StringIds.key_backup_name));
        if (backupName != null) {
            nameInput.setText(backupName);
        }
        rootCheckBox.setChecked(savedInstanceState.getBoolean(getString(AppResources.StringIds.key_root_checked)));
        progressBar.setProgress(savedInstanceState.getInt(getString(AppResources.StringIds.key_progress)));
        statusText.setText(savedInstanceState.getString(getString(AppResources.StringIds.key_progress_status)));

        // The saved progress values alone do not show the progress view; only the retained
        // fragment's running flag decides whether the form stays locked after recreation.
        if (task.getTaskRunning())
            showProgress();
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        // Disabling cancel, backup and the form while an upload runs stops the user from starting
        // a second backup or closing the screen through the cancel button during the transfer.
        cancelButton.setEnabled(false);
        backupButton.setEnabled(false);
        nameInput.setEnabled(false);
        nameInput.setFocusable(false);
        rootCheckBox.setEnabled(false);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        cancelButton.setEnabled(true);
        backupButton.setEnabled(true);
        nameInput.setEnabled(true);
        nameInput.setFocusable(true);
        rootCheckBox.setEnabled(true);
    }

    @Override
    public void onStartTask() {
        showProgress();
    }

    @Override
    public void onSuccessfulFinish() {
        // Pause for 1 second before hiding the progress
        try {
            // The one-second pause runs on the calling thread, before the progress is hidden and
            // the dialog is built.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        hideProgress();

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Backup Succeeded");
        dialog.setMessage("Your backup file has been successfully stored within Google Drive!");
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", this::onSuccessDialogDismissed);
        dialog.show();
    }

    private void onSuccessDialogDismissed(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Closing on OK means a successful backup always ends the screen.
        finish();
    }

    /**
     * The closeScreen flag decides whether dismissing the dialog closes the activity; sign-in failures
     * pass true so the screen closes, upload failures pass false so the user can retry.
     */
    @Override
    public void onFailedFinish(String backupFileName, String errorMessage, boolean closeScreen) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();

        // Set the title
        String title = "Backup Failed";
        // A null name, as sent for sign-in failures, leaves the plain title; a name such as
        // backup1 gives the title 'backup1' Backup Failed.
        if (backupFileName != null)
            title = '\'' + backupFileName + "' Backup Failed";
        dialog.setTitle(title);

        dialog.setMessage(errorMessage);
        dialog.setIcon(AppResources.DrawableIds.ic_error);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", (dialogInterface, i) -> onFailureDialogDismissed(closeScreen, dialogInterface, i));
        dialog.show();
        // Unlocking the form lets the user edit the name and press backup again when the dialog
        // leaves the screen open.
        hideProgress();
    }

    private void onFailureDialogDismissed(boolean closeScreen, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (closeScreen) {
            finish();
        }
    }

    @Override
    public void handleRunningInBackground() {
        // Just close if the task starts to run in the background
        finish();
    }

    @Override
    public void onProgressUpdate(String status, int percent) {
        // The upload reports from its worker thread; the views are set on the UI thread.
        runOnUiThread(() -> {
            progressBar.setProgress(percent);
            statusText.setText(status);
        });
    }

    /**
     * Sign-in completion needs no action here, because the upload waits for the backup button.
     */
    @Override
    public void onPostSignIn() {
        // Nothing to do here
    }
}
