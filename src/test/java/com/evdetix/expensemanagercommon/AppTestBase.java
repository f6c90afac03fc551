package com.evdetix.expensemanagercommon;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evdetix.expensemanagercommon.database.ExpenseDatabaseHelper;
import com.evdetix.expensemanagercommon.model.Currency;
import com.evdetix.expensemanagercommon.model.ExchangeRate;

import currencyapi.CurrencyApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric gives every test a new application and data folder, but the app keeps one database
 * helper in a static; it is dropped before each test so that the test opens its own database. The
 * currencies and rates read from an earlier test's database are statics too, and are dropped alike.
 * The currency-rates setting points at a stand-in server of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Context context;
	protected CurrencyApiServer ratesServer;

	@Before
	public void dropSharedDatabase() throws Exception {
		Field shared = ExpenseDatabaseHelper.class.getDeclaredField("sharedInstance");
		shared.setAccessible(true);
		shared.set(null, null);
		for (Class<?> cache : new Class<?>[] { Currency.class, ExchangeRate.class }) {
			for (Field field : cache.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
				}
			}
		}
		context = RuntimeEnvironment.getApplication();
		ratesServer = new CurrencyApiServer();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.pref_currency_api_url), ratesServer.getUrl()).commit();
	}

	@After
	public void stopRatesServer() {
		ratesServer.stop();
	}
}
