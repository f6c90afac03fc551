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
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppTestBase;
import com.evdetix.expensemanagercommon.database.ClientDao;
import com.evdetix.expensemanagercommon.database.JobDao;
import com.evdetix.expensemanagercommon.model.ExchangeRate;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Payment;
import com.evdetix.expensemanagercommon.model.Project;
import com.evdetix.expensemanagercommon.view.custom.CurrencyOptionsActivity;
import com.evdetix.expensemanagercommon.view.custom.CustomPreferenceActivity;
import com.evdetix.expensemanagercommon.view.editors.ClientActivity;
import com.evdetix.expensemanagercommon.view.editors.CurrencyActivity;
import com.evdetix.expensemanagercommon.view.editors.JobActivity;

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

	private final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	@Before
	public void launch() {
		launcher = Robolectric.buildActivity(ListJobsActivity.class).setup();
		idle();
	}

	@Test
	public void addsAClientInTheEditorAndUsesItForAJob() throws Exception {
		ListClientsActivity clients = open(IdRes.menu_clients, ListClientsActivity.class);
		shadowOf(clients).clickMenuItem(IdRes.menu_add);
		ClientActivity editor = follow(clients, ClientActivity.class);
		save(editor);
		assertEquals(false, editor.isFinishing());
		text(editor, IdRes.client_name_field, "Zenith");
		text(editor, IdRes.client_rate_field, "80");
		save(editor);
		assertTrue(editor.isFinishing());
		resume(clients);
		assertEquals(Arrays.asList("Default", "Zenith"), texts(clients.getListView(), IdRes.client_name));

		JobActivity jobEditor = open(IdRes.menu_primary_action, JobActivity.class);
		Spinner client = (Spinner) jobEditor.findViewById(IdRes.job_client);
		client.setSelection(1);
		text(jobEditor, IdRes.job_name, "Roof");
		save(jobEditor);
		Job job = JobDao.getInstance().getAllJobs(context).get(0);
		assertEquals("Zenith", job.getCategory().getName());
		assertEquals(80.0, job.getCategory().getRate(), 0);
	}

	@Test
	public void editsAClientAndDeletesItWithItsJobs() throws Exception {
		Project acme = new Project("Acme", 80, "WO#", 15);
		ClientDao.getInstance().save(acme, context);
		JobDao.getInstance().insertJob(new Job("Roof", "", acme, 0.5, false, Job.Status.ACTIVE, null), context);
		ListClientsActivity clients = open(IdRes.menu_clients, ListClientsActivity.class);
		shadowOf(clients.getListView()).performItemClick(0);
		ClientActivity editor = follow(clients, ClientActivity.class);
		assertEquals("80.00", ((EditText) editor.findViewById(IdRes.client_rate_field)).getText().toString());
		text(editor, IdRes.client_name_field, "Acme Ltd");
		save(editor);
		resume(clients);
		assertEquals(Arrays.asList("Acme Ltd", "Default"), texts(clients.getListView(), IdRes.client_name));

		clients.getListView().getOnItemLongClickListener().onItemLongClick(clients.getListView(), null, 0, 0);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(((TextView) confirm.findViewById(IdRes.confirm_message)).getText().toString().contains("-Roof\n"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("Default"), texts(clients.getListView(), IdRes.client_name));
		assertNull(ClientDao.getInstance().find(acme.getId(), false, context));
		assertTrue(JobDao.getInstance().getAllJobs(context).isEmpty());
	}

	@Test
	public void addsEditsAndDeletesCustomCurrencies() {
		ListCurrenciesActivity currencies = open(IdRes.menu_currencies, ListCurrenciesActivity.class);
		for (String code : new String[] { "XAU", "XAG" }) {
			shadowOf(currencies).clickMenuItem(IdRes.menu_add);
			CurrencyActivity editor = follow(currencies, CurrencyActivity.class);
			text(editor, IdRes.currency_code_field, code);
			text(editor, IdRes.currency_symbol_field, code.substring(1));
			text(editor, IdRes.currency_description_field, "Ounce");
			save(editor);
		}
		shadowOf(currencies).clickMenuItem(IdRes.menu_toggle_currencies);
		assertEquals(Arrays.asList("Ounce (XAG) - AG", "Ounce (XAU) - AU"), labels(currencies));

		shadowOf(currencies.getListView()).performItemClick(1);
		CurrencyActivity editor = follow(currencies, CurrencyActivity.class);
		text(editor, IdRes.currency_symbol_field, "Au");
		save(editor);
		resume(currencies);
		assertEquals(Arrays.asList("Ounce (XAG) - AG", "Ounce (XAU) - Au"), labels(currencies));

		for (String label : labels(currencies)) {
			ListView list = currencies.getListView();
			list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("Delete " + label + "?", ((TextView) confirm.findViewById(IdRes.confirm_message)).getText());
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		assertEquals(Arrays.asList(), labels(currencies));
	}

	@Test
	public void picksTheBaseCurrencyAndConvertsAtTheFetchedRate() throws Exception {
		CurrencyOptionsActivity options = open(IdRes.menu_currency_options, CurrencyOptionsActivity.class);
		ListPreference base = (ListPreference) preferences(options).findPreference("currencyPrefKey");
		assertTrue(base.getOnPreferenceChangeListener().onPreferenceChange(base, "Euro - €"));
		idle();
		assertEquals("EUR", ExchangeRate.getBaseCurrency());
		assertEquals("€", ExchangeRate.getBaseSymbol());

		ExchangeRate.ConversionResult fetched = ExchangeRate.fetchConversionFromBase("USD");
		ExchangeRate.updateRate("USD", fetched.getRate(), context);
		Job job = new Job("Roof", "", Project.createDefault(), 0.5, false, Job.Status.ACTIVE, null);
		Payment payment = new Payment(job, "Mon, Feb 21, 2011", 23.00, "CASH", "", "USD", ExchangeRate.getRateValue("USD"));
		assertEquals("$23.00(€21.16)", payment.getDisplayAmount());
	}

	@Test
	public void aChangedSettingIsWhatTheCodeReads() {
		CustomPreferenceActivity settings = open(IdRes.menu_settings, CustomPreferenceActivity.class);
		((EditTextPreference) preferences(settings).findPreference("pref_key_mileage_rate")).setText("0.75");
		JobActivity jobEditor = open(IdRes.menu_primary_action, JobActivity.class);
		assertEquals("0.75", ((EditText) jobEditor.findViewById(IdRes.job_rate)).getText().toString());
	}

	private <T extends Activity> T open(int menuItem, Class<T> expected) {
		shadowOf(launcher.get()).clickMenuItem(menuItem);
		return follow(launcher.get(), expected);
	}

	/** Also keeps the screen's controller, for {@link #resume}. */
	@Override
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		ActivityController<T> controller = start(shadowOf(from).getNextStartedActivity(), expected);
		controllers.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	private void resume(Activity activity) {
		controllers.get(activity).pause().resume();
	}

	private static void text(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static List<String> labels(ListCurrenciesActivity activity) {
		return texts(activity.getListView(), IdRes.currency_label);
	}
}
