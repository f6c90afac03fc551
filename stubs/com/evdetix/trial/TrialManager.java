/*
 * Stand-in for the maker's licence and trial library (com.evdetix.trial), which can't be had. The
 * pro unlock is the base-unlock flag licensing.LicenseManager writes (key "1"); while it is not
 * set, a screen shows which day of its add-on's trial this is.
 */
package com.evdetix.trial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class TrialManager {

	private static final String KEY_BASE_UNLOCKED = "1";
	private static final long DAY_IN_MILLIS = 24L * 60 * 60 * 1000;

	private final String addonId;

	private TrialManager(String addonId) {
		this.addonId = addonId;
	}

	public static TrialManager getInstance(String addonId) {
		return new TrialManager(addonId);
	}

	public static boolean isProUnlocked(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_BASE_UNLOCKED, false);
	}

	public void showTrialStatus(Activity activity) {
		if (isProUnlocked(activity)) {
			return;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		final String key = TrialChecker.TRIAL_START_PREFIX + addonId;
		final long now = System.currentTimeMillis();
		if (!prefs.contains(key)) {
			prefs.edit().putLong(key, now).commit();
		}
		final long day = (now - prefs.getLong(key, now)) / DAY_IN_MILLIS + 1;
		Toast.makeText(activity, "Trial version, day " + day, Toast.LENGTH_SHORT).show();
	}
}
