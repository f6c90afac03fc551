package com.evdetix.expensemanagercommon.view.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppTestBase;
import com.evdetix.expensemanagercommon.R;
import com.evdetix.expensemanagercommon.database.ExpenseDao;
import com.evdetix.expensemanagercommon.database.JobDao;
import com.evdetix.expensemanagercommon.database.TagDao;
import com.evdetix.expensemanagercommon.files.FileUtils;
import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.NamedValue;
import com.evdetix.expensemanagercommon.model.Project;
import com.evdetix.expensemanagercommon.view.AddAttachmentActivity;
import com.evdetix.expensemanagercommon.view.CameraActivity;
import com.evdetix.expensemanagercommon.view.editors.ExpenseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/** The expense editor as the job screen's Expenses tab opens it, with its pickers, camera and attachments. */
public class ExpenseActivityTest extends AppTestBase {

	private Job job;
	private ActivityController<ListJobFragmentsActivity> screen;
	private Intent request;

	@Before
	public void saveJobAndTags() throws Exception {
		context.getSharedPreferences("eula", Context.MODE_PRIVATE).edit().putBoolean("eula.accepted", true).commit();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		job = new Job("Roof", "", Project.createDefault(), 0.5, false, Job.Status.ACTIVE, null);
		JobDao.getInstance().insertJob(job, context);
		TagDao.getInstance().saveTag(new NamedValue("Lunch", TagDao.EXPENSE), context);
		TagDao.getInstance().saveTag(new NamedValue("Diner", TagDao.MERCHANT), context);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.prefLastPayment), "VISA").commit();
		ActivityController<ListJobsActivity> launcher = Robolectric.buildActivity(ListJobsActivity.class).setup();
		shadowOf(launcher.get().getListView()).performItemClick(0);
		screen = Robolectric.buildActivity(ListJobFragmentsActivity.class, shadowOf(launcher.get()).getNextStartedActivity()).setup();
	}

	@Test
	public void addsAnExpenseWithAPhotoEditsItAndDeletesItWithItsReceipt() throws Exception {
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
		assertEquals("$0.00 / 0 expense(s)", totals());
		ExpenseActivity editor = newExpense();
		editor.findViewById(IdRes.paymentImage).performClick();
		AlertDialog payments = (AlertDialog) ShadowDialog.getLatestDialog();
		payments.findViewById(IdRes.paymentMethodLayout).findViewWithTag("AMEX").performClick();
		assertFalse(payments.isShowing());
		pick(editor, IdRes.tagButton, "Lunch");
		pick(editor, IdRes.merchantButton, "Diner");
		((EditText) editor.findViewById(IdRes.notesEdit)).setText("with the crew");

		shadowOf(editor).clickMenuItem(IdRes.cameraMenuItem);
		CameraActivity camera = start(editor, CameraActivity.class);
		camera.findViewById(IdRes.shutter_button).performClick();
		shadowOf(camera.getCamera()).invokeAutoFocusCallback(true, camera.getCamera());
		answer(editor, camera);
		editor.findViewById(IdRes.receiptImage).performClick();
		assertEquals("content", shadowOf(editor).getNextStartedActivity().getData().getScheme());
		save(editor);
		Expense expense = expenses().get(0);
		File receipt = new File(FileUtils.getExternalFilesDir(context), expense.getAttachmentName());
		assertTrue(receipt.isFile());
		assertEquals("AMEX Lunch Diner with the crew 12.50", expense.getDescription2() + " " + expense.getTag() + " "
				+ expense.getNotes() + " " + expense.getDescription() + " " + expense.getFormattedAmount());
		assertEquals("AMEX", PreferenceManager.getDefaultSharedPreferences(context)
				.getString(context.getString(R.string.prefLastPayment), null));
		assertEquals("$12.50 / 1 expense(s)", totals());

		ListView list = list();
		shadowOf(list).performItemClick(0);
		editor = Robolectric.buildActivity(ExpenseActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup().get();
		assertEquals("12.50", ((EditText) editor.findViewById(IdRes.amountEdit)).getText().toString());
		((EditText) editor.findViewById(IdRes.amountEdit)).setText("20.00");
		save(editor);
		assertEquals("$20.00 / 1 expense(s)", totals());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, expenses().size());
		assertFalse(receipt.exists());
		assertEquals("$0.00 / 0 expense(s)", totals());
	}

	@Test
	public void refusesAnEmptyAmountAndNoTagAndAttachesAFile() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "Download");
		folder.mkdirs();
		try (FileWriter quote = new FileWriter(new File(folder, "quote.pdf"))) {
			quote.write("%PDF");
		}
		ExpenseActivity editor = newExpense();
		((EditText) editor.findViewById(IdRes.amountEdit)).setText("");
		save(editor);
		assertEquals("An amount must be specified.", ShadowToast.getTextOfLatestToast());
		((EditText) editor.findViewById(IdRes.amountEdit)).setText("7.25");
		save(editor);
		assertEquals("Please select a tag.", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());

		shadowOf(editor).clickMenuItem(IdRes.attachMenuItem);
		AddAttachmentActivity attach = start(editor, AddAttachmentActivity.class);
		ListView files = attach.findViewById(android.R.id.list);
		file(files, "Download").performClick();
		file(files, "quote.pdf").performClick();
		idle();
		answer(editor, attach);
		assertEquals(View.VISIBLE, editor.findViewById(IdRes.receiptIcon).getVisibility());
		pick(editor, IdRes.tagButton, "Lunch");
		save(editor);
		Expense expense = expenses().get(0);
		assertTrue(expense.getAttachmentName().endsWith("_quote.pdf"));
		assertTrue(new File(FileUtils.getExternalFilesDir(context), expense.getAttachmentName()).isFile());
		assertEquals("$7.25 / 1 expense(s)", totals());
	}

	private ExpenseActivity newExpense() {
		shadowOf(screen.get()).clickMenuItem(IdRes.menu_primary_action);
		Intent intent = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(ExpenseActivity.class.getName(), context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		ExpenseActivity editor = Robolectric.buildActivity(ExpenseActivity.class, intent).setup().get();
		((EditText) editor.findViewById(IdRes.amountEdit)).setText("12.50");
		return editor;
	}

	/** Starts the screen the editor asked an answer of, as the system would resolve its intent. */
	private <T extends Activity> T start(Activity editor, Class<T> expected) {
		request = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(expected.getName(), context.getPackageManager().resolveActivity(request, 0).activityInfo.name);
		return Robolectric.buildActivity(expected, new Intent(request)).setup().get();
	}

	private void answer(Activity editor, Activity screen) {
		assertTrue(screen.isFinishing());
		shadowOf(editor).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private void pick(ExpenseActivity editor, int button, String name) {
		editor.findViewById(button).performClick();
		ListTagsActivity picker = start(editor, ListTagsActivity.class);
		ListTagsActivityTest.row(picker, name).performClick();
		answer(editor, picker);
	}

	private void save(ExpenseActivity editor) {
		shadowOf(editor).clickMenuItem(IdRes.menu_save);
		screen.pause().resume();
	}

	private static View file(ListView files, String name) {
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if (name.equals(files.getAdapter().getItem(i))) {
				return files.getAdapter().getView(i, null, files).findViewById(IdRes.file_name);
			}
		}
		return null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView list() {
		for (Fragment tab : screen.get().getSupportFragmentManager().getFragments()) {
			if (tab instanceof ExpenseListFragment) {
				return ((ExpenseListFragment) tab).getListView();
			}
		}
		return null;
	}

	private List<Expense> expenses() throws Exception {
		return ExpenseDao.getInstance().getExpenses(job, context);
	}

	private String totals() {
		return screen.get().getActionBar().getTitle() + " / " + screen.get().getActionBar().getSubtitle();
	}
}
