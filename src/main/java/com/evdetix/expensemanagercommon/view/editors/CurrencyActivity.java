/*
 * Shows a currency form and turns it into a new Currency that is saved when the user picks save.
 * onCreate reads the currency from the edit action and fills the fields. onSaveSelected reads them
 * back, checks them and saves. Cancel, like a successful save, just finishes the activity.
 */
package com.evdetix.expensemanagercommon.view.editors;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.evdetix.crash.CrashReporter;
import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppResources.LayoutRes;
import com.evdetix.expensemanagercommon.AppResources.MenuRes;
import com.evdetix.expensemanagercommon.AppResources.StringIds;
import com.evdetix.expensemanagercommon.model.Currency;

/**
 * Provides an activity for the user to add a custom currency, or edit the one the edit action
 * carries: its code, symbol and description. The code is the currency's key, so it is fixed once
 * the currency exists.
 */
public class CurrencyActivity extends SaveCancelActivity {

	private Currency currency;

	private EditText codeEditText;
	private EditText symbolEditText;
	private EditText descriptionEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_currency);

		codeEditText = (EditText)findViewById(IdRes.currency_code_field);
		symbolEditText = (EditText)findViewById(IdRes.currency_symbol_field);
		descriptionEditText = (EditText)findViewById(IdRes.currency_description_field);

		// Any action other than the edit action leaves currency null, so the screen stays in add
		// mode with empty fields and the duplicate check at save applies.
		if (getIntent().getAction().equals(getString(StringIds.edit_currency_action))) {
			currency = (Currency)getIntent().getSerializableExtra(getString(StringIds.currency_extra));
		}

		if (currency != null) {
			codeEditText.setText(currency.getCode());
			// With the field disabled, save reads back the existing code, and the duplicate check
			// below is skipped because currency is not null.
			codeEditText.setEnabled(false);
			symbolEditText.setText(currency.getName());
			descriptionEditText.setText(currency.getCountry());
		}
		getActionBar().setTitle(currency != null ? "Edit Currency" : "Add Currency");
	}

	/**
	 * Saves the custom currency; Currency.save reloads the currency list.
	 */
	@Override
	protected void onSaveSelected() {
		// Typing " eur " gives the code "EUR"; the symbol and description are only trimmed.
		String code = codeEditText.getText().toString().trim().toUpperCase();
		String symbol = symbolEditText.getText().toString().trim();
		String description = descriptionEditText.getText().toString().trim();
		if (code.length() == 0 || symbol.length() == 0) {
			Toast.makeText(this, "Each currency must have a code and a symbol.", Toast.LENGTH_LONG).show();
		} else if (currency == null && Currency.containsCode(code)) {
			Toast.makeText(this, "A currency with the code " + code + " already exists.", Toast.LENGTH_LONG).show();
		} else {
			try {
				new Currency(code, symbol, description, true).save(this);
				finish();
			} catch (Exception e) {
				// On failure the report is sent and finish is not reached, so the form stays open
				// with the user's input.
				CrashReporter.getInstance().reportException(this, "Failed to save Currency(" + code + ").", e);
			}
		}
	}

	@Override
	protected void onCancelSelected() {
		finish();
	}

	@Override
	protected int getMenuResource() {
		return MenuRes.save_cancel;
	}
}
