/*
 * Decides whether a base unlock and each of three optional features apply, using the product code
 * passed to setup and which companion packages are installed on the device. setup stores the
 * context and product code. loadPackageStates then probes each package, reads three stored flags
 * and derives the base unlock, savePreferences writes the three feature results, and
 * updateTrialStatus hands over to the inherited trial logic. Each probe and derived result is also
 * committed to the default SharedPreferences under short numeric keys. The getters overridden from
 * TrialChecker supply it with strings built by getLookupString.
 */
package com.evdetix.expensemanagercommon.licensing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.evdetix.trial.TrialChecker;

/**
 * productCode, keyPrefix and baseUnlocked are not declared here, so they are inherited from
 * TrialChecker.
 */
public class LicenseManager extends TrialChecker {

	/**
	 * Shared instance, created on the first getInstance call; nothing here resets it afterwards.
	 */
	private static LicenseManager instance = null;

	/**
	 * Preference keys for three stored flags read in loadPackageStates; a flag only counts toward
	 * its feature while baseUnlocked is false.
	 */
	private static final String KEY_FEATURE_TWO_FLAG = "42";
	private static final String KEY_FEATURE_THREE_FLAG = "43";
	private static final String KEY_FEATURE_ONE_FLAG = "41";
	/**
	 * Product codes compared against productCode: 25 grants all three features, and 26, 27 and 28
	 * each grant one.
	 */
	private static final String PRODUCT_CODE_25 = "25";
	private static final String PRODUCT_CODE_26 = "26";
	private static final String PRODUCT_CODE_27 = "27";
	private static final String PRODUCT_CODE_28 = "28";
	/**
	 * Keys under which checkPackageInstalled records whether each two-feature combination package
	 * is installed.
	 */
	private static final String KEY_FEATURES_TWO_THREE = "37";
	private static final String KEY_FEATURES_ONE_TWO = "36";
	private static final String KEY_FEATURES_ONE_THREE = "35";
	/**
	 * Selectors for the private getLookupString; the package IDs used by loadPackageStates belong
	 * to LicensePackages instead.
	 */
	private static final int LOOKUP_FILE_NAME = 1;
	private static final int LOOKUP_STORAGE_DIR = 2;
	private static final int LOOKUP_PRODUCT_NAME = 3;
	private static final int LOOKUP_LICENSE_KEY = 4;
	private static final int LOOKUP_ALL_FEATURES_PACKAGE = 5;
	/**
	 * Keys written by computeBaseUnlock (1) and by savePreferences (5 to 7).
	 */
	private static final String KEY_BASE_UNLOCKED = "1";
	private static final String KEY_FEATURE_ONE_ENABLED = "5";
	private static final String KEY_FEATURE_TWO_ENABLED = "6";
	private static final String KEY_FEATURE_THREE_ENABLED = "7";
	/**
	 * Keys recording whether the single-feature, all-features and add-on packages are installed.
	 */
	private static final String KEY_FEATURE_THREE = "34";
	private static final String KEY_FEATURE_TWO = "33";
	private static final String KEY_FEATURE_ONE = "32";
	private static final String KEY_ALL_FEATURES = "31";
	private static final String KEY_FEATURE_TWO_EXTRA = "38";
	private static final String KEY_FEATURE_THREE_EXTRA = "39";
	private static final String KEY_FEATURE_ONE_EXTRA = "40";

	/**
	 * Install states filled in by loadPackageStates; all of them stay false until setup runs.
	 */
	private boolean hasAllFeaturesPackage = false;
	private boolean hasFeatureOnePackage = false;
	private boolean hasFeatureTwoPackage = false;
	private boolean hasFeatureThreePackage = false;

	private boolean hasFeaturesOneTwoPackage = false;
	private boolean hasFeaturesTwoThreePackage = false;
	private boolean hasFeaturesOneThreePackage = false;

	private boolean hasFeatureOneExtra = false;
	private boolean hasFeatureThreeExtra = false;
	private boolean hasFeatureTwoExtra = false;

	/**
	 * Stored flags read from preferences; see isFeatureOneEnabled for when they count.
	 */
	private boolean featureOneFlag = false;
	private boolean featureTwoFlag = false;
	private boolean featureThreeFlag = false;

	/**
	 * Set by setup; every preference and package call goes through it, so it is null until setup
	 * has run.
	 */
	private Context context;
	
	/**
	 * Returns the shared instance, which still needs setup before its helpers have a context.
	 */
	public static LicenseManager getInstance() {
		if (instance == null) {
			instance = new LicenseManager();
		}
		return instance;
	}
	
	/**
	 * Persists the three computed feature states, so loadPackageStates must have run first for the
	 * package and base flags to be current; commit writes synchronously.
	 */
	private void savePreferences() {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefs.putBoolean(KEY_FEATURE_ONE_ENABLED, isFeatureOneEnabled());
		prefs.putBoolean(KEY_FEATURE_TWO_ENABLED, isFeatureTwoEnabled());
		prefs.putBoolean(KEY_FEATURE_THREE_ENABLED, isFeatureThreeEnabled());
		prefs.commit();
	}

