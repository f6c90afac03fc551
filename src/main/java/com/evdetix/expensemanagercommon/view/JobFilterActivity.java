/*
 * Job filter options screen: the fragment only names the JOB_FILTER_PREFERENCES layout, and the
 * activity only sets its action bar title, with no listeners or other logic of its own.
 */
package com.evdetix.expensemanagercommon.view;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.view.custom.SimplePreferenceActivity;
import com.evdetix.expensemanagercommon.view.custom.SimplePreferenceFragment;

public class JobFilterActivity extends SimplePreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle("Job Filter Options");
    }

    @Override
    public PreferenceFragment getPreferenceFragment() {
    	// Returns a new fragment instance on each call.
    	return new MyPreferenceFragment();
    }

    public static class MyPreferenceFragment extends SimplePreferenceFragment {
		@Override
		protected int getPreferenceResource() {
			return AppResources.LayoutIds.JOB_FILTER_PREFERENCES;
		}
    }
}
