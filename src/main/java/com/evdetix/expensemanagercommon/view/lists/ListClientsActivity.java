/*
 * Lists clients loaded from ClientDao as a map with string keys, one row per key, and handles open
 * and delete actions on them. A tap stores the client in the static selectedClient and opens it by
 * intent action, with its id as an extra. A long press re-reads the client from ClientDao and
 * shows a confirmation built from its jobs. Confirming runs DeleteClientTask: the work runs off
 * the UI thread and failures are collected in errors. Then a toast or an error report is shown,
 * and the list is refreshed. The list also reloads on every resume.
 */
package com.evdetix.expensemanagercommon.view.lists;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NavUtils;

import com.evdetix.crash.CrashReporter;
import com.evdetix.crash.ReportedError;
import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.database.ClientDao;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Project;
import com.evdetix.expensemanagercommon.view.ConfirmDialogHelper;
import com.evdetix.trial.FeatureFlags;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

@TargetApi(3)
public class ListClientsActivity extends CommonListActivity
{
	/**
	 * Set by both click handlers; buildDeleteMessage and deleteSelectedClient read it, so it must
	 * be set before the delete dialog is shown.
	 */
	public static Project selectedClient;

	private static final int DIALOG_DELETE_CLIENT = 0;

	private ArrayAdapter<String> adapter;
	/**
	 * Null until loadClients succeeds; the adapter only holds keys, and getView and the click
	 * handlers look up the Project for a row through this map.
	 */
	private HashMap<String, Project> clients = null;
	private long selectedClientId;
	/**
	 * Filled on the background thread by deleteSelectedClient and read on the UI thread in
	 * showResult, after onPreExecute has cleared it.
	 */
	private ArrayList<ReportedError> errors = new ArrayList<ReportedError>();

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.list_clients);
		adapter = new ClientAdapter();
		// The adapter must exist before refreshList runs, because refreshList begins by clearing
		// it.
		refreshList();
		setListAdapter(adapter);

		final ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// The adapter was filled from keySet order, and a HashMap iterates its keys and
				// values in the same order. Position i therefore maps to values()[i]. For example,
				// with keys [A, B], position 1 gives B's Project.
				selectedClient = clients.values().toArray(new Project[0])[position];
				selectedClientId = selectedClient.getId();
				final Intent actionIntent = new Intent(getString(AppResources.StringIds.open_client_action));
				actionIntent.putExtra(getString(AppResources.StringIds.client_id_extra), selectedClientId);
				startActivity(actionIntent);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
					long arg3)
			{
				// Only the id is taken from the cached map; the client is then read again from
				// ClientDao before the dialog is built.
				selectedClientId = clients.values().toArray(new Project[0])[position].getId();

				try
				{
					selectedClient = ClientDao.getInstance().find(selectedClientId, true,
							ListClientsActivity.this);
				}
				catch (ParseException e)
				{
					CrashReporter.getInstance().reportException(ListClientsActivity.this,
							"Problems retrieving necessary information for client options.", e);

					// On a ParseException the failure is reported and no dialog is shown, but true
					// is still returned so the long press is consumed.
					return true;
				}

				// showDialog caches the dialog by id. Both confirm actions call removeDialog, so
				// the next long press builds a new message for its client.
				showDialog(DIALOG_DELETE_CLIENT);
				return true;
			}
		});

		// The Up arrow this enables arrives as android.R.id.home and is handled in
		// onOptionsItemSelected.
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(AppResources.MenuRes.clients_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		final int selectedId = item.getItemId();
		boolean handled = false;

		if (selectedId == AppResources.IdRes.menu_add)
		{
			final String clientAction = getString(AppResources.StringIds.add_client_action);
			final Intent addClientIntent = new Intent(clientAction);
			startActivity(addClientIntent);
			handled = true;
		}
		else if (selectedId == android.R.id.home)
		{
			NavUtils.navigateUpFromSameTask(this);
			handled = true;
		}
		else
		{
			// Shared items such as the upgrade and action entries are handled by
			// CommonListActivity.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private void loadClients()
	{
		try
		{
			clients = ClientDao.getInstance().getClientsById(this);
		}
		catch (RuntimeException e)
		{
			CrashReporter.getInstance().reportException(this,
					"Failed to retrieve clients from the database.", e);

			// After a failure the activity finishes and clients keeps its previous value, which is
			// null on the first load.
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int dialogId)
	{
		Dialog dialog = null;

		switch (dialogId)
		{
			case DIALOG_DELETE_CLIENT:
				// The two strings match the names of the public methods deleteClientAction and
				// cancelDeleteClientAction below, so renaming those methods means changing these
				// strings too.
				dialog = ConfirmDialogHelper.createConfirmDialogWithAction(this,
						buildDeleteMessage(), "deleteClientAction", "cancelDeleteClientAction");

				break;

			// Ids 97 and 98 route to the CrashReporter error and disk-full dialogs.
			case ERROR_DIALOG:
				dialog = CrashReporter.getInstance().createErrorDialog(this);
				break;

			case DISK_FULL_DIALOG:
				dialog = CrashReporter.getInstance().createDiskFullDialog(this);
				break;
		}

		return dialog;
	}

	private String buildDeleteMessage()
	{
		String message;

		// For a client named North with jobs Setup and Support, the message lists "-Setup" and
		// "-Support" on their own lines, followed by the warning. With a null or empty job list,
		// only the one-line form is used.
		if (selectedClient.getItems() != null && !selectedClient.getItems().isEmpty())
		{
			message = "Client, '" + selectedClient.getName()
					+ "' is associated with the following Job(s):\n";

			for (final Job job : selectedClient.getItems())
			{
				message = message + "-" + job.getName() + "\n";
			}

			message = message
					+ "\nIf you continue this client and ALL the associated jobs and "
					+ "related data will be deleted.";
		}
		else
		{
			message = "If you continue, Client, '" + selectedClient.getName() + "' will be deleted.";
		}

		return message;
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		this.refreshList();
	}

	private void refreshList()
	{
		// The adapter is cleared first, then refilled in the map's key order, which is the order
		// the click handlers rely on when they index values().
		adapter.clear();
		loadClients();

		if (clients != null)
		{
			final ArrayList<String> clientKeys = new ArrayList<String>(clients.keySet());

			for (String clientKey : clientKeys)
			{
				adapter.add(clientKey);
			}
		}

		adapter.notifyDataSetChanged();
	}

	private void deleteSelectedClient()
	{
		try
		{
			selectedClient.saveAll(getApplicationContext());
		}
		catch (Exception e)
		{
			// Exceptions are not rethrown from the background thread; they are collected here for
			// showResult to report on the UI thread.
			errors.add(new ReportedError("Failure occurred while attempting to delete client.", e));
		}
	}

	public void deleteClientAction()
	{
		// doInBackground never reads the string argument.
		new DeleteClientTask().execute("Delete Client");
		// Removing the dialog, rather than just dismissing it, drops the cached instance so its
		// message is rebuilt next time.
		removeDialog(DIALOG_DELETE_CLIENT);
	}

	public void cancelDeleteClientAction()
	{
		removeDialog(DIALOG_DELETE_CLIENT);
	}

	private class ClientAdapter extends ArrayAdapter<String>
	{
		ClientAdapter()
		{
			super(ListClientsActivity.this, AppResources.LayoutRes.client_row);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			if (row == null)
			{
				final LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(AppResources.LayoutRes.client_row, parent, false);
			}

			// Each row holds a key, and the Project shown in the row is looked up from clients by
			// that key.
			final Project client = clients.get(getItem(position));
			final TextView clientName = (TextView) row.findViewById(AppResources.IdRes.client_name);
			clientName.setText(client.getName());

			final TextView feature2RateLabel = (TextView) row
					.findViewById(AppResources.IdRes.client_rate_label);
			final TextView feature2RatePrefix = (TextView) row.findViewById(AppResources.IdRes.client_rate_prefix);
			final TextView feature2RateIncrementLabel = (TextView) row
					.findViewById(AppResources.IdRes.client_rate_increment);

			// The rate label, prefix and increment are filled only when feature two is unlocked;
			// otherwise all three are removed from the layout with GONE.
			if (FeatureFlags.isFeatureTwoUnlocked(ListClientsActivity.this))
			{
				feature2RateLabel.setText(client.getRateLabel());
				feature2RatePrefix.setText(client.getPrefix());
				feature2RateIncrementLabel.setText(client.getIncrementLabel());
			}
			else
			{
				feature2RateLabel.setVisibility(View.GONE);
				feature2RatePrefix.setVisibility(View.GONE);
				feature2RateIncrementLabel.setVisibility(View.GONE);
			}

			return row;
		}
	}

	protected class DeleteClientTask extends AsyncTask<String, Void, Void>
	{
		protected final ProgressDialog progressDialog;

		protected DeleteClientTask()
		{
			super();
			// Built in the constructor, which runs on the UI thread where execute is called.
			progressDialog = new ProgressDialog(ListClientsActivity.this);
		}

		protected void onPreExecute()
		{
			// Clearing errors here means the result shown reflects only this deletion.
			errors.clear();
			progressDialog.setTitle("In progress");
			progressDialog.setMessage("Please Wait...");
			progressDialog.setIndeterminate(true);
			// The dialog can't be cancelled by the user, so it stays up until showResult dismisses
			// it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params)
		{
			deleteSelectedClient();
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused)
		{
			showResult(unused);
		}

		protected void showResult(Void result)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			if (errors.isEmpty())
			{
				Toast.makeText(ListClientsActivity.this, "Client successfully deleted.",
						Toast.LENGTH_LONG).show();
			}
			else
			{
				CrashReporter.getInstance().reportErrors(ListClientsActivity.this, errors,
						"Failure occurred while deleting client.");
			}

			// The list reloads whether or not the delete succeeded.
			refreshList();
		}
	}
}