	/**
	 * Feature one is on for product code 25 or 26, when its add-on is installed, when any package
	 * covering it (all, one, one-two, one-three) is installed, or when its stored flag is set
	 * while the base is locked. Example: productCode 27 with only the one-two package installed
	 * gives true through hasFeaturesOneTwoPackage.
	 */
	private boolean isFeatureOneEnabled() {
		return PRODUCT_CODE_25.equals(productCode) || PRODUCT_CODE_26.equals(productCode) ||
				hasFeatureOneExtra || ((!baseUnlocked && featureOneFlag) || hasAllFeaturesPackage || hasFeatureOnePackage || hasFeaturesOneTwoPackage || hasFeaturesOneThreePackage);
	}

	/**
	 * Same rule for feature two: product code 25 or 27, its add-on, the all, two, one-two or
	 * two-three packages, or its stored flag while the base is locked.
	 */
	private boolean isFeatureTwoEnabled() {
		return PRODUCT_CODE_25.equals(productCode) || PRODUCT_CODE_27.equals(productCode) ||
				hasFeatureTwoExtra || ((!baseUnlocked && featureTwoFlag) || hasAllFeaturesPackage || hasFeatureTwoPackage || hasFeaturesOneTwoPackage || hasFeaturesTwoThreePackage);
	}

	/**
	 * Same rule for feature three: product code 25 or 28, its add-on, the all, three, two-three or
	 * one-three packages, or its stored flag while the base is locked.
	 */
	private boolean isFeatureThreeEnabled() {
		return PRODUCT_CODE_25.equals(productCode) || PRODUCT_CODE_28.equals(productCode) ||
				hasFeatureThreeExtra || ((!baseUnlocked && featureThreeFlag) || hasAllFeaturesPackage || hasFeatureThreePackage || hasFeaturesTwoThreePackage || hasFeaturesOneThreePackage);
	}

	/**
	 * The IDs passed to LicensePackages.getLookupString must match its cases: 5 all features, 6 to
	 * 8 single features, 9 two-three, 10 one-two, 11 one-three, and 12 to 14 the add-ons for
	 * features two, three and one.
	 */
	private void loadPackageStates() {
		hasAllFeaturesPackage = checkPackageInstalled(LicensePackages.getLookupString(5),
				KEY_ALL_FEATURES);
		hasFeatureOnePackage = checkPackageInstalled(LicensePackages.getLookupString(6),
				KEY_FEATURE_ONE);
		hasFeatureTwoPackage = checkPackageInstalled(LicensePackages.getLookupString(7),
				KEY_FEATURE_TWO);
		hasFeatureThreePackage = checkPackageInstalled(LicensePackages.getLookupString(8),
				KEY_FEATURE_THREE);
		hasFeatureTwoExtra = checkPackageInstalled(LicensePackages.getLookupString(12), 
				KEY_FEATURE_TWO_EXTRA);
		hasFeatureThreeExtra = checkPackageInstalled(LicensePackages.getLookupString(13),
				KEY_FEATURE_THREE_EXTRA);
		hasFeatureOneExtra = checkPackageInstalled(LicensePackages.getLookupString(14),
				KEY_FEATURE_ONE_EXTRA);
		hasFeaturesOneTwoPackage = checkPackageInstalled(LicensePackages.getLookupString(10),
				KEY_FEATURES_ONE_TWO);
		hasFeaturesTwoThreePackage = checkPackageInstalled(LicensePackages.getLookupString(9),
				KEY_FEATURES_TWO_THREE);
		hasFeaturesOneThreePackage = checkPackageInstalled(LicensePackages.getLookupString(11),
				KEY_FEATURES_ONE_THREE);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		featureOneFlag = prefs.getBoolean(KEY_FEATURE_ONE_FLAG, false);
		featureTwoFlag = prefs.getBoolean(KEY_FEATURE_TWO_FLAG, false);
		featureThreeFlag = prefs.getBoolean(KEY_FEATURE_THREE_FLAG, false);

		// Must come last: computeBaseUnlock reads the package fields set above, and the feature
		// checks used later read baseUnlocked.
		baseUnlocked = computeBaseUnlock();
	}
	
	/**
	 * Reports whether packageName is installed and records that answer, true or false, under
	 * updateKey.
	 */
	private boolean checkPackageInstalled(String packageName,
			String updateKey) {
		boolean result = false;

		PackageManager packageManager = context.getPackageManager();
		try {			
			// getPackageInfo throws NameNotFoundException for a package that is not installed, so
			// reaching the next line means the package exists.
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			result = true;			
		} catch (PackageManager.NameNotFoundException e) {
			// package is not installed
		}		
		
		// The result is stored on every call, so a package that has since been removed overwrites
		// an earlier true.
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefs.putBoolean(updateKey, result);
		prefs.commit();

		return result;
	}

