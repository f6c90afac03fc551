/*
 * Maps ID numbers 5 to 14 to package names and works out which package matches the current
 * combination of unlocked features. lookupUnlockedPackage asks FeatureFlags for the three feature
 * states, picks the ID for that exact combination and passes its name to SettingsLookup.lookup.
 * The three add-on methods do the same, each for one fixed ID. LicenseManager calls
 * getLookupString with these same IDs to check for installed packages, so both classes depend on
 * the pairing of IDs and packages staying the same.
 */
package com.evdetix.expensemanagercommon.licensing;

import android.content.Context;

import com.evdetix.trial.FeatureFlags;
import com.evdetix.trial.SettingsLookup;

public class LicensePackages {
	/**
	 * IDs used by getLookupString; the same numbers appear as literals in
	 * LicenseManager.loadPackageStates.
	 */
	protected static final int PACKAGE_ID_5 = 5;
	protected static final int PACKAGE_ID_6 = 6;
	protected static final int PACKAGE_ID_7 = 7;
	protected static final int PACKAGE_ID_8 = 8;
	protected static final int PACKAGE_ID_9 = 9;
	protected static final int PACKAGE_ID_10 = 10;
	protected static final int PACKAGE_ID_11 = 11;
	protected static final int PACKAGE_ID_12 = 12;
	protected static final int PACKAGE_ID_13 = 13;
	protected static final int PACKAGE_ID_14 = 14;
	
	/**
	 * The seven branches cover every combination with at least one feature unlocked, each mapped
	 * to the package that covers exactly those features. When no feature is unlocked, control
	 * falls to the else branch and the method returns null. Each branch asks FeatureFlags again,
	 * so the states can be read several times per call. Example: with features one and three
	 * unlocked and two locked, the fifth branch matches and ID 11 is used.
	 */
	public static String lookupUnlockedPackage(Context context) {
		if (FeatureFlags.isFeatureOneUnlocked(context) && FeatureFlags.isFeatureThreeUnlocked(context) && FeatureFlags.isFeatureTwoUnlocked(context)) {
			return SettingsLookup.lookup(getLookupString(PACKAGE_ID_5), context);
		} else if (FeatureFlags.isFeatureOneUnlocked(context) && !FeatureFlags.isFeatureThreeUnlocked(context) && !FeatureFlags.isFeatureTwoUnlocked(context)) {
			return SettingsLookup.lookup(getLookupString(PACKAGE_ID_6), context);
		} else if (!FeatureFlags.isFeatureOneUnlocked(context) && !FeatureFlags.isFeatureThreeUnlocked(context) && FeatureFlags.isFeatureTwoUnlocked(context)) {
			return SettingsLookup.lookup(getLookupString(PACKAGE_ID_7), context);
		} else if (!FeatureFlags.isFeatureOneUnlocked(context) && FeatureFlags.isFeatureThreeUnlocked(context) && !FeatureFlags.isFeatureTwoUnlocked(context)) {
			return SettingsLookup.lookup(getLookupString(PACKAGE_ID_8), context);
		} else if (FeatureFlags.isFeatureOneUnlocked(context) && FeatureFlags.isFeatureThreeUnlocked(context) && !FeatureFlags.isFeatureTwoUnlocked(context)) {
			return SettingsLookup.lookup(getLookupString(PACKAGE_ID_11), context);
		} else if (FeatureFlags.isFeatureOneUnlocked(context) && !FeatureFlags.isFeatureThreeUnlocked(context) && FeatureFlags.isFeatureTwoUnlocked(context)) {
			return SettingsLookup.lookup(getLookupString(PACKAGE_ID_10), context);
		} else if (!FeatureFlags.isFeatureOneUnlocked(context) && FeatureFlags.isFeatureThreeUnlocked(context) && FeatureFlags.isFeatureTwoUnlocked(context)) {
			return SettingsLookup.lookup(getLookupString(PACKAGE_ID_9), context);
		} else {
			return null;
		}
	}

