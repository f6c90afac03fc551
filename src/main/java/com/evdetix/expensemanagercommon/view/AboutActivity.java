/*
 * Shows the About screen. It displays a logo and a title built from a stored preference plus the
 * installed version name. It also shows extra text that a preference can hide. The action bar's up
 * button closes the screen. onCreateDialog builds the crash reporter's error and disk-full dialogs
 * for the two DialogIds codes.
 */
package com.evdetix.expensemanagercommon.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetix.crash.CrashReporter;
import com.evdetix.crash.DialogIds;
import com.evdetix.expensemanagercommon.AppResources;

public class AboutActivity extends Activity implements DialogIds {
	
    /**
     * Used as a SharedPreferences key, not as display text. An unset key gives an empty name, so
     * the title reads like " (v?.?.?)" when the version lookup also fails.
     */
    public static final String APP_TITLE = "3";
	
	private static final String PREF_HIDE_EXTRAS = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.about);
		
		ImageView imageView = (ImageView) findViewById(AppResources.IdRes.about_image);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean hideExtras = prefs.getBoolean(PREF_HIDE_EXTRAS, false);
		
		// Placeholder that stays if the package lookup throws NameNotFoundException.
		String versionNumber = "?.?.?";
		
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionNumber = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// We can ignore the exception, just show an unknown value
		}
		
		TextView title = (TextView) findViewById(AppResources.IdRes.about_title);
		title.setText(prefs.getString(APP_TITLE, "") +  " (v" + versionNumber + ")");
		
		// The extra heading and details are hidden only when the preference is true; the default
		// of false shows them.
		if (hideExtras) {
			TextView text = (TextView) findViewById(AppResources.IdRes.about_extra_heading);
			text.setVisibility(View.GONE);
			
			text = (TextView) findViewById(AppResources.IdRes.about_extra_details);
			text.setVisibility(View.GONE);
		}
		
		imageView.setImageResource(AppResources.DrawableIds.about_logo);
		// Requires a theme with an action bar, since getActionBar() is used here without a null
		// check.
		getActionBar().setTitle("About");
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        // Only the up (home) button is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids other than the two error codes yield null.
        Dialog dialog = null;
        
        switch (id) {
            case ERROR_DIALOG:
                dialog = CrashReporter.getInstance().createErrorDialog(this);
                break;
            case DISK_FULL_DIALOG:
                dialog = CrashReporter.getInstance().createDiskFullDialog(this);
                break;
        }
        
        return dialog;
    }
}
