/*
 * Tests the expense editor as the Expenses tab of a job screen opens it: adding, editing and
 * deleting expenses with a payment method, tag, merchant and a photo or file attachment, and
 * checking the totals line after each save. Before each test a job named Roof is saved together
 * with an expense tag, a merchant tag and a last payment method of VISA, and the job screen is
 * opened. The editor starts the camera, file chooser and tag picker for a result. startForAnswer
 * starts the requested screen from the editor's own intent, and answer sends that screen's result
 * back. Both use the request field, so they must be called in that order.
 */
package com.evdetix.expensemanagercommon.view.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppTestBase;
import com.evdetix.expensemanagercommon.R;
import com.evdetix.expensemanagercommon.database.ExpenseDao;
import com.evdetix.expensemanagercommon.database.TagDao;
import com.evdetix.expensemanagercommon.files.FileUtils;
import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.NamedValue;
import com.evdetix.expensemanagercommon.view.AddAttachmentActivity;
import com.evdetix.expensemanagercommon.view.CameraActivity;
import com.evdetix.expensemanagercommon.view.editors.ExpenseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

/** The expense editor as the job screen's Expenses tab opens it, with its pickers, camera and attachments. */
public class ExpenseActivityTest extends AppTestBase {

	/**
	 * The job every expense in a test belongs to; expenses() reads them from the database.
	 */
	private Job job;
	private ActivityController<ListJobFragmentsActivity> screen;
	/**
	 * The intent of the latest request for a result; startForAnswer sets it and answer sends it
	 * back.
	 */
	private Intent request;

