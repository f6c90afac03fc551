/*
 * Goes through the launcher's client, currency and settings screens and checks that what is
 * entered there reaches the database and the job and payment editors. One ListJobsActivity
 * launcher is built before each test and opens each screen from its menu. follow is overridden to
 * keep each started screen's controller, so a list screen can be paused and resumed to reload
 * after its editor saves. The list helpers build each adapter row afresh, so the assertions read
 * the text a row would show.
 */
package com.evdetix.expensemanagercommon.view.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppTestBase;
import com.evdetix.expensemanagercommon.R;
import com.evdetix.expensemanagercommon.database.ClientDao;
import com.evdetix.expensemanagercommon.database.JobDao;
import com.evdetix.expensemanagercommon.model.ExchangeRate;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Project;
import com.evdetix.expensemanagercommon.view.custom.CurrencyOptionsActivity;
import com.evdetix.expensemanagercommon.view.custom.CustomPreferenceActivity;
import com.evdetix.expensemanagercommon.view.editors.ClientActivity;
import com.evdetix.expensemanagercommon.view.editors.CurrencyActivity;
import com.evdetix.expensemanagercommon.view.editors.JobActivity;
import com.evdetix.expensemanagercommon.view.editors.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientsCurrenciesSettingsTest extends AppTestBase {

	/**
	 * Maps each screen reached through follow to its controller; resume looks the activity up
	 * here, so only those screens can be resumed.
	 */
	private final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	@Before
	public void launch() {
		// Built before each test and shared by open, so every screen in a test is started from
		// this one launcher.
		launcher = Robolectric.buildActivity(ListJobsActivity.class).setup();
		idle();
	}

	@Test
	public void addsAClientInTheEditorAndUsesItForAJob() throws Exception {
		ListClientsActivity clients = open(IdRes.menu_clients, ListClientsActivity.class);
		shadowOf(clients).clickMenuItem(IdRes.menu_add);
		ClientActivity editor = follow(clients, ClientActivity.class);
		// Saving with the fields still empty is refused, and the editor stays open.
		save(editor);
		assertEquals(false, editor.isFinishing());
		text(editor, IdRes.client_name_field, "Zenith");
		text(editor, IdRes.client_rate_field, "80");
		save(editor);
		assertTrue(editor.isFinishing());
		// The list reloads only after a pause and resume, so the new client shows up only after
		// this call.
		resume(clients);
		// Rows come out sorted by name: Default before Zenith here, and Acme Ltd before Default in
		// the next test.
		assertEquals(Arrays.asList("Default", "Zenith"), texts(clients.getListView(), IdRes.client_name));

		JobActivity jobEditor = open(IdRes.menu_primary_action, JobActivity.class);
		Spinner client = (Spinner) jobEditor.findViewById(IdRes.job_client);
		// Position 1 must be Zenith for the checks below to hold, given the order shown on the
		// clients list.
		client.setSelection(1);
		text(jobEditor, IdRes.job_name, "Roof");
		save(jobEditor);
		Job job = JobDao.getInstance().getAllJobs(context).get(0);
		assertEquals("Zenith", job.getClient().getName());
		assertEquals(80.0, job.getClient().getRate(), 0);
	}

	@Test
	public void editsAClientAndDeletesItWithItsJobs() throws Exception {
		Project acme = new Project("Acme", 80, "WO#", 15);
		ClientDao.getInstance().save(acme, context);
		JobDao.getInstance().insertJob(new Job("Roof", "", acme, 0.5, false, Job.Status.ACTIVE, null), context);
		ListClientsActivity clients = open(IdRes.menu_clients, ListClientsActivity.class);
		shadowOf(clients.getListView()).performItemClick(0);
		ClientActivity editor = follow(clients, ClientActivity.class);
		// The stored rate of 80 is shown with two decimals, as 80.00.
		assertEquals("80.00", ((EditText) editor.findViewById(IdRes.client_rate_field)).getText().toString());
		text(editor, IdRes.client_name_field, "Acme Ltd");
		save(editor);
		resume(clients);
		assertEquals(Arrays.asList("Acme Ltd", "Default"), texts(clients.getListView(), IdRes.client_name));

		// The long-click listener is called directly for position 0, the Acme row, with no view.
		clients.getListView().getOnItemLongClickListener().onItemLongClick(clients.getListView(), null, 0, 0);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The confirmation lists the client's jobs, each on its own line after a dash, so Roof
		// appears as -Roof followed by a newline.
		assertTrue(((TextView) confirm.findViewById(IdRes.confirm_message)).getText().toString().contains("-Roof\n"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("Default"), texts(clients.getListView(), IdRes.client_name));
		// Deleting the client also removes its job, as the next assertion shows.
		assertNull(ClientDao.getInstance().find(acme.getId(), false, context));
		assertTrue(JobDao.getInstance().getAllJobs(context).isEmpty());
	}

	@Test
	public void addsEditsAndDeletesCustomCurrencies() {
		ListCurrenciesActivity currencies = open(IdRes.menu_currencies, ListCurrenciesActivity.class);
		// Two custom currencies are added; each symbol is the code without its first letter, so
		// XAU gets AU and XAG gets AG.
		for (String code : new String[] { "XAU", "XAG" }) {
			shadowOf(currencies).clickMenuItem(IdRes.menu_add);
			CurrencyActivity editor = follow(currencies, CurrencyActivity.class);
			text(editor, IdRes.currency_code_field, code);
			text(editor, IdRes.currency_symbol_field, code.substring(1));
			text(editor, IdRes.currency_description_field, "Ounce");
			save(editor);
		}
		// The toggle switches the list to the custom currencies, whose labels read description
		// (code) - symbol, with XAG before XAU.
		shadowOf(currencies).clickMenuItem(IdRes.menu_toggle_currencies);
		assertEquals(Arrays.asList("Ounce (XAG) - AG", "Ounce (XAU) - AU"), labels(currencies));

		// Position 1 is XAU, so only its symbol changes, to Au.
		shadowOf(currencies.getListView()).performItemClick(1);
		CurrencyActivity editor = follow(currencies, CurrencyActivity.class);
		text(editor, IdRes.currency_symbol_field, "Au");
		save(editor);
		resume(currencies);
		assertEquals(Arrays.asList("Ounce (XAG) - AG", "Ounce (XAU) - Au"), labels(currencies));

		// labels() is read once before the loop, and each pass deletes the row at position 0. The
		// expected text for each confirmation therefore follows the list order.
		for (String label : labels(currencies)) {
			ListView list = currencies.getListView();
			list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
			// Item 0 of the long-click menu leads to the delete confirmation read next.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("Delete " + label + "?", ((TextView) confirm.findViewById(IdRes.confirm_message)).getText());
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		assertEquals(Arrays.asList(), labels(currencies));
	}

	@Test
	public void picksTheBaseCurrencyAndAPaymentInAnotherIsConvertedAtTheFetchedRate() throws Exception {
		CurrencyOptionsActivity options = open(IdRes.menu_currency_options, CurrencyOptionsActivity.class);
		ListPreference base = (ListPreference) preferences(options).findPreference("currencyPrefKey");
		// The summary is read before any change, so it shows the default base currency.
		assertEquals("United States Dollar - $", base.getSummary()); // the base in use on a fresh install
		// The change listener is called directly and must accept the value; after idle() the base
		// currency and symbol read EUR and €.
		assertTrue(base.getOnPreferenceChangeListener().onPreferenceChange(base, "Euro - €"));
		idle();
		assertEquals("EUR", ExchangeRate.getBaseCurrency());
		assertEquals("€", ExchangeRate.getBaseSymbol());

		saveJob("Roof");
		ActivityController<ListJobFragmentsActivity> screen = openJob();
		((ViewPager) screen.get().findViewById(IdRes.job_pager)).setCurrentItem(3);
		idle();
		shadowOf(screen.get()).clickMenuItem(IdRes.menu_primary_action);
		PaymentActivity editor = follow(screen.get(), PaymentActivity.class);
		text(editor, R.id.inputAmount, "23.00");
		// The payment is entered in USD while the base is EUR, so the saved payment needs
		// converting.
		pickCurrency(editor, "USD");
		save(editor);
		screen.pause().resume();
		ListView payments = tabList(screen.get(), PaymentListFragment.class);
		View row = payments.getAdapter().getView(0, null, payments);
		// 23.00 dollars is shown as €21.16 in the base currency, a rate of about 0.92 euro per
		// dollar. The row shows the entered amount with its own symbol next to the converted one.
		assertEquals("$23.00 €21.16", text(row, IdRes.paymentSymbolAmount) + " " + text(row, IdRes.paymentAmount));
		assertEquals("€21.16 / 1 payment(s)", totals(screen.get()));
	}

	@Test
	public void aChangedSettingIsWhatTheCodeReads() {
		CustomPreferenceActivity settings = open(IdRes.menu_settings, CustomPreferenceActivity.class);
		((EditTextPreference) preferences(settings).findPreference("pref_key_mileage_rate")).setText("0.75");
		JobActivity jobEditor = open(IdRes.menu_primary_action, JobActivity.class);
		// The mileage rate changed in settings is read when the job editor opens, so the new job
		// shows 0.75.
		assertEquals("0.75", ((EditText) jobEditor.findViewById(IdRes.job_rate)).getText().toString());
	}

	private <T extends Activity> T open(int menuItem, Class<T> expected) {
		shadowOf(launcher.get()).clickMenuItem(menuItem);
		return follow(launcher.get(), expected);
	}

	/** Also keeps the screen's controller, for {@link #resume}. */
	@Override
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity takes the latest started intent off the queue, so each call to
		// follow uses up one start.
		ActivityController<T> controller = start(shadowOf(from).getNextStartedActivity(), expected);
		controllers.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	private void resume(Activity activity) {
		// Pausing then resuming makes the screen reload, as leaving it and coming back would.
		controllers.get(activity).pause().resume();
	}

	private static void text(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built with a null convertView, so every position yields a new row and no
			// recycled text can leak in.
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static List<String> labels(ListCurrenciesActivity activity) {
		return texts(activity.getListView(), IdRes.currency_label);
	}
}
