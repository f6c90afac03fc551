/*
 * Fills the currency list preference from the loaded currency list and, when the user picks one,
 * writes that currency's code under a separate preference key and starts an exchange-rate refresh
 * in the background. The entries and entry values are both display names, so codes and values are
 * kept index-aligned to map a chosen name back to its code. If the currency list is not loaded
 * yet, the screen starts a load and closes instead of building the list.
 */
package com.evdetix.expensemanagercommon.view.custom;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.model.Currency;
import com.evdetix.expensemanagercommon.model.ExchangeRate;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CurrencyOptionsActivity extends SimplePreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle("Currency Options");
    }

    @Override
    public PreferenceFragment getPreferenceFragment() {
        return new MyPreferenceFragment();
    }


    /**
     * codes and values are filled in the same loop, so index i in each refers to the same
     * currency; the change listener depends on that alignment.
     */
    public static class MyPreferenceFragment extends SimplePreferenceFragment {
        List<String> codes = new LinkedList<String>();
        List<String> values = new LinkedList<String>();

        @Override
        protected int getPreferenceResource() {
            return AppResources.LayoutIds.currencyOptions;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            ListPreference currencyPref = (ListPreference) findPreference(getString(AppResources.StringIds.currencyPrefKey));

            // With no loaded currencies there is nothing to list, so this starts a load and
            // finishes the hosting activity, leaving the preference unpopulated.
            if (Currency.getCurrencies() == null) {
                Currency.load(getActivity());
                getActivity().finish();
            }
            else {

                ArrayList<Currency> currencies = Currency.getCurrencies();
                Currency current = null;
                String selectedCurrency = currencyPref.getValue();

                for (Currency currency : currencies) {
                    values.add(currency.getDisplayName());
                    codes.add(currency.getCode());
                    // The stored value is compared with each code ignoring case, so "usd" matches
                    // "USD"; with no stored value, current stays null and the selection is left as
                    // it is.
                    if (selectedCurrency != null && selectedCurrency.equalsIgnoreCase(currency.getCode())) {
                        current = currency;
                    }
                }
                currencyPref.setEntryValues(values.toArray(new CharSequence[values.size()]));

                currencyPref.setEntries(values.toArray(new CharSequence[values.size()]));

                if (current != null) {
                    currencyPref.setValue(current.getDisplayName());
                }

                currencyPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String newCurrencyDisplayName = (String) newValue;

                        SharedPreferences.Editor editor = preference.getSharedPreferences().edit();
                        // A display name not found in values gives index -1, and the code falls
                        // back to "USD", so the code preference is always written with some value.
                        int idx = values.indexOf(newCurrencyDisplayName);
                        String newCurrency = "USD";
                        if (idx != -1)
                            newCurrency = codes.get(idx);
                        editor.putString(getString(AppResources.StringIds.currencyCodePrefKey), newCurrency);
                        editor.apply();
                        editor.commit();

                        // Now go and refresh the exchange rates.
                        ExchangeRate.refreshInBackground(getActivity());
                        // Returning true lets the list preference also persist the chosen display
                        // name as its own value.
                        return true;
                    }
                });
            }
        }

    }

}
