package com.evdetix.expensemanagercommon.view.backuprestore.GoogleDrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.evdetix.expensemanagercommon.AppResources;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.util.Collections;

/**
 * Headless fragment that is retained across activity recreation and owns Google sign-in plus the
 * Drive client; subclasses run the actual transfer once driveClient is set.
 */
public abstract class AbstractGoogleDriveTask extends Fragment {
    private static final String TAG = "AbstractGoogleDriveTask";
    private static final int REQUEST_SIGN_IN = 1;

    // State flags
    private boolean taskRunning;
    private boolean signInInProgress;

    // Google Drive access
    GoogleDriveService driveClient;
    String appName;

    // Interfaces
    TaskCallbacks callbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appName = getString(AppResources.StringIds.app_name).replace(" ", "");
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement TaskCallbacks; failing fast here avoids a ClassCastException on
        // the first callback.
        if (!(getActivity() instanceof TaskCallbacks)) {
            throw new IllegalStateException("Target fragment must implement the TaskCallbacks interface.");
        }

        // Hold a reference to the parent Activity so we can report the
        // task's current progress and results
        callbacks = (TaskCallbacks) getActivity();

        // Start sign-in unless a task or a sign-in is already under way, or sign-in is done
        if (!getTaskRunning() && !getSignInInProgress() && driveClient == null) {
            // onAttach runs again after each recreation, so without this guard every rotation
            // would launch a new sign-in screen.
            startSignIn();
        }
    }

    boolean getTaskRunning() {
        return taskRunning;
    }

    boolean getSignInInProgress() {
        return signInInProgress;
    }

    void setTaskRunning(boolean taskRunning) {
        this.taskRunning = taskRunning;
    }

    void setSignInInProgress(boolean signInInProgress) {
        this.signInInProgress = signInInProgress;
    }

    interface TaskCallbacks {
        void onPostSignIn();
        void onStartTask();
        void onSuccessfulFinish();
        void onFailedFinish(String backupFileName, String errorMessage, boolean closeScreen);
        void handleRunningInBackground();
        void onProgressUpdate(String status, int percent);
    }

    protected TaskCallbacks getCallbacks () {
        return callbacks;
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SIGN_IN:
                setSignInInProgress(false);
                // A cancelled picker or missing data is treated as failure, and closeScreen=true makes
                // the host close after the error dialog.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    handleSignInResult(data);
                }
                else
                    // Cannot continue if sign-in fails
                    getCallbacks().onFailedFinish(null, "Unable to sign into Google Drive.\n\nPlease check your internet connection and try again.", true);

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts a sign-in activity flow.
     */
    void startSignIn() {
        Log.d(TAG, "Requesting sign-in");

        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(getContext(), signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        setSignInInProgress(true);
        startActivityForResult(client.getSignInIntent(), REQUEST_SIGN_IN);
    }

    /**
     * Handles the {@code result} of a completed sign-in activity.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(this::onSignedIn)
                .addOnFailureListener(this::onSignInFailed);
    }

    /**
     * Continues the sign-in process, initializing the GoogleDriveService with the sign-in account.
     */
    private void onSignedIn(GoogleSignInAccount googleAccount) {
        Log.d(TAG, "Signed in as " + googleAccount.getEmail());

        // Use the authenticated account to sign in to the Drive service.
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        getContext(), Collections.singleton("https://www.googleapis.com/auth/drive.file"));
        credential.setSelectedAccount(googleAccount.getAccount());
        Drive drive =
                new Drive.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        new GsonFactory(),
                        credential)
                        .setApplicationName(appName)
                        .setRootUrl(PreferenceManager.getDefaultSharedPreferences(getContext())
                                .getString(getString(AppResources.StringIds.pref_drive_root_url), Drive.DEFAULT_ROOT_URL))
                        .build();

        // Wrap the Drive service for the backup and restore calls
        driveClient = new GoogleDriveService(drive);

        // Ready to make REST API calls via the driveClient instance
        callbacks.onPostSignIn();
    }

    /**
     * Handles the {@code e} signaled by an unsuccessful login.
     */
    private void onSignInFailed(Exception e) {
        Log.e(TAG, "Unable to sign in.", e);
        getCallbacks().onFailedFinish(null, "Unable to sign into Google Drive.\n\nPlease check your internet connection and try again.", true);
    }
}
