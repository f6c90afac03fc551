package com.evdetix.expensemanagercommon;

import android.content.Context;

import com.evdetix.expensemanagercommon.database.ExpenseDatabaseHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Robolectric gives every test a new application and data folder, but the app keeps one database
 * helper in a static; it is dropped before each test so that the test opens its own database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Context context;

	@Before
	public void dropSharedDatabase() throws Exception {
		Field shared = ExpenseDatabaseHelper.class.getDeclaredField("sharedInstance");
		shared.setAccessible(true);
		shared.set(null, null);
		context = RuntimeEnvironment.getApplication();
	}
}
