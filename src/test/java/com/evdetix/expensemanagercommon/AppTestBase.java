package com.evdetix.expensemanagercommon;

import android.content.Context;

import com.evdetix.expensemanagercommon.database.ExpenseDatabaseHelper;
import com.evdetix.expensemanagercommon.model.Currency;
import com.evdetix.expensemanagercommon.model.ExchangeRate;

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
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Context context;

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
	}
}