	/**
	 * The base unlock needs a package that covers the product's own feature: for 25 only the
	 * all-features package, and for 26 to 28 the matching single, combination or all-features
	 * package. Any other or null productCode gives false, because equals is called on the
	 * constant. Example: productCode 28 with only the two-three package installed gives true.
	 */
	private boolean computeBaseUnlock() {
		boolean result = false;
		if (PRODUCT_CODE_25.equals(productCode)) {
			result = hasAllFeaturesPackage;
		} else if (PRODUCT_CODE_26.equals(productCode)) {
			result = hasFeatureOnePackage || hasFeaturesOneThreePackage || hasFeaturesOneTwoPackage || hasAllFeaturesPackage;
		} else if (PRODUCT_CODE_27.equals(productCode)) {
			result = hasFeatureTwoPackage || hasFeaturesTwoThreePackage || hasFeaturesOneTwoPackage || hasAllFeaturesPackage; 
		} else if (PRODUCT_CODE_28.equals(productCode)) {
			result = hasFeatureThreePackage || hasFeaturesOneThreePackage || hasFeaturesTwoThreePackage || hasAllFeaturesPackage;
		}
		
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefs.putBoolean(KEY_BASE_UNLOCKED, result);
		prefs.commit();
		
		return result;
	}

	/**
	 * Builds the text for an ID from a byte array using the platform default charset; an ID with
	 * no case returns null.
	 */
	private String getLookupString(int id) {
		String val = null;
		switch(id) {
		case LOOKUP_FILE_NAME:
			val = new String(new byte[] {115, 121, 115, 46, 110, 111, 109});
			break;
		case LOOKUP_STORAGE_DIR:
			val = new String(new byte[] {47, 100, 97, 116, 97});
			break;
		case LOOKUP_ALL_FEATURES_PACKAGE:
			val = new String(new byte[] {104, 97, 109, 109, 111, 110, 100, 115, 46, 106, 111, 104, 110, 110, 105, 101, 46, 101, 120, 112, 101, 110, 115, 101, 105, 116, 112, 114, 111});
			break;
		case LOOKUP_PRODUCT_NAME:
			val = new String(new byte[] {80, 114, 111, 98, 108, 101, 109, 32, 115, 97, 118, 105, 110, 103, 32, 116, 104, 101, 32, 117, 110, 108, 111, 99, 107, 32, 107, 101, 121, 46});
			break;
		case LOOKUP_LICENSE_KEY:
			val = new String(new byte[] {84, 104, 101, 32, 83, 68, 32, 99, 97, 114, 100, 32, 105, 115, 32, 110, 111, 116, 32, 97, 118, 97, 105, 108, 97, 98, 108, 101, 32, 102, 111, 114, 32, 117, 110, 108, 111, 99, 107, 105, 110, 103, 32, 69, 120, 112, 101, 110, 115, 101, 32, 73, 84, 46, 32, 32, 73, 102, 32, 121, 111, 117, 114, 32, 100, 101, 118, 105, 99, 101, 32, 105, 115, 32, 112, 108, 117, 103, 103, 101, 100, 32, 105, 110, 116, 111, 32, 97, 32, 85, 83, 66, 32, 99, 111, 110, 110, 101, 99, 116, 105, 111, 110, 44, 32, 117, 110, 112, 108, 117, 103, 32, 105, 116, 32, 97, 110, 100, 32, 114, 101, 115, 116, 97, 114, 116, 32, 116, 104, 101, 32, 69, 120, 112, 101, 110, 115, 101, 32, 73, 84, 32, 80, 114, 111, 32, 97, 112, 112, 108, 105, 99, 97, 116, 105, 111, 110, 46});
			break;
		}
		return val;
	}
	
	@Override
	protected String getStorageDir() {
		// The lookup string is appended directly to the external storage path, with no separator
		// added.
		return Environment.getExternalStorageDirectory() + getLookupString(LOOKUP_STORAGE_DIR);
	}
	
	@Override
	protected String getFileName() {
		return getLookupString(LOOKUP_FILE_NAME);
	}
	
	@Override
	protected String getProductName() {
		return getLookupString(LOOKUP_PRODUCT_NAME);
	}
	
	@Override
	protected String getLicenseKey() {
		return getLookupString(LOOKUP_LICENSE_KEY);
	}
	
	/**
	 * Call before any other use, and keep this order: loadPackageStates needs context and
	 * productCode, savePreferences needs the loaded states, and updateTrialStatus runs last with
	 * the results saved. keyPrefix is set to 25 whatever productCode is.
	 */
	public void setup(Context context, String productCode) {
		this.keyPrefix = PRODUCT_CODE_25;
		this.productCode = productCode;
		
		this.context = context;
		loadPackageStates();
		savePreferences();
		updateTrialStatus(this.context);
	}

}
