/*
 * Runs SD card backup and restore through the real screens, with Robolectric's temp folder as
 * external storage. A job with a client, one expense and a receipt file is saved, backed up into a
 * .bkp zip that holds the database and the receipts, and restored after the data has been removed.
 * The launcher's pick dialog opens SDBackupActivity or SDRestoreActivity. The helpers then select
 * a folder or file with processFileSelection and press the button that carries the matching text.
 * Other checks cover a blank name, a non-backup file and the folder each screen opens in.
 */
package com.evdetix.expensemanagercommon.view.backuprestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdetix.expensemanagercommon.AppTestBase;
import com.evdetix.expensemanagercommon.R;
import com.evdetix.expensemanagercommon.database.ClientDao;
import com.evdetix.expensemanagercommon.database.ExpenseDatabaseHelper;
import com.evdetix.expensemanagercommon.database.JobDao;
import com.evdetix.expensemanagercommon.files.FileUtils;
import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Project;
import com.evdetix.expensemanagercommon.view.lists.ListJobsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipFile;

/**
 * Backup to and restore from the SD card, started from the launcher's pick dialog; external
 * storage is Robolectric's temp folder.
 */
public class SDBackupRestoreTest extends AppTestBase {
	/**
	 * The app's external files directory, which holds receipt attachments; a backup stores its
	 * files under receipts/ and a restore must put them back.
	 */
	private File receipts;

	@Before
	public void setUp() throws Exception {
		linkDataDirectory();
		// Storage is marked mounted before the receipts directory is looked up and before any SD
		// screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		receipts = FileUtils.getExternalFilesDir(context);
		// Created up front because saveJobWithReceipt writes a receipt file into it directly.
		receipts.mkdirs();
	}

	private Job saveJobWithReceipt() throws Exception {
		Project client = new Project("Acme", 50.0, "AC", 15);
		// The client is saved before the job that refers to it.
		ClientDao.getInstance().save(client, context);
		Job job = new Job("Roof", "Fix the roof", client, 0.5, false, Job.Status.ACTIVE, null);
		Expense expense = new Expense(job, "Visa", 45.12, "Mon, Jan 06, 2020", "Parts", "Hardware Store", "nails");
		// This attachment name matches the file written below, and the backup must hold that file
		// as receipts/1000_receipt.jpg.
		expense.setAttachmentName("1000_receipt.jpg");
		job.addExpense(expense);
		JobDao.getInstance().insertJob(job, context);
		Files.write(new File(receipts, "1000_receipt.jpg").toPath(), "jpeg".getBytes());
		return job;
	}

	/**
	 * Checks that exactly one job exists, that it is named Roof, that its first expense keeps the
	 * attachment name and that the receipt file is back with the content jpeg.
	 */
	private void assertJobRestored() throws Exception {
		ArrayList<Job> jobs = JobDao.getInstance().getAllJobs(context);
		assertEquals(1, jobs.size());
		Job job = JobDao.getInstance().getJob(jobs.get(0).getId(), true, context);
		assertEquals("Roof", job.getName());
		assertEquals("1000_receipt.jpg", job.getExpenses().get(0).getAttachmentName());
		assertEquals("jpeg", new String(Files.readAllBytes(new File(receipts, "1000_receipt.jpg").toPath())));
	}

	/** The launcher's menu item, the SD button of its pick dialog, and the screen its action resolves to. */
	private <T extends SdCardActivity> T open(int menuItem, Class<T> screen) {
		ListJobsActivity launcher = Robolectric.buildActivity(ListJobsActivity.class).setup().get();
		shadowOf(launcher).clickMenuItem(menuItem);
		ShadowDialog.getLatestDialog().findViewById(R.id.pick_sd_card).performClick();
		return follow(launcher, screen);
	}

	/**
	 * Collects the views whose text matches and keeps only buttons, so a label with the same text
	 * is skipped, then clicks the first one. It throws IndexOutOfBoundsException when no button
	 * has that text.
	 */
	private void click(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.removeIf(view -> !(view instanceof Button));
		views.get(0).performClick();
		idle();
	}

	/**
	 * Selects the target folder as the folder browser would, sets the name and presses Backup; the
	 * tests then look for name.bkp in that folder.
	 */
	private SDBackupActivity backup(SDBackupActivity screen, File dir, String name) {
		screen.processFileSelection(dir);
		((TextView) screen.findViewById(R.id.backup_name)).setText(name);
		click(screen, "Backup");
		return screen;
	}

