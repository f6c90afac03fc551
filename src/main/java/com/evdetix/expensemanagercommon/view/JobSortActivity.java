/*
 * Job sort options screen whose fragment copies the stored sort field and sort order values into
 * the titles of their two list items. onCreate captures both ListPreferences. onResume refreshes
 * the titles and then listens for shared preference changes, and onPause stops listening. So
 * titles update live only while the screen is visible.
 */
package com.evdetix.expensemanagercommon.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.view.custom.SimplePreferenceActivity;
import com.evdetix.expensemanagercommon.view.custom.SimplePreferenceFragment;

public class JobSortActivity extends SimplePreferenceActivity {

    public static class MyPreferenceFragment extends SimplePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    	/**
    	 * Found by key in onCreate; if a key is missing from the layout this stays null and
    	 * updateSummaries throws.
    	 */
    	ListPreference sortFieldPreference;
    	ListPreference sortOrderPreference;

		@Override
		protected int getPreferenceResource() {
			return AppResources.LayoutIds.JOB_SORT_PREFERENCES;
		}

    	@Override
    	public void onCreate(final Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);

    		sortFieldPreference = (ListPreference)getPreferenceScreen().findPreference(getString(AppResources.StringIds.SORT_FIELD_PREF_KEY));
    		sortOrderPreference = (ListPreference)getPreferenceScreen().findPreference(getString(AppResources.StringIds.SORT_ORDER_PREF_KEY));
    	}

		@Override
		public void onResume() {
			super.onResume();

			// Refreshing before registering shows any change made while the listener was off.
			updateSummaries();
			// Set up a listener whenever a key changes
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onPause() {
			super.onPause();
			// Unregister the listener whenever a key changes
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Any key change refreshes both titles; the changed key is not checked.
			updateSummaries();
		}

		private void updateSummaries() {
			// Reads the stored values, not the entry labels, so a title shows the raw value. It is
			// blank when nothing is stored yet.
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			sortFieldPreference.setTitle(
					sharedPreferences.getString(
							getActivity().getString(AppResources.StringIds.SORT_FIELD_PREF_KEY), ""));
			sortOrderPreference.setTitle(
					sharedPreferences.getString(
							getActivity().getString(AppResources.StringIds.SORT_ORDER_PREF_KEY), ""));
		}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle("Job Sort Options");
    }

    @Override
    public PreferenceFragment getPreferenceFragment() {
    	return new MyPreferenceFragment();
    }
}
