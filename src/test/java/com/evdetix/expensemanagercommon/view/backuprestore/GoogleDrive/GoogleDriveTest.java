/*
 * Runs the Google Drive backup and restore screens end to end against a local DriveApiServer. The
 * server's URL is written into the Drive root URL preference, so the screens send their Drive
 * requests to it. Each test opens a screen from the launcher, answers the sign-in request by
 * running the sign-in screen that request names, and then waits on the Drive client's executor
 * before reading the dialog the screen closes with. Stored files are read back through
 * DriveDocumentsProvider and the content resolver, so the checks cover MIME type, display name and
 * bytes the way a document client would see them.
 */
package com.evdetix.expensemanagercommon.view.backuprestore.GoogleDrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppResources.StringIds;
import com.evdetix.expensemanagercommon.AppTestBase;
import com.evdetix.expensemanagercommon.database.JobDao;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.view.backuprestore.BackupManager;
import com.evdetix.expensemanagercommon.view.lists.ListJobsActivity;
import com.google.api.services.drive.model.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import driveapi.DriveApiServer;
import driveapi.DriveDocumentsProvider;

public class GoogleDriveTest extends AppTestBase {

	/**
	 * The fake Drive backend, created in startDrive before each test and stopped in stopDrive
	 * after it, so files stored by one test never reach the next.
	 */
	private DriveApiServer drive;

	@Before
	public void startDrive() throws Exception {
		linkDataDirectory();
		drive = new DriveApiServer(context);
		// The screens read this preference to find the server, so it is written with commit()
		// before any screen starts, rather than in the background.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(StringIds.pref_drive_root_url), drive.getUrl()).commit();
		// Every test starts with this one job; the restore tests expect the job list to come back
		// as exactly Smith.
		saveJob("Smith");
	}

	@After
	public void stopDrive() {
		drive.stop();
	}