	private SDRestoreActivity restore(File backup) throws Exception {
		SDRestoreActivity screen = open(R.id.menu_restore, SDRestoreActivity.class);
		// It opens in the folder of the last backup (else the storage root).
		assertEquals(backup.getParent(), ((TextView) screen.findViewById(R.id.current_path)).getText());
		// The file is selected directly, as the browser would after the current path was checked.
		screen.processFileSelection(backup);
		click(screen, "Restore");
		return screen;
	}

	@Test
	public void backupInAFolderOfTheReceiptsFolderIsRestoredAfterTheJobIsDeleted() throws Exception {
		Job job = saveJobWithReceipt();
		SDBackupActivity screen = open(R.id.menu_backup, SDBackupActivity.class);
		// The screen browses into the receipts folder, so the new folder is created inside it and
		// the backup ends up inside the folder it archives.
		screen.processFileSelection(receipts);
		shadowOf(screen).clickMenuItem(R.id.menu_create_folder);
		AlertDialog folderDialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) folderDialog.findViewById(R.id.folder_name)).setText("Backups");
		// Pressing the positive button creates the Backups folder; idle() lets the dialog's work
		// run before the check.
		folderDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		File dir = new File(receipts, "Backups");
		assertTrue(dir.isDirectory());

		backup(screen, dir, "mine");
		File bkp = new File(dir, "mine.bkp");
		assertEquals("Backup Successful!", ShadowToast.getTextOfLatestToast());
		try (ZipFile zip = new ZipFile(bkp)) {
			// The zip must hold the database as eTracker_db and each receipt under receipts/.
			assertTrue(zip.getEntry("eTracker_db") != null && zip.getEntry("receipts/1000_receipt.jpg") != null);
		}

		job.save(context);
		// The test relies on no job being left at this point, so the restore is what brings Roof
		// back.
		assertTrue(JobDao.getInstance().getAllJobs(context).isEmpty());
		restore(bkp);
		assertEquals("Restore Successful!", ShadowToast.getTextOfLatestToast());
		assertJobRestored();
		// The backup file must survive the restore, even though it sits inside the receipts folder
		// that the restore brings back.
		assertTrue(bkp.isFile());
	}

	@Test
	public void restoreOnAFreshInstall() throws Exception {
		saveJobWithReceipt();
		File bkp = new File(Environment.getExternalStorageDirectory(), "fresh.bkp");
		backup(open(R.id.menu_backup, SDBackupActivity.class), bkp.getParentFile(), "fresh");
		assertTrue(bkp.isFile());

		// The database is closed and its file deleted, and the receipts folder is removed, so the
		// restore finds no existing data or receipts, as on a fresh install.
		ExpenseDatabaseHelper.openDatabase(context).close();
		dropSharedDatabase();
		new File(FileUtils.getDatabasePath(context)).delete();
		BackupManager.deleteRecursive(receipts);
		receipts.delete();
		restore(bkp);
		assertJobRestored();
	}

	@Test
	public void emptyNameAndNonBackupFileAreRefused() throws Exception {
		saveJobWithReceipt();
		File dir = Environment.getExternalStorageDirectory();
		// A name of one space counts as empty: a dialog explains the refusal, no file is written
		// with or without the space, and the screen stays open.
		SDBackupActivity backup = backup(open(R.id.menu_backup, SDBackupActivity.class), dir, " ");
		assertEquals("Backup file name must not be empty.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(new File(dir, " .bkp").exists() || new File(dir, ".bkp").exists() || backup.isFinishing());

		File notBackup = new File(dir, "notes.bkp");
		// The .bkp extension is correct but the content is not a zip, so the restore must reject
		// the file by its content and keep the screen open.
		Files.write(notBackup.toPath(), "not a zip".getBytes());
		SDRestoreActivity restore = restore(notBackup);
		assertEquals("File is either not an Expense Manager backup or it is corrupt.  Please select another file.",
				ShadowToast.getTextOfLatestToast());
		assertFalse(restore.isFinishing());
		// The refused restore changed nothing, so the data saved at the start still passes the
		// restored-job check.
		assertJobRestored();

		// the remembered backup folder is now a file: the backup screen opens in its folder
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.pref_backup_directory), notBackup.getPath()).commit();
		// Here dir is the storage root, which is the parent of notes.bkp.
		assertEquals(dir.getPath(), ((TextView) open(R.id.menu_backup, SDBackupActivity.class).findViewById(R.id.current_path)).getText());
	}
}
