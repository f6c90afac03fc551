package com.evdetix.expensemanagercommon.f;

import android.content.Context;

/**
 * Keeps the add-on configuration the app hands it at start-up.
 */
public class AddonManager {

	private static AddonManager instance;

	private Context context;
	private String config;

	public static AddonManager getInstance() {
		if (instance == null) {
			instance = new AddonManager();
		}
		return instance;
	}

	public void setup(Context context, String config) {
		// The application context is kept rather than the caller's, so the singleton does not hold
		// an activity after it closes.
		this.context = context.getApplicationContext();
		this.config = config;
	}
}