	@Test
	public void backupIsStoredOnDrive() throws Exception {
		AlertDialog dialog = backUp("Weekly");
		assertEquals("Backup Succeeded", shadowOf(dialog).getTitle());
		// Index 0 is taken because the server starts empty, so the new backup is the only child of
		// the root.
		Uri stored = DocumentsContract.buildDocumentUri(DriveDocumentsProvider.AUTHORITY, storedIds().get(0));
		assertEquals("application/bkp", context.getContentResolver().getType(stored));
		try (Cursor cursor = context.getContentResolver().query(stored, null, null, null, null);
				InputStream content = context.getContentResolver().openInputStream(stored)) {
			assertTrue(cursor.moveToFirst());
			assertEquals("Weekly", cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME)));
			// The uploaded content is compared byte for byte with temp.bkp in the app's files
			// directory, which must still exist after the upload.
			assertArrayEquals(Files.readAllBytes(new java.io.File(context.getFilesDir(), "temp.bkp").toPath()), content.readAllBytes());
		}
	}

	@Test
	public void signInIsAskedOnceAlsoWhenTheScreenTurns() {
		// setup() takes the screen through create, start and resume, and sign-in is requested
		// during those steps.
		ActivityController<GoogleDriveBackupActivity> backup = Robolectric.buildActivity(GoogleDriveBackupActivity.class).setup();
		assertNotNull(shadowOf(backup.get()).getNextStartedActivityForResult());
		// recreate() rebuilds the activity as a rotation would; the new instance must not start
		// sign-in again, so no second request is pending.
		backup.recreate();
		assertNull(shadowOf(backup.get()).getNextStartedActivityForResult());
	}

	@Test
	public void backupLargerThanTheFreeSpaceIsRefused() throws Exception {
		// A 100-byte quota is too small for this backup, so the upload must be refused before
		// anything is stored.
		drive.setQuotaLimit(100);
		AlertDialog dialog = backUp("Weekly");
		assertEquals("'Weekly' Backup Failed", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Google Drive does not have enough available space to store the backup file."));
		// The refusal leaves no file on the server.
		assertEquals(0, storedIds().size());
	}

	@Test
	public void restorePicksTheBackupFromDriveAndBringsBackTheData() throws Exception {
		// The backup is made with BackupManager while only Smith exists, then placed on the server
		// as though it had been uploaded earlier.
		java.io.File backup = BackupManager.createBackup("Weekly", context.getCacheDir(), context);
		String id = drive.store(new File().setName("Weekly").setMimeType("application/bkp"), Files.readAllBytes(backup.toPath())).getId();
		// Jones is added after the backup was taken, so a working restore must remove it and leave
		// only Smith.
		saveJob("Jones");

		GoogleDriveRestoreActivity restore = restore(id);
		assertEquals("Restore Succeeded", shadowOf(awaitDialog(restore)).getTitle());
		assertEquals("Weekly", ((TextView) restore.findViewById(IdRes.file_name_text)).getText().toString());
		assertEquals(Arrays.asList("Smith"), jobNames());
	}

	@Test
	public void pickedFileThatIsNoBackupIsRefused() throws Exception {
		// The MIME type matches the picker's filter, so the file can only be rejected because of
		// its content.
		String id = drive.store(new File().setName("Notes").setMimeType("application/bkp"), "not a backup".getBytes()).getId();
		AlertDialog dialog = awaitDialog(restore(id));
		assertEquals("Restore Failed!", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("The file selected is NOT a valid Backup File."));
		// A refused restore leaves the database as it was, still holding only Smith.
		assertEquals(Arrays.asList("Smith"), jobNames());
	}

	/**
	 * Opens the backup screen through the launcher, signs in, enters the name, ticks the root
	 * checkbox and presses Backup, then returns the dialog shown once the Drive work has finished.
	 */
	private AlertDialog backUp(String name) throws Exception {
		GoogleDriveBackupActivity backup = open(IdRes.menu_backup, GoogleDriveBackupActivity.class);
		signIn(backup);
		((EditText) backup.findViewById(IdRes.backup_name_input)).setText(name);
		((CheckBox) backup.findViewById(IdRes.root_checkbox)).setChecked(true);
		backup.findViewById(IdRes.backup_button).performClick();
		return awaitDialog(backup);
	}

	/**
	 * Stands in for the system document picker. It checks that the screen asked to open a document
	 * of type application/bkp, then answers RESULT_OK with the provider URI of the given document
	 * id.
	 */
	private GoogleDriveRestoreActivity restore(String documentId) throws Exception {
		GoogleDriveRestoreActivity restore = open(IdRes.menu_restore, GoogleDriveRestoreActivity.class);
		signIn(restore);
		ShadowActivity.IntentForResult picker = shadowOf(restore).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
		assertEquals("application/bkp", picker.intent.getType());
		Intent answer = new Intent().setData(DocumentsContract.buildDocumentUri(DriveDocumentsProvider.AUTHORITY, documentId));
		shadowOf(restore).receiveResult(picker.intent, Activity.RESULT_OK, answer);
		return restore;
	}

	/** The launcher's menu item, the pick dialog's Google Drive button, and the screen its action resolves to. */
	private <T extends Activity> T open(int menuItem, Class<T> expected) {
		// Each call builds a new launcher; the pick dialog it opens is found as the latest dialog
		// shown.
		ListJobsActivity launcher = Robolectric.buildActivity(ListJobsActivity.class).setup().get();
		shadowOf(launcher).clickMenuItem(menuItem);
		ShadowDialog.getLatestDialog().findViewById(IdRes.pick_google_drive).performClick();
		return follow(launcher, expected);
	}

	/** Answers the sign-in request with what the sign-in screen returns. */
	private static void signIn(Activity activity) throws Exception {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// The class named in the request intent is run as it is, so whichever sign-in screen the
		// app asks for is the one that answers.
		Class<? extends Activity> screen = Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Only create() is run, so the sign-in screen must have set its result by the end of
		// onCreate.
		Activity signIn = Robolectric.buildActivity(screen, request.intent).create().get();
		// That screen's result code and data are delivered as the answer to the original request.
		shadowOf(activity).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		idle();
	}

	/**
	 * Waits until the Drive service's worker thread has run the tasks the screen queued, then runs
	 * what they handed back to the main thread, and returns the closing dialog the screen shows.
	 */
	private static AlertDialog awaitDialog(FragmentActivity screen) throws Exception {
		// The screen's Drive tasks are held as fragments; each task's client executor is reached
		// by reflection through the field named executor.
		for (Fragment task : screen.getSupportFragmentManager().getFragments()) {
			if (task instanceof AbstractGoogleDriveTask) {
				// An empty task is submitted and get() waits for it, so the wait lasts until the
				// tasks queued before it have run, provided the executor runs them in order.
				ReflectionHelpers.<ExecutorService>getField(((AbstractGoogleDriveTask) task).driveClient, "executor").submit(() -> { }).get();
			}
		}
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails when no alert dialog was created or the latest one has already been dismissed.
		assertTrue(dialog != null && dialog.isShowing());
		return dialog;
	}

	/**
	 * Lists the children of the provider's root and collects each row's COLUMN_DOCUMENT_ID in
	 * cursor order; the list is empty when nothing is stored.
	 */
	private List<String> storedIds() {
		List<String> ids = new ArrayList<>();
		try (Cursor cursor = context.getContentResolver().query(DocumentsContract.buildChildDocumentsUri(
				DriveDocumentsProvider.AUTHORITY, DriveDocumentsProvider.ROOT), null, null, null, null)) {
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID)));
			}
		}
		return ids;
	}

	private List<String> jobNames() throws Exception {
		List<String> names = new ArrayList<>();
		// Names are collected in the order getAllJobs returns them, and the assertions compare
		// that order.
		for (Job job : JobDao.getInstance().getAllJobs(context)) {
			names.add(job.getName());
		}
		return names;
	}
}
