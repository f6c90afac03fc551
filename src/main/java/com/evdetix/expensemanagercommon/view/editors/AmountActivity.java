package com.evdetix.expensemanagercommon.view.editors;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.evdetix.expensemanagercommon.AppResources.MenuRes;
import com.evdetix.expensemanagercommon.model.Currency;
import com.evdetix.expensemanagercommon.model.ExchangeRate;

/**
 * Base of the editors whose entry is an amount in a currency. It owns the currency code, the
 * exchange rate from the base currency (currencyRate) and the currency dialog (id 50). A new entry
 * starts in the base currency at rate 1.
 */
public abstract class AmountActivity extends SaveCancelActivity {

	protected Button currencyButton;

	protected String currencyCode;

	/** The exchange rate of currencyCode, not the typed amount. */
	protected double currencyRate;

	protected abstract void save();

	protected abstract void cancel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Currency names are loaded once and then reused; the picker sets the button text from
		// them.
		if (Currency.getCodeToName() == null) {
			Currency.load(this);
		}
		currencyCode = ExchangeRate.getBaseCurrency();
		currencyRate = ExchangeRate.getRateValue(currencyCode);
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
		// showDialog builds the dialog once through onCreateDialog and shows the same one on later
		// calls.
		showDialog(50);
	}

	/**
	 * Picking a currency sets its code, the button's symbol and its rate from the base currency. A
	 * rate not known yet (not positive) is fetched and stored.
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
						currencyRate = ExchangeRate.getRateValue(currencyCode);
						currencyButton.setText(Currency.getCodeToName().get(currencyCode));
						// A rate of zero or less means it is not known yet. The fetch runs off the
						// main thread, and currencyRate keeps that value until the answer comes.
						if (currencyRate <= 0) {
							new FetchRateTask().execute(currencyCode);
						}
					}
				});
		return builder.create();
	}

	private class FetchRateTask extends AsyncTask<String, Void, ExchangeRate.ConversionResult> {
		/**
		 * The requested code, kept so the answer can be matched against the currency picked by the
		 * time it arrives.
		 */
		private String code;

		@Override
		protected ExchangeRate.ConversionResult doInBackground(String... codes) {
			code = codes[0];
			return ExchangeRate.fetchConversionFromBase(code);
		}

		@Override
		protected void onPostExecute(ExchangeRate.ConversionResult result) {
			if (result.isSuccess()) {
				ExchangeRate.updateRate(code, result.getRate(), AmountActivity.this);
				// The user may have picked another currency while the fetch ran. Every fetched
				// rate is stored, but only the currency still picked takes it as currencyRate.
				if (code.equals(currencyCode)) {
					currencyRate = result.getRate();
				}
			} else {
				Toast.makeText(AmountActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}
}
