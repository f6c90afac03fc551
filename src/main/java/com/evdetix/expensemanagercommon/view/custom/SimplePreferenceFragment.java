/*
 * Base preference fragment that, during onCreate, loads the preference XML resource whose id each
 * subclass returns from getPreferenceResource.
 */
package com.evdetix.expensemanagercommon.view.custom;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public abstract class SimplePreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(getPreferenceResource());
    }

    protected abstract int getPreferenceResource();
}
