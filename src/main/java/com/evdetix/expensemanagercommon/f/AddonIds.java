package com.evdetix.expensemanagercommon.f;

import android.content.Context;

import com.evdetix.expensemanagercommon.licensing.LicensePackages;

/**
 * Store addresses of this product's unlock package and of the three add-ons, built at run time
 * from the package names LicensePackages looks up.
 */
public class AddonIds {

	private static final String STORE_ADDRESS = "market://details?id=";
	// The lookup ids LicenseManager checks: 5 unlocks product 25 (all three features); 14, 12 and
	// 13 are the add-ons of features one (expenses), two (time) and three (mileage).
	private static final int ALL_FEATURES_PACKAGE = 5;
	private static final int FEATURE_ONE_ADDON = 14;
	private static final int FEATURE_TWO_ADDON = 12;
	private static final int FEATURE_THREE_ADDON = 13;

	/**
	 * The unlock package of all features; the address is built from the lookup id alone, so every
	 * context gives the same one.
	 */
	public static String resolveAddonId(Context context) {
		return storeAddress(ALL_FEATURES_PACKAGE);
	}

	public static String getExpenseAddonId(Context context) {
		return storeAddress(FEATURE_ONE_ADDON);
	}

	public static String getTimeAddonId(Context context) {
		return storeAddress(FEATURE_TWO_ADDON);
	}

	public static String getMileageAddonId(Context context) {
		return storeAddress(FEATURE_THREE_ADDON);
	}

	/**
	 * The store's details prefix followed by the package name that LicensePackages gives for the
	 * lookup id.
	 */
	private static String storeAddress(int lookupId) {
		return STORE_ADDRESS + LicensePackages.getLookupString(lookupId);
	}
}
