/*
 * Shows the selected job's payments as a list and puts their converted total and count in the
 * action bar. On each reload, loadPayments reads the saved sort preference and fetches a map from
 * PaymentDao. reloadData then copies the map's keys into the adapter, and PaymentAdapter looks
 * each key back up in paymentsByKey to draw its row. A tap opens the edit screen for that payment.
 * A long press loads the payment into paymentToDelete and asks the hosting activity to confirm,
 * and deleteSelected later deletes that payment and reloads the list.
 */
package com.evdetix.expensemanagercommon.view.lists;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetix.crash.CrashReporter;
import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.database.PaymentDao;
import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.Payment;
import com.evdetix.expensemanagercommon.model.PaymentComparator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public class PaymentListFragment extends SortableListFragment
{
	private static final String DATE_ASC_SORT_OPTION	= "Date (Ascending)";
	private static final String DATE_DSC_SORT_OPTION	= "Date (Descending)";

	/**
	 * Set by listItemLongClick from a fresh database read and read by deleteSelected, so a delete
	 * acts on the payment last long-pressed.
	 */
	private Payment paymentToDelete;

	private long selectedPaymentId;

	/**
	 * Adapter items are this map's keys, and row positions follow the iteration order of values().
	 * It is null until the first successful load.
	 */
	private HashMap<String, Payment> paymentsByKey = null;

	private ArrayAdapter<String> adapter;
	private ActionBar actionBar;

	@Override
	public SortableListFragment asSortableList()
	{
		return this;
	}

	@Override
	public CharSequence[] getSortOptions()
	{
		return new CharSequence[] {
			DATE_ASC_SORT_OPTION, DATE_DSC_SORT_OPTION
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		adapter = new PaymentAdapter();
		setListAdapter(adapter);

		actionBar = ((ListJobFragmentsActivity) getActivity()).getActionBar();
	}

	private void loadPayments()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The preference is read on every load, so a sort changed elsewhere applies at the next
		// reload. Any stored value other than the ascending label sorts descending, so "Date
		// (Descending)" gives descending = true.
		currentSortOption = preferences.getString(getPreferenceName(), DATE_ASC_SORT_OPTION);

		boolean descending = !DATE_ASC_SORT_OPTION.equals(currentSortOption);

		try
		{
			paymentsByKey = PaymentDao.getInstance().getPaymentMap(ListJobsActivity.selectedJob,
			    new PaymentComparator(descending), getActivity());
		}
		catch (ParseException e)
		{
			// On failure the map keeps its earlier contents, which is null on a first load, and
			// the hosting activity is closed.
			CrashReporter.getInstance().reportException(getActivity(),
			    "Failed to retrieve Payments for Job(" + ListJobsActivity.selectedJob.getName() + ") from the database.",
			    e);

			getActivity().finish();
		}
	}

	@Override
	public void onPrimaryAction()
	{
		startActivity(new Intent(getString(AppResources.StringIds.addPaymentAction)));
	}

	@Override
	protected void reloadData()
	{
		// With no job selected the activity closes, but updateTotals below still runs.
		if (ListJobsActivity.selectedJob == null)
		{
			getActivity().finish();
		}
		else
		{
			// Clearing first keeps rows from the last load from being listed twice.
			adapter.clear();

			loadPayments();

			// The map is still null when the first load failed.
			if (paymentsByKey != null)
			{
				ArrayList<String> itemList = new ArrayList<String>(paymentsByKey.keySet());

				for (String key : itemList)
				{
					adapter.add(key);
				}
			}

			adapter.notifyDataSetChanged();
		}

		updateTotals();
	}

	@Override
	protected void updateTotals()
	{
		// Totals go to the shared action bar only while this page is the one shown to the user.
		if (userVisible)
		{
			double total = 0;

			if (paymentsByKey != null)
			{
				for (Payment payment : paymentsByKey.values())
				{
					total += payment.getConvertedAmount();
				}
			}

			if (actionBar != null)
			{
				actionBar.setTitle(Expense.formatAmount(total));
				// A map of three payments gives the subtitle "3 payment(s)", and a null map gives
				// "No payment(s)".
				actionBar.setSubtitle((paymentsByKey == null ? "No" : paymentsByKey.size()) + " payment(s)");
			}
		}
	}

	@Override
	public void deleteSelected()
	{
		try
		{
			if (paymentToDelete != null)
			{
				paymentToDelete.delete(getActivity());
			}
		}
		catch (ParseException e)
		{
			CrashReporter.getInstance().reportException(getActivity(),
			    "Failed to retrieve job before deleting Payment(" + selectedPaymentId + ") from the database.", e);
		}

		// The reload rebuilds every row, so the scroll position is saved first and put back
		// afterwards to keep the user near the deleted row.
		saveScrollPosition();

		reloadData();

		restoreScrollPosition();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(AppResources.LayoutRes.fragment_list, container, false);

		// The adapter was attached in onCreate, so the list already holds its rows when the view
		// is returned.
		reloadData();

		ListView lv = (ListView) view.findViewById(android.R.id.list);
		lv.setTextFilterEnabled(true);

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long rowId)
			{
				listItemLongClick(position);

				// Returning true consumes the long press, so onListItemClick does not also open
				// the edit screen.
				return true;
			}
		});

		return view;
	}

	@Override
	public void onListItemClick(ListView lv, View view, int position, long rowId)
	{
		// Indexing values() by position works because the adapter was filled from keySet() of the
		// same map, and both iterate in the same order while the map is unchanged.
		selectedPaymentId = paymentsByKey.values().toArray(new Payment[0])[position].getId();

		Intent intent = new Intent(getString(AppResources.StringIds.editPaymentAction));
		intent.putExtra(getString(AppResources.StringIds.extra_entry_id), selectedPaymentId);
		startActivity(intent);
	}

	@Override
	public String getPreferenceName()
	{
		return "PaymentListSortPref";
	}

	@Override
	protected String getDefaultSortOption()
	{
		return DATE_ASC_SORT_OPTION;
	}

	private void listItemLongClick(int position)
	{
		selectedPaymentId = paymentsByKey.values().toArray(new Payment[0])[position].getId();

		try
		{
			// The payment is read again by id for the prompt text, and deletion waits for the
			// confirmation to reach deleteSelected.
			paymentToDelete = PaymentDao.getInstance().getPayment(selectedPaymentId, ListJobsActivity.selectedJob, getActivity());

			String msg = paymentToDelete.formatDate() + "\n" + paymentToDelete.getLabel() + " " +
			    paymentToDelete.getDisplayAmount() + "\n\n" + "If you continue, this Payment entry will be deleted.";

			((ListJobFragmentsActivity) getActivity()).promptForDelete(msg);
		}
		catch (ParseException e)
		{
			CrashReporter.getInstance().reportException(getActivity(),
			    "Failed to retrieve Payment(" + selectedPaymentId + ") from the database.", e);
		}
	}

	private class PaymentAdapter extends ArrayAdapter<String>
	{
		PaymentAdapter()
		{
			super(getActivity(), AppResources.LayoutRes.paymentRow);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;

			// Recycled rows are reused, so every field below is set or hidden on each call and no
			// value is left over from an earlier payment.
			if (row == null)
			{
				LayoutInflater inflater = LayoutInflater.from(getContext());
				row = inflater.inflate(AppResources.LayoutRes.paymentRow, parent, false);
			}

			Payment payment = paymentsByKey.get(getItem(position));

			TextView dateLbl = (TextView) row.findViewById(AppResources.IdRes.paymentDate);

			// The date is shown only on the first row of each date group
			if (isFirstOfGroup(position))
			{
				dateLbl.setText(payment.formatDate());
				dateLbl.setVisibility(View.VISIBLE);
			}
			else
			{
				dateLbl.setVisibility(View.GONE);
			}

			TextView amountTxt = (TextView) row.findViewById(AppResources.IdRes.paymentAmount);
			amountTxt.setText(payment.formatRoundedAmount());

			TextView symboledAmountTxt = (TextView) row.findViewById(AppResources.IdRes.paymentSymbolAmount);
			// The amount with its currency symbol is shown only when the payment is not in the
			// default currency.
			if (payment.isDefaultCurrency())
			{
				symboledAmountTxt.setVisibility(View.GONE);
			}
			else
			{
				symboledAmountTxt.setText(payment.getSymbolizedAmount());
				symboledAmountTxt.setVisibility(View.VISIBLE);
			}

			TextView labelTxt = (TextView) row.findViewById(AppResources.IdRes.paymentLabel);
			labelTxt.setText(payment.getLabel());

			TextView description = (TextView) row.findViewById(AppResources.IdRes.paymentDescription);
			description.setText(payment.getDescription());

			return row;
		}

		private boolean isFirstOfGroup(int position)
		{
			// Row 0 always shows its date. For rows dated D1, D1, D2 the label shows on rows 0 and
			// 2.
			return position <= 0 || !paymentsByKey.get(getItem(position)).getDate()
			    .equals(paymentsByKey.get(getItem(position - 1)).getDate());
		}
	}
}