	/**
	 * The add-on IDs are not in feature order: feature one uses 14, two uses 12 and three uses 13,
	 * matching loadPackageStates.
	 */
	public static String lookupFeatureOneExtra(Context context) {
		return SettingsLookup.lookup(getLookupString(PACKAGE_ID_14), context);
	}
	
	public static String lookupFeatureTwoExtra(Context context) {
		return SettingsLookup.lookup(getLookupString(PACKAGE_ID_12), context);
	}
	
	public static String lookupFeatureThreeExtra(Context context) {
		return SettingsLookup.lookup(getLookupString(PACKAGE_ID_13), context);
	}
	
	/**
	 * Builds the package name for an ID from bytes using the platform default charset; IDs outside
	 * 5 to 14 return null.
	 */
	public static String getLookupString(int val) {
		String retStr = null;
		switch (val) {
		case PACKAGE_ID_5:
			retStr = new String(new byte[] {104, 97, 109, 109, 111, 110, 100, 115, 46, 106, 111, 104, 110, 110, 105, 101, 46, 101, 120, 112, 101, 110, 115, 101, 105, 116, 112, 114, 111});
			break;
		case PACKAGE_ID_6:
			retStr = new String(new byte[] {99, 111, 109, 46, 98, 108, 117, 106, 105, 116, 46, 101, 120, 112, 101, 110, 115, 101, 116, 114, 97, 99, 107, 101, 114, 46, 112, 114, 111});
			break;
		case PACKAGE_ID_7:
			retStr = new String(new byte[] {99, 111, 109, 46, 98, 108, 117, 106, 105, 116, 46, 116, 105, 109, 101, 116, 114, 97, 99, 107, 101, 114, 46, 112, 114, 111});
			break;
		case PACKAGE_ID_8:
			retStr = new String(new byte[] {99, 111, 109, 46, 98, 108, 117, 106, 105, 116, 46, 109, 105, 108, 101, 97, 103, 101, 116, 114, 97, 99, 107, 101, 114, 46, 112, 114, 111});
			break;
		case PACKAGE_ID_9:
			retStr = new String(new byte[] {99, 111, 109, 46, 98, 108, 117, 106, 105, 116, 46, 116, 105, 109, 101, 109, 105, 108, 101, 97, 103, 101, 116, 114, 97, 99, 107, 101, 114, 46, 112, 114, 111});
			break;
		case PACKAGE_ID_10:
			retStr = new String(new byte[] {99, 111, 109, 46, 98, 108, 117, 106, 105, 116, 46, 116, 105, 109, 101, 101, 120, 112, 101, 110, 115, 101, 116, 114, 97, 99, 107, 101, 114, 46, 112, 114, 111});
			break;
		case PACKAGE_ID_11:
			retStr = new String(new byte[] {99, 111, 109, 46, 98, 108, 117, 106, 105, 116, 46, 101, 120, 112, 101, 110, 115, 101, 109, 105, 108, 101, 97, 103, 101, 116, 114, 97, 99, 107, 101, 114, 46, 112, 114, 111});
			break;
		case PACKAGE_ID_12:
			retStr = new String(new byte[] {99, 111, 109, 46, 98, 108, 117, 106, 105, 116, 46, 116, 105, 109, 101, 46, 97, 100, 100, 111, 110});
			break;
		case PACKAGE_ID_13:
			retStr = new String(new byte[] {99, 111, 109, 46, 98, 108, 117, 106, 105, 116, 46, 109, 105, 108, 101, 97, 103, 101, 46, 97, 100, 100, 111, 110});
			break;
		case PACKAGE_ID_14:
			retStr = new String(new byte[] {99, 111, 109, 46, 98, 108, 117, 106, 105, 116, 46, 101, 120, 112, 101, 110, 115, 101, 46, 97, 100, 100, 111, 110});
			break;
		}
		return retStr;
	}
}
