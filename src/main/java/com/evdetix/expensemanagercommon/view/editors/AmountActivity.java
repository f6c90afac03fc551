package com.evdetix.expensemanagercommon.view.editors;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.evdetix.expensemanagercommon.AppResources.MenuRes;
import com.evdetix.expensemanagercommon.model.Currency;
import com.evdetix.expensemanagercommon.model.ExchangeRate;

/**
 * Base of the editors whose entry is an amount in a currency. It owns the currency code, the
 * exchange rate from the base currency (amount) and the currency dialog (id 50). A new entry
 * starts in the base currency at rate 1.
 */
public abstract class AmountActivity extends SaveCancelActivity {

	protected Button currencyButton;

	protected String currencyCode;

	/** The exchange rate of currencyCode, not the typed amount. */
	protected double amount;

	protected abstract void save();

	protected abstract void cancel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Currency.getCodeToName() == null) {
			Currency.load(this);
		}
		currencyCode = ExchangeRate.getBaseCurrency();
		amount = ExchangeRate.getRateValue(currencyCode);
	}

	@Override
	protected int getMenuResource() {
		return MenuRes.save_cancel;
	}

	@Override
	protected void onSaveSelected() {
		save();
	}

	@Override
	protected void onCancelSelected() {
		cancel();
	}

	public void pickCurrency(View view) {
		showDialog(50);
	}

	/**
	 * Picking a currency sets its code, its rate from the base currency and the button's symbol.
	 */
	protected Dialog buildCurrencyDialog() {
		final Currency[] currencies = ExchangeRate.getCurrencyArray();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Currency");
		builder.setAdapter(new ArrayAdapter<Currency>(this, android.R.layout.simple_list_item_1, currencies),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						currencyCode = currencies[which].getCode();
						amount = ExchangeRate.getRateValue(currencyCode);
						currencyButton.setText(Currency.getCodeToName().get(currencyCode));
					}
				});
		return builder.create();
	}
}
