/*
 * Stand-in for the maker's licence and trial library (com.evdetix.trial), which can't be had: the
 * base of licensing.LicenseManager. It keeps the trial record of the product: the day its trial
 * began, written once while the base is not unlocked.
 */
package com.evdetix.trial;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TrialChecker {

	static final String TRIAL_START_PREFIX = "trial.start.";

	protected String productCode;
	protected String keyPrefix;
	protected boolean baseUnlocked;

	protected String getStorageDir() {
		return null;
	}

	protected String getFileName() {
		return null;
	}

	protected String getProductName() {
		return null;
	}

	protected String getLicenseKey() {
		return null;
	}

	public void updateTrialStatus(Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String key = TRIAL_START_PREFIX + keyPrefix;
		if (!baseUnlocked && !prefs.contains(key)) {
			prefs.edit().putLong(key, System.currentTimeMillis()).commit();
		}
	}
}
