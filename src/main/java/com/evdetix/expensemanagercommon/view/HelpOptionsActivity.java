/*
 * Help screen built from a preference layout in which each item starts an action instead of
 * storing a value. Three items open an in-app web view through an implicit intent whose action and
 * extra keys come from string resources. The other two open an email chooser, prefilled with the
 * app version and a device info block. onCreate puts the fragment into the content area, and
 * isValidFragment accepts only that fragment's class name.
 */
package com.evdetix.expensemanagercommon.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.view.custom.SimplePreferenceActivity;
import com.evdetix.expensemanagercommon.view.custom.SimplePreferenceFragment;
import com.evdetix.expensemanagercommon.web.WebLinks;

public class HelpOptionsActivity extends SimplePreferenceActivity {
	private static final String userGuideFileName = "expense_it_user_guide.pdf";
	
    public static class MyPreferenceFragment extends SimplePreferenceFragment {
    	@Override
    	public void onCreate(final Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);

    		// Each item is looked up by a key held in a string resource. A key missing from
    		// HELP_PREFERENCES gives null, and the listener call on the next line then throws
    		// NullPointerException.
    		PreferenceScreen whatsNewScreen = (PreferenceScreen)getPreferenceScreen().findPreference(getString(AppResources.StringIds.WHATS_NEW_PREF));
    		whatsNewScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Returning true marks the click as handled.
					openWebPage(getActivity(), "What's New?", WebLinks.getWhatsNewUrl(getActivity()));
					return true;
				}
			});
    		
    		PreferenceScreen faqScreen = (PreferenceScreen)getPreferenceScreen().findPreference(getString(AppResources.StringIds.FAQ_PREF));
    		faqScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					openWebPage(getActivity(), "FAQ", WebLinks.getFaqUrl(getActivity()));
					return true;
				}
			});
    		
    		PreferenceScreen contactScreen = (PreferenceScreen)getPreferenceScreen().findPreference(getString(AppResources.StringIds.CONTACT_PREF));
    		contactScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					String messageBody = "I am currently running " + getAppVersionLabel(getActivity()) + ".";
					messageBody += "\n\nPlease help with...";
					messageBody += "\n\n\n-------------\n" + getDeviceInfo();
					
	                // ACTION_SEND with type text/plain targets mail-capable apps; EXTRA_EMAIL must
	                // be a String array.
	                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"contact@apps.example"});
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Help: " + getString(AppResources.StringIds.APP_NAME));
					emailIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
					
					// The chooser asks the user to pick an app each time instead of using a
					// default.
					startActivity(Intent.createChooser(emailIntent, "Send Request Using..."));
					
					return true;
				}
			});
    		
    		PreferenceScreen featureRequestScreen = (PreferenceScreen)getPreferenceScreen().findPreference(getString(AppResources.StringIds.FEATURE_REQUEST_PREF));
    		featureRequestScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Same layout as the contact body, but the middle prompt names the app, e.g.
					// "It would be nice if App...".
					String messageBody = "I am currently running " + getAppVersionLabel(getActivity()) + ".";
					messageBody += "\n\nIt would be nice if " + getString(AppResources.StringIds.APP_NAME) + "...";
					messageBody += "\n\n\n-------------\n" + getDeviceInfo();
					
	                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"contact@apps.example"});
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feature Request: " + getString(AppResources.StringIds.APP_NAME));
					emailIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
					
					startActivity(Intent.createChooser(emailIntent, "Send Request Using..."));
					
					return true;
				}
			});
    		
    		PreferenceScreen userGuideScreen = (PreferenceScreen)getPreferenceScreen().findPreference(getString(AppResources.StringIds.USER_GUIDE_PREF));
    		userGuideScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					openWebPage(getActivity(), "User Guide", WebLinks.getUserGuideUrl(getActivity()));
					return true;
				}
			});
    	}

		@Override
		protected int getPreferenceResource() {
			return AppResources.LayoutIds.HELP_PREFERENCES;
		}
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PreferenceFragment is an android.preference class, so it uses the platform fragment
        // manager rather than the androidx one.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();
        getActionBar().setTitle("Help Options");
    }

    @Override
    public PreferenceFragment getPreferenceFragment() {
    	// Returns a new fragment instance on each call.
    	return new MyPreferenceFragment();
    }

    /**
     * Only this activity's own preference fragment may be attached.
     */
	public boolean isValidFragment(String fragmentName) {
    	// Class.getName returns the binary name with a '$' for the nested class, so only an exact
    	// match such as "...HelpOptionsActivity$MyPreferenceFragment" is accepted.
    	return MyPreferenceFragment.class.getName().equals(fragmentName);
	}

	/**
	 * The action and the extra keys are read from string resources, so a receiving activity must
	 * declare a filter for that action. If none does, startActivity throws
	 * ActivityNotFoundException.
	 */
	private static void openWebPage(Activity activity, String title, String url) {
	    Intent intent = new Intent(activity.getString(AppResources.StringIds.WEB_VIEW_ACTION));
	    intent.putExtra(activity.getString(AppResources.StringIds.WEB_VIEW_URL_EXTRA), url);
	    intent.putExtra(activity.getString(AppResources.StringIds.WEB_VIEW_TITLE_EXTRA), title);
	    
	    activity.startActivity(intent);    	
	}

    private static void openProductSite(Activity activity) {
    	String productUrl;
    	if (activity.getString(AppResources.StringIds.APP_NAME).equalsIgnoreCase(activity.getString(AppResources.StringIds.TIME_TRACKER_NAME))) {
			productUrl = "http://apps.example/time-tracker";
		}
    	else if (activity.getString(AppResources.StringIds.APP_NAME).equalsIgnoreCase(activity.getString(AppResources.StringIds.EXPENSE_TRACKER_NAME))) {
			productUrl = "http://apps.example/expense-tracker";
		}
    	else if (activity.getString(AppResources.StringIds.APP_NAME).equalsIgnoreCase(activity.getString(AppResources.StringIds.MILEAGE_TRACKER_NAME))) {
			productUrl = "http://apps.example/mileage-tracker";
		}
    	else {
    		productUrl = "http://apps.example/expense-manager";
    	}

    	activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(productUrl)));
    }
    
    private static String getAppVersionLabel(Activity activity) {
    	// Fallback used when the package lookup fails, e.g. "App v?.?.?".
    	String versionName = "?.?.?";
		PreferenceManager.getDefaultSharedPreferences(activity);
    	PackageInfo packageInfo;
		try {
			// Flags 0 asks for basic package info only, which includes versionName.
			packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Ignore for now...
		}

    	return activity.getString(AppResources.StringIds.APP_NAME) + " v" + versionName;
    }
    
    /**
     * Builds a labelled multi-line block: kernel version from os.version with the build's
     * incremental number in parentheses, API level, device name, and model with product in
     * parentheses.
     */
    private static String getDeviceInfo() {
    	String returnString = "Device Info:";
		returnString += "\n OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
	    returnString += "\n OS API Level: " + android.os.Build.VERSION.SDK;
	    returnString += "\n Device: " + android.os.Build.DEVICE;
	    returnString += "\n Model (and Product): " + android.os.Build.MODEL + " ("+ android.os.Build.PRODUCT + ")";

		return returnString;
	}
}
