package com.evdetix.expensemanagercommon;

import android.content.Context;

import com.evdetix.expensemanagercommon.database.ExpenseDatabaseHelper;
import com.evdetix.expensemanagercommon.model.Currency;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Robolectric gives every test a new application and data folder, but the app keeps one database
 * helper in a static; it is dropped before each test so that the test opens its own database.
 * Likewise the currency symbols an earlier test's start loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Context context;

	@Before
	public void dropSharedDatabase() throws Exception {
		Field shared = ExpenseDatabaseHelper.class.getDeclaredField("sharedInstance");
		shared.setAccessible(true);
		shared.set(null, null);
		Field symbols = Currency.class.getDeclaredField("codeToName");
		symbols.setAccessible(true);
		symbols.set(null, null);
		context = RuntimeEnvironment.getApplication();
	}
}
