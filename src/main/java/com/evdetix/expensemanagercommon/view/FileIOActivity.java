/*
 * Base activity for screens that read or write files, such as backups. Subclasses supply the menu,
 * the background work and the handling of a chosen file. A Task shows a modal progress dialog,
 * stores its first argument in action, and runs activityToRunInBackground on a worker thread. That
 * work reports its outcome through the shared errors and warning fields, and onPostExecute reads
 * them to show success, a warning or a crash report. Before using storage, subclasses can call
 * checkSdCardStatus, which explains any unavailable state in a dialog.
 */
package com.evdetix.expensemanagercommon.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NavUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evdetix.crash.CrashReporter;
import com.evdetix.crash.DialogIds;
import com.evdetix.crash.ReportedError;
import com.evdetix.expensemanagercommon.AppResources;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public abstract class FileIOActivity extends FragmentActivity implements DialogIds {
	/**
	 * Pattern is a four-digit year, then two-digit month and day, joined by hyphens; only
	 * determineDefaultBackupName uses it.
	 */
	@SuppressLint("SimpleDateFormat") 
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	// Preference keys
	public static final String BACKUP_PREFERENCE_KEY = "backupPrefKey";

	/**
	 * Values that updateBackupPreference stores under BACKUP_PREFERENCE_KEY to record the last
	 * backup destination.
	 */
	public static final int DROPBOX_PREFERENCE = 0;
	public static final int SDCARD_PREFERENCE = 1;

	// Views
	protected ListView list;
	protected TextView empty;

	/**
	 * Written by the background work and read on the UI thread in onPostExecute; a Task clears it
	 * in onPreExecute before each run.
	 */
	protected ArrayList<ReportedError> errors =  new ArrayList<ReportedError>();
	/**
	 * Non-null with no errors: onPostExecute shows this text as a toast and keeps the activity
	 * open instead of finishing.
	 */
	protected String warning;
	/**
	 * Set from the first Task argument and reused in the success toast and the failure message.
	 */
	protected String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The up arrow's press arrives in onOptionsItemSelected as android.R.id.home.
		getActionBar().setDisplayHomeAsUpEnabled(true);
    }

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// The menu resource comes from the subclass through getMenu.
		getMenuInflater().inflate(getMenu(), menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
	        // Returns to the declared parent activity; returning true consumes the event.
	        NavUtils.navigateUpFromSameTask(this);
	        return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}	

	protected abstract int getMenu();
	/**
	 * Called from Task.doInBackground on the worker thread; it records its outcome in errors or
	 * warning, which onPostExecute reads afterwards.
	 */
	protected abstract void activityToRunInBackground();
	/**
	 * Supplies the activity that Task uses for its progress dialog, toasts and finish call.
	 */
	protected abstract FileIOActivity getActivity();
	public abstract void processFileSelection(File selection);

	/**
	 * Matches names ending in a dot plus the extension, case-sensitively: "csv" accepts "data.csv"
	 * but rejects "datacsv" and "DATA.CSV".
	 */
	protected class ExtensionFilter implements FilenameFilter
	{
		String extension;

		public ExtensionFilter(String fileExtension) {
			extension = "." + fileExtension;
		}

		@Override
		public boolean accept(File dir, String filename) {
			return filename.endsWith(extension);
		}
	}

	/**
	 * Called from FileIOActivity subclasses to update the persisted pref indicating
	 * what backup method was previously used: Dropbox or SDCard
	 */
	protected void updateBackupPreference(int preferenceValue) {
		// commit() writes synchronously before returning, so the choice is saved even if the
		// activity finishes right after.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt(BACKUP_PREFERENCE_KEY, preferenceValue);
		editor.commit();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than the two handled leaves this null.
		Dialog dialog = null;
		switch(id) {
		case DISK_FULL_DIALOG:
			dialog = CrashReporter.getInstance().createDiskFullDialog(this);
			break;
		case ERROR_DIALOG:
			dialog = CrashReporter.getInstance().createErrorDialog(this);
			break;
		}
		return dialog;
	}

	/**
	 * Reads its title and message from the argument Bundle keys "title" and "message", which the
	 * framework keeps when it recreates the fragment.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		private String title;
		private String message;

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Arguments are only available once setArguments() has been called, not in the constructor
			Bundle arguments = getArguments();
			// Without arguments, title and message stay null and the dialog shows neither.
			if (arguments != null) {
				title = arguments.getString("title");
				message = arguments.getString("message");
			}

	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        // Set the dialog title
	        builder
	        	.setTitle(title)
		        .setMessage(message)
	        	.setIcon(AppResources.DrawableIds.APP_ICON)
		        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            // An AlertDialog button click already dismisses the dialog, so nothing more is
		            // needed.
		            @Override
		            public void onClick(DialogInterface dialog, int id) {
		                // Do nothing
		            }
		        });
           
	        // Create the AlertDialog object
	        return builder.create();
	    }
	}
	
	/**
	 * Returns true only for MEDIA_MOUNTED; read-only counts as unavailable. Eight states get a
	 * dialog, and any other state returns false without one.
	 */
	protected boolean checkSdCardStatus() {
        String status = Environment.getExternalStorageState();
        boolean hasAccess = true;
        String errorMsg = null;
 
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            hasAccess = true; // Everything is good
        }
        else {
            hasAccess = false;
            if (Environment.MEDIA_BAD_REMOVAL.equals(status)) {
            	errorMsg = "Sorry, but it seems that the SD Card was previously removed before it was unmounted; so, it is unuseable.";
            }
            else if (Environment.MEDIA_CHECKING.equals(status)) {
                errorMsg = "The SD Card is currently being disk-checked, please try again.";
            }
            else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
                errorMsg = "The SD Card is available as READ ONLY; so, no files can be written to the card.";
            }
            else if (Environment.MEDIA_NOFS.equals(status)) {
                errorMsg = "Although the SD Card is available, it is either blank or is using an unsupported file system.";
            }
            else if (Environment.MEDIA_REMOVED.equals(status)) {
                errorMsg = "The SD Card is not present.  Please insert the SD Card and try again.";
            }
            else if (Environment.MEDIA_SHARED.equals(status)) {
                errorMsg = "Although the SD Card is installed, it appears to be unmounted and shared via USB mass storage.  Please disconnect the device from the USB cable, and try again.";
            }
            else if (Environment.MEDIA_UNMOUNTABLE.equals(status)) {
                errorMsg = "Sorry, but although the SD Card is present, it is unable to be mounted for use.";
            }
            else if (Environment.MEDIA_UNMOUNTED.equals(status)) {
                errorMsg = "The SD Card is present, but not mounted.  Please mount the SD Card, then try again.";
            }
        }
 
		// The dialog is shown asynchronously and the method returns at once, so callers should
		// simply stop on false.
		if (errorMsg != null) {
			// Need to tell the user about the SD card issue
			ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("title", "SD Card Unavailable");
			bundle.putString("message", errorMsg);
			errorDialogFragment.setArguments(bundle);
			errorDialogFragment.show(getSupportFragmentManager(), "ErrorDialog");
		}

        return hasAccess;
    }

	/**
	 * The View parameter fits an android:onClick handler in a layout; the activity finishes with
	 * no further work.
	 */
	public void cancel(View button) {
		finish();
	}

	/**
	 * Create and execute on the UI thread. The constructor builds the ProgressDialog from
	 * getActivity, so that activity must already exist.
	 */
	public class Task extends AsyncTask<String, Void, Void> {
		protected final ProgressDialog progressDialog;

		public Task() {
			progressDialog = new ProgressDialog(getActivity());
		}

		@Override
		protected void onPreExecute() {
			// Resets shared state so that a previous run's errors or warning cannot affect this
			// run's result.
			errors.clear();
			warning = null; 
			progressDialog.setTitle("In progress");
			progressDialog.setMessage("Please Wait...");
			progressDialog.setIndeterminate(true);
			// Not cancelable, so the user cannot dismiss the progress dialog while the work runs.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// Requires at least one argument; execute() with none throws
			// ArrayIndexOutOfBoundsException here.
			action = params[0];
			activityToRunInBackground();

			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			if (progressDialog.isShowing()) {
				// Any failure to dismiss is swallowed so that the result below is still reported.
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					// Nothing to do here, if this fails; then, no big deal
				}
			}

			// Example with action "Backup": no errors and no warning shows "Backup Successful!"
			// and finishes. A warning alone shows the warning and stays open. Any error goes to
			// CrashReporter with "Failure occurred while performing Backup", and the warning is
			// ignored.
			if (errors.isEmpty()) {
				if (warning == null) {
					Toast.makeText(getActivity(), action + " Successful!", Toast.LENGTH_LONG).show();
					getActivity().finish();
				}
				else {
					Toast.makeText(getActivity(), warning, Toast.LENGTH_LONG).show();
				}
			}
			else {
				CrashReporter.getInstance().reportErrors(
						getActivity(),
						errors,
						"Failure occurred while performing " + action);
			}
		}
	}
	
	/**
	 * Example: app name "My App" gives "MyApp-" followed by today's date as yyyy-MM-dd. Only
	 * spaces are removed, and no extension is added.
	 */
	protected String determineDefaultBackupName() {
		return getString(AppResources.StringIds.APP_NAME).replace(" ", "")
			+ "-" + DATE_FORMAT.format(Calendar.getInstance().getTime());
	}
}
