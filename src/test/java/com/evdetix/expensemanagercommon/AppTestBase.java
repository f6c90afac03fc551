package com.evdetix.expensemanagercommon;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.core.content.FileProvider;

import com.evdetix.expensemanagercommon.database.ExpenseDatabaseHelper;
import com.evdetix.expensemanagercommon.licensing.LicenseManager;
import com.evdetix.expensemanagercommon.model.Currency;
import com.evdetix.expensemanagercommon.model.ExchangeRate;
import com.evdetix.expensemanagercommon.reports.ReportPreferencesActivity;
import com.evdetix.expensemanagercommon.view.editors.ExpenseActivity;
import com.evdetix.expensemanagercommon.view.editors.JobActivity;
import com.evdetix.expensemanagercommon.view.lists.ListJobsActivity;

import currencyapi.CurrencyApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Robolectric gives every test a new application and data folder, but the app keeps state in
 * statics (the database helper, the currencies and rates read from it, the picked job, the licence,
 * the file provider's folders); they are cleared before each test. The currency-rates setting
 * points at a stand-in server of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Context context;
	protected CurrencyApiServer ratesServer;

	@Before
	public void resetAppAndStartRatesServer() throws Exception {
		dropSharedDatabase();
		ListJobsActivity.selectedJob = null;
		ExpenseActivity.cameraError = null;
		ReflectionHelpers.setStaticField(JobActivity.class, "pendingJob", null);
		ReflectionHelpers.setStaticField(ReportPreferencesActivity.class, "reportType", null);
		ReflectionHelpers.setStaticField(LicenseManager.class, "instance", null);
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		context = RuntimeEnvironment.getApplication();
		ratesServer = new CurrencyApiServer();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.pref_currency_api_url), ratesServer.getUrl()).commit();
	}

	@After
	public void stopRatesServer() {
		ratesServer.stop();
	}

	/** Drops the shared database helper and the currencies and rates read through it, so the next use opens the database anew. */
	protected static void dropSharedDatabase() throws Exception {
		ReflectionHelpers.setStaticField(ExpenseDatabaseHelper.class, "sharedInstance", null);
		for (Class<?> cache : new Class<?>[] { Currency.class, ExchangeRate.class }) {
			for (Field field : cache.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
				}
			}
		}
	}
}
