/*
 * Lists currencies from Currency's static getters, either all of them or only active ones
 * depending on the showCustomOnly toggle. Taps and long presses store the row in the static
 * selectedCurrency. Only active currencies can be opened for editing or offered a delete action;
 * for inactive ones a toast is shown instead. Deletion is a chain of steps: an action dialog
 * offers "Delete", a confirmation is shown, and confirming calls deleteCurrencyAction by name. The
 * list is reloaded on create, on toggle, on resume and after a successful delete.
 */
package com.evdetix.expensemanagercommon.view.lists;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdetix.crash.CrashReporter;
import com.evdetix.crash.ReportedError;
import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.model.Currency;
import com.evdetix.expensemanagercommon.view.ConfirmDialogHelper;

import java.util.ArrayList;

public class ListCurrenciesActivity extends CommonListActivity
{
	/**
	 * Set by the click handlers; read by the action dialog's title, the confirmation text,
	 * deleteCurrencyAction and the add intent.
	 */
	public static Currency selectedCurrency;

	private static final int DIALOG_CURRENCY_ACTIONS = 0;
	private static final int DIALOG_DELETE_CURRENCY = 1;

	private ArrayAdapter<Currency> adapter;
	private ArrayList<Currency> currencies = null;
	/**
	 * False by default, so the first load shows every currency from getCurrencies.
	 */
	private boolean showCustomOnly;
	private ArrayList<ReportedError> errors = new ArrayList<ReportedError>();

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.list_currencies);
		adapter = new CurrencyAdapter();
		setListAdapter(adapter);

		final ListView listView = (ListView) findViewById(android.R.id.list);
		// This runs after the adapter is created, because reloadCurrencies clears and refills it.
		reloadCurrencies();
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// The adapter was filled from currencies in the same order, so the row position
				// indexes that list directly.
				selectedCurrency = currencies.toArray(new Currency[0])[position];

				// Only currencies whose isActive is true open the editor, with the Currency passed
				// as an extra.
				if (selectedCurrency.isActive())
				{
					final Intent actionIntent = new Intent(
							getString(AppResources.StringIds.edit_currency_action));
					actionIntent.putExtra(getString(AppResources.StringIds.currency_extra), selectedCurrency);
					startActivity(actionIntent);
				}
				else
				{
					Toast.makeText(
							view.getContext(),
							"The selected currency is not a custom currency.  Only custom currencies can be edited.",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3)
			{
				selectedCurrency = currencies.toArray(new Currency[0])[position];

				// The same isActive check gates the delete action that the long press offers.
				if (selectedCurrency.isActive())
				{
					showDialog(DIALOG_CURRENCY_ACTIONS);
				}
				else
				{
					Toast.makeText(
							view.getContext(),
							"The selected currency is not a custom currency.  Only custom currencies can be deleted.",
							Toast.LENGTH_LONG).show();
				}

				return true;
			}
		});

		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setTitle("Currencies");
	}

	protected Dialog onCreateDialog(int dialogId)
	{
		Dialog dialog = null;

		switch (dialogId)
		{
			case DIALOG_CURRENCY_ACTIONS:
				// The title comes from the currently selected currency. The builder's click
				// handler removes this dialog so the title is rebuilt next time.
				dialog = createActionDialog();
				break;

			case DIALOG_DELETE_CURRENCY:
				// The confirmation text uses the currency's toString. The string
				// "deleteCurrencyAction" matches the public method name below.
				dialog = ConfirmDialogHelper.createConfirmDialog(this, "Delete "
						+ selectedCurrency + "?", "deleteCurrencyAction");
				break;

			case ERROR_DIALOG:
				dialog = CrashReporter.getInstance().createErrorDialog(this);
				break;

			case DISK_FULL_DIALOG:
				dialog = CrashReporter.getInstance().createDiskFullDialog(this);
				break;
		}

		return dialog;
	}

	private Dialog createActionDialog()
	{
		// There is only one action, so the click handler ignores which.
		final String[] actionItems = { "Delete" };
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(selectedCurrency.getDisplayName());
		builder.setItems(actionItems, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The confirmation is rebuilt for this currency and shown, then the action dialog
				// is removed so its title is rebuilt for the next currency.
				removeDialog(DIALOG_DELETE_CURRENCY);
				showDialog(DIALOG_DELETE_CURRENCY);
				removeDialog(DIALOG_CURRENCY_ACTIONS);
			}
		});

		return builder.create();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(AppResources.MenuRes.currencies_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		final int selectedId = item.getItemId();
		boolean handled = false;

		if (selectedId == AppResources.IdRes.menu_toggle_currencies)
		{
			// Flipping the flag takes effect at once. From false to true, the list reloads from
			// getActiveCurrencies.
			showCustomOnly = !showCustomOnly;
			reloadCurrencies();
			handled = true;
		}
		else if (selectedId == AppResources.IdRes.menu_add)
		{
			final String currencyAction = getString(AppResources.StringIds.add_currency_action);
			final Intent addCurrencyIntent = new Intent(currencyAction);
			addCurrencyIntent.putExtra(getString(AppResources.StringIds.currency_extra), selectedCurrency);
			startActivity(addCurrencyIntent);
			handled = true;
		}
		else if (selectedId == android.R.id.home)
		{
			// Home simply finishes this activity rather than navigating up through the task.
			finish();
			handled = true;
		}
		else
		{
			// Unmatched ids fall to CommonListActivity's shared menu handling.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		reloadCurrencies();
	}

	private void reloadCurrencies()
	{
		adapter.clear();

		if (showCustomOnly)
		{
			currencies = Currency.getActiveCurrencies();
		}
		else
		{
			currencies = Currency.getCurrencies();
		}

		// A null list from Currency leaves the adapter empty rather than failing.
		if (currencies != null)
		{
			for (Currency currency : currencies)
			{
				adapter.add(currency);
			}
		}

		adapter.notifyDataSetChanged();
	}

	public void deleteCurrencyAction()
	{
		try
		{
			// The list is reloaded only after a successful delete. A failure is put in errors and
			// reported.
			selectedCurrency.delete(getApplicationContext());
			reloadCurrencies();
		}
		catch (Exception e)
		{
			// Cleared first, so the report holds only this failure.
			errors.clear();
			errors.add(new ReportedError("Failure occurred while attempting to delete currency.", e));
			CrashReporter.getInstance().reportErrors(this, errors, "Failure occurred while deleting currency.");
		}
	}

	private class CurrencyAdapter extends ArrayAdapter<Currency>
	{
		CurrencyAdapter()
		{
			super(ListCurrenciesActivity.this, AppResources.LayoutRes.currency_row);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			if (row == null)
			{
				final LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(AppResources.LayoutRes.currency_row, parent, false);
			}

			// The row reads from currencies instead of getItem. This matches the adapter because
			// both were filled in the same order.
			final Currency currency = currencies.toArray(new Currency[0])[position];

			final TextView label = (TextView) row.findViewById(AppResources.IdRes.currency_label);
			label.setText(currency.toString());

			final ImageView iconView = (ImageView) row.findViewById(AppResources.IdRes.currency_icon);

			// The icon marks active currencies, the same ones that can be edited or deleted.
			if (currency.isActive())
			{
				iconView.setVisibility(View.VISIBLE);
			}
			else
			{
				iconView.setVisibility(View.GONE);
			}

			return row;
		}
	}
}