	@Before
	public void saveJobAndTags() throws Exception {
		// Storage is marked mounted before the screens need the external files directory for
		// receipts and attachments.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		job = saveJob("Roof");
		TagDao.getInstance().saveTag(new NamedValue("Lunch", TagDao.EXPENSE), context);
		TagDao.getInstance().saveTag(new NamedValue("Diner", TagDao.MERCHANT), context);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.prefLastPayment), "VISA").commit();
		// The job screen stays open for the whole test; saveAndResume reloads it after each save.
		screen = openJob();
	}

	@Test
	public void addsAnExpenseWithAPhotoEditsItAndDeletesItWithItsReceipt() throws Exception {
		// The device gets a camera and the CAMERA permission before the editor opens the camera
		// screen.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
		assertEquals("$0.00 / 0 expense(s)", totals(screen.get()));
		ExpenseActivity editor = newExpense();
		editor.findViewById(IdRes.paymentImage).performClick();
		AlertDialog payments = (AlertDialog) ShadowDialog.getLatestDialog();
		// Payment methods are found by their view tag; choosing AMEX closes the dialog.
		payments.findViewById(IdRes.paymentMethodLayout).findViewWithTag("AMEX").performClick();
		assertFalse(payments.isShowing());
		pick(editor, IdRes.tagButton, "Lunch");
		pick(editor, IdRes.merchantButton, "Diner");
		((EditText) editor.findViewById(IdRes.notesEdit)).setText("with the crew");

		shadowOf(editor).clickMenuItem(IdRes.cameraMenuItem);
		CameraActivity camera = startForAnswer(editor, CameraActivity.class);
		camera.findViewById(IdRes.shutter_button).performClick();
		// After the shutter press, the shadow camera reports a successful autofocus, and the
		// camera screen must finish with its result.
		shadowOf(camera.getCamera()).invokeAutoFocusCallback(true, camera.getCamera());
		answer(editor, camera);
		editor.findViewById(IdRes.receiptImage).performClick();
		// Tapping the receipt starts a viewer with a content URI rather than a file path.
		assertEquals("content", shadowOf(editor).getNextStartedActivity().getData().getScheme());
		saveAndResume(editor);
		Expense expense = expenses().get(0);
		File receipt = new File(FileUtils.getExternalFilesDir(context), expense.getAttachmentName());
		assertTrue(receipt.isFile());
		// 12.50 is the amount newExpense entered, and the other fields come from the picks above.
		assertEquals("AMEX Lunch Diner with the crew 12.50", expense.getPaymentMethod() + " " + expense.getTag() + " "
				+ expense.getMerchant() + " " + expense.getDescription() + " " + expense.getFormattedAmount());
		// Saving stores the chosen method, so the last payment preference changes from VISA to
		// AMEX.
		assertEquals("AMEX", PreferenceManager.getDefaultSharedPreferences(context)
				.getString(context.getString(R.string.prefLastPayment), null));
		assertEquals("$12.50 / 1 expense(s)", totals(screen.get()));

		ListView list = list();
		shadowOf(list).performItemClick(0);
		editor = follow(screen.get(), ExpenseActivity.class);
		assertEquals("12.50", ((EditText) editor.findViewById(IdRes.amountEdit)).getText().toString());
		((EditText) editor.findViewById(IdRes.amountEdit)).setText(".");
		// A lone dot is not a number, so the save is refused.
		save(editor);
		assertFalse(editor.isFinishing()); // the lone "." is reported, and the editor stays
		((EditText) editor.findViewById(IdRes.amountEdit)).setText("20.00");
		saveAndResume(editor);
		assertEquals("$20.00 / 1 expense(s)", totals(screen.get()));

		// The long-click listener is called directly for row 0 with no view, and the confirmation
		// is accepted.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, expenses().size());
		// Deleting the expense also deletes its receipt file from the external files directory.
		assertFalse(receipt.exists());
		assertEquals("$0.00 / 0 expense(s)", totals(screen.get()));
	}

	@Test
	public void refusesAnEmptyAmountAndNoTagAttachesAFileAndDeletesItWhenAsked() throws Exception {
		// A Download folder holding quote.pdf is placed at the storage root for the file chooser
		// to browse.
		File folder = new File(Environment.getExternalStorageDirectory(), "Download");
		folder.mkdirs();
		try (FileWriter quote = new FileWriter(new File(folder, "quote.pdf"))) {
			quote.write("%PDF");
		}
		ExpenseActivity editor = newExpense();
		((EditText) editor.findViewById(IdRes.amountEdit)).setText("");
		// An empty amount is checked first, before the missing tag, so its toast is the one shown.
		saveAndResume(editor);
		assertEquals("An amount must be specified.", ShadowToast.getTextOfLatestToast());
		((EditText) editor.findViewById(IdRes.amountEdit)).setText("7.25");
		saveAndResume(editor);
		// With a valid amount but no tag the save is still refused, and the editor stays open.
		assertEquals("Please select a tag.", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());

		shadowOf(editor).clickMenuItem(IdRes.attachMenuItem);
		AddAttachmentActivity attach = startForAnswer(editor, AddAttachmentActivity.class);
		ListView files = attach.findViewById(android.R.id.list);
		// The chooser lists one folder at a time, so Download is opened before quote.pdf can be
		// picked.
		file(files, "Download").performClick();
		file(files, "quote.pdf").performClick();
		idle();
		answer(editor, attach);
		assertEquals(View.VISIBLE, editor.findViewById(IdRes.receiptIcon).getVisibility());
		pick(editor, IdRes.tagButton, "Lunch");
		saveAndResume(editor);
		Expense expense = expenses().get(0);
		// The stored attachment keeps the original file name after a prefix and an underscore.
		assertTrue(expense.getAttachmentName().endsWith("_quote.pdf"));
		File attachment = new File(FileUtils.getExternalFilesDir(context), expense.getAttachmentName());
		assertTrue(attachment.isFile());
		assertEquals("$7.25 / 1 expense(s)", totals(screen.get()));

		// No to deleting the file, No to losing a change, then Yes to deleting the file: it goes, the editor stays
		shadowOf(list()).performItemClick(0);
		editor = follow(screen.get(), ExpenseActivity.class);
		// A long press on the receipt icon asks whether to delete the file.
		editor.findViewById(IdRes.receiptIcon).performLongClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		((EditText) editor.findViewById(IdRes.amountEdit)).setText("8.00");
		// The amount was changed, so cancelling asks before the change is lost.
		shadowOf(editor).clickMenuItem(IdRes.menu_cancel);
		press(DialogInterface.BUTTON_NEGATIVE);
		editor.findViewById(IdRes.receiptIcon).performLongClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(attachment.exists());
		assertFalse(editor.isFinishing());
	}

	private ExpenseActivity newExpense() {
		shadowOf(screen.get()).clickMenuItem(IdRes.menu_primary_action);
		ExpenseActivity editor = follow(screen.get(), ExpenseActivity.class);
		((EditText) editor.findViewById(IdRes.amountEdit)).setText("12.50");
		return editor;
	}

	/** Starts the screen the editor asked an answer of, as the system would resolve its intent. */
	private <T extends Activity> T startForAnswer(Activity editor, Class<T> expected) {
		// Kept in request so answer can pass back the same intent.
		request = shadowOf(editor).getNextStartedActivityForResult().intent;
		return start(request, expected).get();
	}

	private void answer(Activity editor, Activity screen) {
		// The answering screen must already have finished before its result is delivered.
		assertTrue(screen.isFinishing());
		shadowOf(editor).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private void pick(ExpenseActivity editor, int button, String name) {
		editor.findViewById(button).performClick();
		// Both tag buttons open ListTagsActivity; the row clicked by name is the value sent back.
		ListTagsActivity picker = startForAnswer(editor, ListTagsActivity.class);
		row(picker, name).performClick();
		answer(editor, picker);
	}

	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	private void saveAndResume(ExpenseActivity editor) {
		save(editor);
		// Pausing and resuming the job screen reloads its list and totals after the save.
		screen.pause().resume();
	}

	/**
	 * Matches rows by the adapter item equal to the name and returns the file_name view of a newly
	 * built row. It returns null when nothing matches, so performClick on a missing file fails
	 * with a NullPointerException.
	 */
	private static View file(ListView files, String name) {
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if (name.equals(files.getAdapter().getItem(i))) {
				return files.getAdapter().getView(i, null, files).findViewById(IdRes.file_name);
			}
		}
		return null;
	}

	private ListView list() {
		return tabList(screen.get(), ExpenseListFragment.class);
	}

	private List<Expense> expenses() throws Exception {
		// Reads straight from the database, so the checks see what was saved and not what the
		// screen shows.
		return ExpenseDao.getInstance().getExpenses(job, context);
	}
}
