/*
 * Drives the job screen's tabbed pager through Robolectric. Before each test a job is saved with
 * one 100.00 cash expense. Tests open the screen through openJob from the base class and keep its
 * controller in screen, so that pausing and resuming it makes the tabs reload after an editor
 * saves. Payments change the launcher job's balance, so launcherJob reloads the launcher before
 * reading it. Tab titles and payment descriptions are read straight from the adapters.
 */
package com.evdetix.expensemanagercommon.view.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppTestBase;
import com.evdetix.expensemanagercommon.R;
import com.evdetix.expensemanagercommon.database.PaymentDao;
import com.evdetix.expensemanagercommon.licensing.LicenseManager;
import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Payment;
import com.evdetix.expensemanagercommon.view.editors.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListJobFragmentsActivityTest extends AppTestBase {

	/**
	 * The job that every test adds entries to; its payments are read back through PaymentDao.
	 */
	private Job job;
	/**
	 * Set by openScreen; tests call pause().resume() on it so the screen reloads its tabs after an
	 * editor finishes.
	 */
	private ActivityController<ListJobFragmentsActivity> screen;

	/** A job with a 100.00 expense. */
	@Before
	public void saveJobWithExpense() throws Exception {
		job = saveJob("Roof");
		new Expense(job, "CASH", 100.00, "Mon, Feb 21, 2011", "Lunch", null, "").save(context);
	}

	@Test
	public void addsEditsAndDeletesAPaymentAndTheLauncherBalanceFollows() throws Exception {
		ListJobFragmentsActivity activity = openScreen();
		ViewPager pager = activity.findViewById(IdRes.job_pager);
		assertEquals(Arrays.asList("Expenses", "Time", "Mileage", "Payments"), titles(pager));
		assertEquals("$100.00 / 1 expense(s)", totals(activity));
		// Index 3 is the Payments tab, by the title order asserted above; the totals line follows
		// the current tab.
		pager.setCurrentItem(3);
		idle();
		assertEquals("$0.00 / 0 payment(s)", totals(activity));

		shadowOf(activity).clickMenuItem(IdRes.menu_primary_action);
		PaymentActivity editor = follow(activity, PaymentActivity.class);
		editor.findViewById(R.id.buttonDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so 0 is January, which gives the Jan 15, 2024
		// date checked below.
		date.updateDate(2024, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		((EditText) editor.findViewById(R.id.inputAmount)).setText("46.00");
		((EditText) editor.findViewById(R.id.inputDesc)).setText("Deposit");
		((Spinner) editor.findViewById(R.id.spinnerTransactionType)).setSelection(2);
		// pickCurrency comes from the base class; once EUR is picked, the currency button shows
		// the symbol rather than the code.
		pickCurrency(editor, "EUR");
		assertEquals("€", ((TextView) editor.findViewById(R.id.buttonCurrency)).getText().toString());
		save(editor);
		assertTrue(editor.isFinishing());
		screen.pause().resume();
		// Totals are in dollars: 46 / 0.92 = 50.00.
		assertEquals("$50.00 / 1 payment(s)", totals(activity)); // 46 euros at 0.92 a dollar
		Payment saved = payments().get(0);
		assertEquals("Mon, Jan 15, 2024 DEP 46.00 EUR 0.92 Deposit", saved.formatDate() + " " + saved.getLabel() + " "
				+ saved.getFormattedAmount() + " " + saved.getCurrency() + " " + saved.getRate() + " " + saved.getDescription());

		ListView list = listOf(activity);
		// Clicking a row opens the editor on that payment, filled in from the store.
		shadowOf(list).performItemClick(0);
		editor = follow(activity, PaymentActivity.class);
		assertEquals("46.00", ((EditText) editor.findViewById(R.id.inputAmount)).getText().toString());
		((EditText) editor.findViewById(R.id.inputAmount)).setText("92.00");
		save(editor);
		screen.pause().resume();
		assertEquals(92.00, payments().get(0).getAmount(), 0.001);
		// 92 / 0.92 = 100.00 dollars paid against the 100.00 expense, so the launcher balance
		// falls to 0.00.
		assertTrue(launcherJob().getFormattedBalance().endsWith("0.00"));

		// Long-clicking a row asks for confirmation before the payment is deleted.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) confirm.findViewById(IdRes.confirm_message)).getText().toString()
				.contains("this Payment entry will be deleted"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, payments().size());
		assertEquals("$0.00 / 0 payment(s)", totals(activity));
		// With the payment gone, the balance returns to the full 100.00 expense.
		assertTrue(launcherJob().getFormattedBalance().endsWith("100.00"));
	}

	@Test
	public void sortsThePaymentsAlsoWhenTheSortDialogOutlivesTheScreen() throws Exception {
		// Both payments are saved before the screen opens, so the Payments tab loads them in the
		// order first, second.
		new Payment(job, "Mon, Feb 21, 2011", 10.0, "CHK", "first", null, null).save(context);
		new Payment(job, "Tue, Mar 01, 2011", 20.0, "CHK", "second", null, null).save(context);
		ListJobFragmentsActivity activity = openScreen();
		((ViewPager) activity.findViewById(IdRes.job_pager)).setCurrentItem(3);
		idle();
		assertEquals(Arrays.asList("first", "second"), descriptions(activity));

		shadowOf(activity).clickMenuItem(IdRes.menu_sort);
		idle();
		// The screen is recreated while the sort dialog is up, to check that a choice made in that
		// dialog still reaches the new activity's list.
		screen.recreate();
		// The old activity is gone, so rows must be read from the recreated one.
		activity = screen.get();
		AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(sort.isShowing());
		// Item 1 of the sort dialog puts the later date first, giving second, first.
		shadowOf(sort).clickOnItem(1);
		idle();
		assertEquals(Arrays.asList("second", "first"), descriptions(activity));
	}

	@Test
	public void refusesAnEmptyZeroOrMalformedAmount() throws Exception {
		ListJobFragmentsActivity activity = openScreen();
		((ViewPager) activity.findViewById(IdRes.job_pager)).setCurrentItem(3);
		idle();
		shadowOf(activity).clickMenuItem(IdRes.menu_primary_action);
		PaymentActivity editor = follow(activity, PaymentActivity.class);
		// An empty field and 0.00 both fail the positive-amount check with the same toast, and the
		// editor stays open.
		for (String amount : new String[] { "", "0.00" }) {
			((EditText) editor.findViewById(R.id.inputAmount)).setText(amount);
			save(editor);
			assertEquals("Amount must be greater than zero.", ShadowToast.getTextOfLatestToast());
			assertFalse(editor.isFinishing());
		}
		((EditText) editor.findViewById(R.id.inputAmount)).setText(".");
		save(editor);
		assertFalse(editor.isFinishing()); // reported as a failed save
		assertEquals(0, payments().size());
	}

	@Test
	public void theUnlockedFeaturesDecideTheTabs() {
		// The job is opened first so the launcher exists. The license setup then runs before a
		// second screen is built from the launcher's row.
		openJob();
		LicenseManager.getInstance().setup(context, "26");
		shadowOf(launcher.get().getListView()).performItemClick(0);
		ViewPager pager = follow(launcher.get(), ListJobFragmentsActivity.class).findViewById(IdRes.job_pager);
		// After that setup only Expenses and Payments remain; Time and Mileage are gone.
		assertEquals(Arrays.asList("Expenses", "Payments"), titles(pager));
	}

	private ListJobFragmentsActivity openScreen() {
		screen = openJob();
		return screen.get();
	}

	/**
	 * Pausing and resuming the launcher reloads its list, so row 0 carries the current balance.
	 */
	private Job launcherJob() {
		launcher.pause().resume();
		return (Job) launcher.get().getListAdapter().getItem(0);
	}

	private List<Payment> payments() throws Exception {
		return PaymentDao.getInstance().getPayments(job, context);
	}

	private static List<String> titles(ViewPager pager) {
		List<String> titles = new ArrayList<String>();
		// The count and titles come from the pager adapter, not from laid-out tabs.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			titles.add(pager.getAdapter().getPageTitle(i).toString());
		}
		return titles;
	}

	private static ListView listOf(ListJobFragmentsActivity activity) {
		return tabList(activity, PaymentListFragment.class);
	}

	private static List<String> descriptions(ListJobFragmentsActivity activity) {
		ListView list = listOf(activity);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built fresh by the adapter with no view to reuse, so the rows can
			// be read even when the list is not laid out.
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(IdRes.paymentDescription))
					.getText().toString());
		}
		return rows;
	}
}
