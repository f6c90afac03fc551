/*
 * Shows the preference screen for one report type, named in the launching intent's
 * extra_report_type. The activity stores that type in a static field, then sets the action bar
 * title from it, and the nested fragment picks the preference resource from the same value. When
 * the type matches none of the three, the title is empty and the fragment returns resource 0.
 */
package com.evdetix.expensemanagercommon.reports;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.view.custom.SimplePreferenceActivity;
import com.evdetix.expensemanagercommon.view.custom.SimplePreferenceFragment;

public class ReportPreferencesActivity extends SimplePreferenceActivity {
	/**
	 * reportType is static so the nested fragment can read it. It is set in onCreate, before
	 * super.onCreate, which re-creates a restored fragment.
	 */
	static String reportType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    ReportPreferencesActivity.reportType = this.getIntent().getStringExtra(
	    		this.getString(AppResources.StringIds.extra_report_type));
	    super.onCreate(savedInstanceState);
	    String title = "";
	    
	    if (this.getString(AppResources.StringIds.report_type_job).equals(
	    		ReportPreferencesActivity.reportType)) {
	    	title = "Job Report Preferences";
	    } else if (this.getString(AppResources.StringIds.report_type_category).equals(
	    		ReportPreferencesActivity.reportType)) {
	    	title = "Category Report Preferences";
	    } else if (this.getString(AppResources.StringIds.report_type_payment).equals(
	    		ReportPreferencesActivity.reportType)) {
	    	title = "Expense Payment Method Preferences";
	    }	    
	    
	    this.getActionBar().setTitle(title);
	}
	
	@Override
	public PreferenceFragment getPreferenceFragment() {
		return new MyPreferenceFragment();
	}

	/**
	 * Matches reportType against the same three strings as the activity's title logic. It returns
	 * 0 when reportType is null or unknown.
	 */
	public static class MyPreferenceFragment extends SimplePreferenceFragment {
	    @Override 
		protected int getPreferenceResource() {
	    	if (getString(AppResources.StringIds.report_type_job).equals(
		    		ReportPreferencesActivity.reportType)) {
		    	return AppResources.LayoutIds.job_report_preferences;
		    } else if (getString(AppResources.StringIds.report_type_category).equals(
		    		ReportPreferencesActivity.reportType)) {
		    	return AppResources.LayoutIds.category_report_preferences;
		    } else if (getString(AppResources.StringIds.report_type_payment).equals(
		    		ReportPreferencesActivity.reportType)) {
		    	return AppResources.LayoutIds.payment_report_preferences;
		    }
	    	
	    	return 0;
		}
	}
}
