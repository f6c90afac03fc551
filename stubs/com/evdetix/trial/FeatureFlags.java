/*
 * Stand-in for the maker's licence and trial library (com.evdetix.trial), which can't be had.
 * It reads the feature flags that licensing.LicenseManager writes to the default preferences.
 * unlockFeatureOne/Two/Three stand in for the store's billing: no payment can be made here, so
 * every purchase answers unpaid and writes none of the flags ("41"-"43") LicenseManager reads.
 */
package com.evdetix.trial;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class FeatureFlags {

	private static final String KEY_FEATURE_ONE_ENABLED = "5";
	private static final String KEY_FEATURE_TWO_ENABLED = "6";
	private static final String KEY_FEATURE_THREE_ENABLED = "7";

	public static boolean isFeatureOneUnlocked(Context context) {
		return isSet(context, KEY_FEATURE_ONE_ENABLED);
	}

	public static boolean isFeatureTwoUnlocked(Context context) {
		return isSet(context, KEY_FEATURE_TWO_ENABLED);
	}

	public static boolean isFeatureThreeUnlocked(Context context) {
		return isSet(context, KEY_FEATURE_THREE_ENABLED);
	}

	public static void unlockFeatureOne(Context context) {
		purchase(context);
	}

	public static void unlockFeatureTwo(Context context) {
		purchase(context);
	}

	public static void unlockFeatureThree(Context context) {
		purchase(context);
	}

	private static void purchase(Context context) {
		Toast.makeText(context, "Purchase not completed: unpaid.", Toast.LENGTH_LONG).show();
	}

	private static boolean isSet(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}
}
