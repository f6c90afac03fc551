/*
 * Opens the settings screen under a "Settings" action bar title, hosting a preference fragment
 * built from the settings preference resource.
 */
package com.evdetix.expensemanagercommon.view.custom;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.evdetix.expensemanagercommon.AppResources;

public class CustomPreferenceActivity extends SimplePreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle("Settings");
    }

    @Override
    public PreferenceFragment getPreferenceFragment(){
        return new MyPreferenceFragment();
    }


    /**
     * Supplies only the resource id; the base fragment loads it during onCreate.
     */
    public static class MyPreferenceFragment extends SimplePreferenceFragment {
        @Override
        protected int getPreferenceResource() {
            return AppResources.LayoutIds.settings;
        }
    }
}
