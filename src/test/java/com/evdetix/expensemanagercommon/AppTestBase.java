package com.evdetix.expensemanagercommon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.evdetix.expensemanagercommon.database.ExpenseDatabaseHelper;
import com.evdetix.expensemanagercommon.database.JobDao;
import com.evdetix.expensemanagercommon.licensing.LicenseManager;
import com.evdetix.expensemanagercommon.model.Currency;
import com.evdetix.expensemanagercommon.model.ExchangeRate;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Project;
import com.evdetix.expensemanagercommon.reports.ReportPreferencesActivity;
import com.evdetix.expensemanagercommon.view.editors.ExpenseActivity;
import com.evdetix.expensemanagercommon.view.editors.JobActivity;
import com.evdetix.expensemanagercommon.view.lists.ListJobFragmentsActivity;
import com.evdetix.expensemanagercommon.view.lists.ListJobsActivity;

import currencyapi.CurrencyApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.Map;

/**
 * Robolectric gives every test a new application and data folder, but the app keeps state in
 * statics (the database helper, the currencies and rates read from it, the picked job, the licence,
 * the file provider's folders); they are cleared before each test. The currency-rates setting
 * points at a stand-in server of the test's own. The licence agreement counts as accepted, and
 * background tasks run as they are started, their results coming back through the main looper.
 * Below: the steps the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Context context;
	protected CurrencyApiServer ratesServer;
	/** The launcher the last {@link #openJob()} started. */
	protected ActivityController<ListJobsActivity> launcher;
	private File androidData;

	@Before
	public void resetAppAndStartRatesServer() throws Exception {
		// The shared database helper and the currencies and rates read through it outlive the test
		// that filled them, so they are dropped before anything else in this setup or the test
		// touches the database.
		dropSharedDatabase();
		ListJobsActivity.selectedJob = null;
		ExpenseActivity.cameraError = null;
		ReflectionHelpers.setStaticField(JobActivity.class, "pendingJob", null);
		ReflectionHelpers.setStaticField(ReportPreferencesActivity.class, "reportType", null);
		ReflectionHelpers.setStaticField(LicenseManager.class, "instance", null);
		// FileProvider keeps the folders it resolved per authority in this map; an entry left over
		// would point into the previous test's data folder.
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		context = RuntimeEnvironment.getApplication();
		ratesServer = new CurrencyApiServer();
		// commit() rather than apply(), so the setting is written before the test body reads it.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.pref_currency_api_url), ratesServer.getUrl()).commit();
		context.getSharedPreferences("eula", Context.MODE_PRIVATE).edit().putBoolean("eula.accepted", true).commit();
		// With Runnable::run the background step of each task runs inside execute() on the
		// starting thread; only its result waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopRatesServer() {
		ratesServer.stop();
		// JUnit makes a new instance per test, so androidData is set only when this test called
		// linkDataDirectory().
		if (androidData != null) {
			ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", androidData);
		}
	}

	/** Closes and drops the shared database helper and the currencies and rates read through it, so the next use opens the database anew. */
	protected static void dropSharedDatabase() throws Exception {
		// The private field is read directly, so closing never creates a helper just to close it.
		ExpenseDatabaseHelper shared = ReflectionHelpers.getStaticField(ExpenseDatabaseHelper.class, "sharedInstance");
		if (shared != null) {
			shared.close();
		}
		ReflectionHelpers.setStaticField(ExpenseDatabaseHelper.class, "sharedInstance", null);
		// Every non-final static of these classes is reset: booleans to false, since a primitive
		// cannot take null, and the rest to null. A static of another primitive type would make
		// set() throw here.
		for (Class<?> cache : new Class<?>[] { Currency.class, ExchangeRate.class }) {
			for (Field field : cache.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
				}
			}
		}
	}

	/**
	 * FileUtils finds the database under Environment.getDataDirectory()/data/<package>: until the test
	 * ends, that is a link (in the app's cache folder) to the data folder Robolectric gives the app.
	 */
	protected void linkDataDirectory() throws IOException {
		// Kept so stopRatesServer() can put the real folder back after the test.
		androidData = Environment.getDataDirectory();
		File root = new File(context.getCacheDir(), "android-data");
		new File(root, "data").mkdirs();
		// A link rather than a copy, so FileUtils and the context reach the same database file.
		// createSymbolicLink fails if the link already exists, so call this at most once per test.
		Files.createSymbolicLink(new File(root, "data/" + context.getPackageName()).toPath(), context.getDataDir().toPath());
		ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", root);
	}

	/** A saved active job of the default client at 0.50 a mile. */
	protected Job saveJob(String name) throws Exception {
		Job job = new Job(name, "", Project.createDefault(), 0.5, false, Job.Status.ACTIVE, null);
		JobDao.getInstance().insertJob(job, context);
		return job;
	}

	/** Starts the launcher, taps its first job and opens the job screen that starts. */
	protected ActivityController<ListJobFragmentsActivity> openJob() {
		launcher = Robolectric.buildActivity(ListJobsActivity.class).setup();
		// The launcher is kept in the field, so the test can reach it after the job screen has
		// started.
		shadowOf(launcher.get().getListView()).performItemClick(0);
		// getNextStartedActivity() takes the intent off the recorded queue; a second call returns
		// the next one, or null.
		return start(shadowOf(launcher.get()).getNextStartedActivity(), ListJobFragmentsActivity.class);
	}

	/** Starts the screen an intent asks for, after checking the manifest resolves the intent to it. */
	protected <T extends Activity> ActivityController<T> start(Intent intent, Class<T> expected) {
		assertEquals(expected.getName(), context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		// The screen gets a copy, not the recorded intent object.
		return Robolectric.buildActivity(expected, new Intent(intent)).setup();
	}

	/** Starts the screen the activity started last. */
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		return start(shadowOf(from).getNextStartedActivity(), expected).get();
	}

	protected static void idle() {
		// Runs everything posted to the main looper so far, such as task results and work posted
		// by dialog clicks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void save(Activity editor) {
		// Goes through the activity's own menu handling, as a tap would.
		shadowOf(editor).clickMenuItem(AppResources.IdRes.menu_save);
	}

	/** Picks the currency in the amount editor's currency dialog. */
	protected static void pickCurrency(Activity editor, String code) {
		editor.findViewById(R.id.buttonCurrency).performClick();
		AlertDialog currencies = (AlertDialog) ShadowDialog.getLatestDialog();
		// The code must be in the dialog: otherwise the loop runs past the last item and getItem
		// throws.
		int item = 0;
		while (!((Currency) currencies.getListView().getAdapter().getItem(item)).getCode().equals(code)) {
			item++;
		}
		shadowOf(currencies).clickOnItem(item);
		// Lets the work the pick posted land before the test reads the editor.
		idle();
	}

	/** The action bar's total and count. */
	protected static String totals(Activity screen) {
		return screen.getActionBar().getTitle() + " / " + screen.getActionBar().getSubtitle();
	}

	protected static ListView tabList(FragmentActivity screen, Class<? extends ListFragment> tab) {
		for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(page)) {
				return ((ListFragment) page).getListView();
			}
		}
		// Null when no fragment of that tab is attached.
		return null;
	}

	/** The row of a list screen whose name field shows the name. */
	protected static View row(ListActivity screen, String name) {
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// With no view to reuse, each call builds the row afresh.
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, AppResources.IdRes.item_name).equals(name)) {
				return row;
			}
		}
		// Null when no row shows the name.
		return null;
	}

	protected static Menu menu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		// Create, then prepare, as the framework does, so items hidden in onPrepareOptionsMenu
		// show as hidden. Each call builds a fresh menu, so call it again after the licence
		// changes.
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	protected static PreferenceFragment preferences(Activity activity) {
		// The preference fragment is in place only after the pending main-looper work has run.
		idle();
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}
}
