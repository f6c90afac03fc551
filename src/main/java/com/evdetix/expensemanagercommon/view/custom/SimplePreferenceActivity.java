package com.evdetix.expensemanagercommon.view.custom;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Base of the preference screens: shows the fragment the subclass returns as the whole content.
 */
public abstract class SimplePreferenceActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replace rather than add: after a restart the restored fragment in the content view is
        // swapped for a new one instead of stacked under it.
        getFragmentManager().beginTransaction().replace(android.R.id.content, getPreferenceFragment()).commit();
    }

    public abstract PreferenceFragment getPreferenceFragment();
}
