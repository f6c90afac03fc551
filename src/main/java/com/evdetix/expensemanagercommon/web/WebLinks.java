package com.evdetix.expensemanagercommon.web;

import android.content.Context;

/**
 * Addresses of the help pages on the product site, which the help screen opens in the web page
 * screen.
 */
public class WebLinks {
	/**
	 * Every page address is this base plus a path; the base ends in a slash, so the paths add
	 * none.
	 */
	private static final String SITE_URL = "http://apps.example/expense-manager/";

	public static String getWhatsNewUrl(Context context) {
		return SITE_URL + "whats-new";
	}

	public static String getFaqUrl(Context context) {
		return SITE_URL + "faq";
	}

	public static String getUserGuideUrl(Context context) {
		return SITE_URL + "user-guide";
	}
}
