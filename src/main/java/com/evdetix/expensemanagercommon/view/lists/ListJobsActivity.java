/*
 * Builds the job list shown at launch. onCreate runs the one-time set-up (licensing, exchange
 * rates, the stored app title, job states, the EULA) and installs a dropdown of tallies as the
 * action bar navigation. Every resume calls refreshList, which reloads the filtered and sorted
 * jobs into the jobs field, rebuilds the tallies and settles selectedTally. showJobs then copies
 * the jobs matching selectedTally into the list adapter. Picking a tally only calls showJobs, with
 * no database read. A click loads the job into selectedJob before opening the job screen, and a
 * long press asks whether to delete it.
 */
package com.evdetix.expensemanagercommon.view.lists;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetix.crash.CrashReporter;
import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.EulaDialog;
import com.evdetix.expensemanagercommon.database.JobDao;
import com.evdetix.expensemanagercommon.f.AddonIds;
import com.evdetix.expensemanagercommon.licensing.LicenseManager;
import com.evdetix.expensemanagercommon.model.ExchangeRate;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.JobComparator;
import com.evdetix.expensemanagercommon.model.Tally;
import com.evdetix.expensemanagercommon.view.AboutActivity;
import com.evdetix.expensemanagercommon.view.HelpOptionsActivity;
import com.evdetix.expensemanagercommon.reports.ReportActivity;
import com.evdetix.expensemanagercommon.view.JobFilterActivity;
import com.evdetix.expensemanagercommon.view.backuprestore.PickDialogs;
import com.evdetix.expensemanagercommon.view.custom.CurrencyOptionsActivity;
import com.evdetix.expensemanagercommon.view.custom.CustomPreferenceActivity;
import com.evdetix.expensemanagercommon.view.custom.SummaryAdapter;
import com.evdetix.trial.TrialManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The launcher: lists the jobs in the order of the job sort options and filtered by the job filter
 * options. The action bar offers the tally of each job state, which selects the jobs shown.
 */
public class ListJobsActivity extends CommonListActivity implements EulaDialog.AcceptListener,
		ActionBar.OnNavigationListener
{
	/**
	 * The job chosen in the list, loaded with its entries; the job screen and the editors read it.
	 */
	public static Job selectedJob;

	/**
	 * Holds the dropdown entries, one for each tally name that refreshList keeps.
	 */
	SummaryAdapter summaryAdapter;
	/**
	 * Every job that passed the filter on the last refresh, before the tally selection narrows it.
	 */
	private ArrayList<Job> jobs = new ArrayList<Job>();
	/**
	 * A tally name, either the all-jobs string or a Job.Status name. It is null until the first
	 * navigation pick or refresh.
	 */
	private String selectedTally;
	private ArrayAdapter<Job> adapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LicenseManager.getInstance().setup(this, getString(AppResources.StringIds.product_code));
		ExchangeRate.initialize(this, getString(AppResources.StringIds.currencyCodePrefKey));
		// Stores the app's name under the key AboutActivity defines.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(AboutActivity.APP_TITLE, getString(AppResources.StringIds.app_name)).commit();
		// This runs in onCreate, before the first refreshList in onResume, so the first listing
		// and its tallies see the updated states.
		JobDao.getInstance().updateJobStates(this);

		// The EULA shows until it is accepted, so only the first start adds the sample job.
		try
		{
			// Because of the short-circuit, the jobs are read only when showEula returns true. The
			// sample goes in only when there are no jobs at all, not just none that pass the
			// filter.
			if (EulaDialog.showEula(this) && JobDao.getInstance().getAllJobs(this).isEmpty())
			{
				JobDao.getInstance().insertJob(Job.createSampleJob(this), this);
			}
		}
		catch (ParseException e)
		{
			CrashReporter.getInstance().reportException(this, "Failed to create the sample job.", e);
		}

		// The adapter uses the action bar's themed context, so the dropdown rows match the bar.
		// The title is hidden so the dropdown takes its place.
		summaryAdapter = new SummaryAdapter(getActionBar().getThemedContext());
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getActionBar().setListNavigationCallbacks(summaryAdapter, this);

		adapter = new JobAdapter();
		setListAdapter(adapter);
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				confirmDelete(adapter.getItem(position));
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every return to this screen, so edits, deletions and filter or sort changes made
		// in other screens show up.
		refreshList();
	}

	@Override
	public void onAccepted()
	{
		// Once the EULA is accepted, the trial status is shown for the store address of the
		// all-features unlock package.
		TrialManager.getInstance(AddonIds.resolveAddonId(this)).showTrialStatus(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(AppResources.MenuRes.jobs_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		if (item.getItemId() == AppResources.IdRes.menu_job_filter)
		{
			startActivity(new Intent(this, JobFilterActivity.class));
			return true;
		}
		if (item.getItemId() == AppResources.IdRes.menu_help)
		{
			startActivity(new Intent(this, HelpOptionsActivity.class));
			return true;
		}
		if (item.getItemId() == AppResources.IdRes.menu_about)
		{
			startActivity(new Intent(this, AboutActivity.class));
			return true;
		}
		if (item.getItemId() == AppResources.IdRes.menu_reports)
		{
			startActivity(new Intent(this, ReportActivity.class));
			return true;
		}
		if (item.getItemId() == AppResources.IdRes.menu_backup || item.getItemId() == AppResources.IdRes.menu_restore)
		{
			// Backup and restore share one pick dialog; the flag is true for backup and false for
			// restore.
			PickDialogs.createPickDialog(this, item.getItemId() == AppResources.IdRes.menu_backup).show();
			return true;
		}
		// The chained conditional maps four menu ids to their screens. Any other id gives null and
		// falls through to the superclass.
		final Class<?> screen = item.getItemId() == AppResources.IdRes.menu_clients ? ListClientsActivity.class
				: item.getItemId() == AppResources.IdRes.menu_currencies ? ListCurrenciesActivity.class
				: item.getItemId() == AppResources.IdRes.menu_currency_options ? CurrencyOptionsActivity.class
				: item.getItemId() == AppResources.IdRes.menu_settings ? CustomPreferenceActivity.class : null;
		if (screen != null)
		{
			startActivity(new Intent(this, screen));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		try
		{
			// The job is read again with its entries rather than taken from the row, and it is set
			// before the job screen starts because that screen reads selectedJob.
			selectedJob = JobDao.getInstance().getJob(adapter.getItem(position).getId(), true, this);
			startActivity(new Intent(this, ListJobFragmentsActivity.class));
		}
		catch (ParseException e)
		{
			CrashReporter.getInstance().reportException(this, "Failed to retrieve the selected job.", e);
		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId)
	{
		// Changing the tally only filters the jobs already loaded; the next resume reloads them.
		selectedTally = summaryAdapter.getItem(itemPosition);
		showJobs();
		return true;
	}

	/**
	 * Reloads the jobs the filter lets through, sorted, and tallies them: all of them first, then
	 * each job state that has jobs.
	 */
	private void refreshList()
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final String client = getString(AppResources.StringIds.sort_field_client);
		final String startDate = getString(AppResources.StringIds.sort_field_start_date);
		// Ascending is true when the stored sort order equals the ascending string, and also when
		// none is stored.
		final boolean ascending = getString(AppResources.StringIds.sort_order_ascending).equals(
				prefs.getString(getString(AppResources.StringIds.SORT_ORDER_PREF_KEY),
						getString(AppResources.StringIds.sort_order_ascending)));
		// The stored sort field (client when none is stored) and its order come first, then start
		// date in the same order. The remaining arguments pass the sort field names from the
		// resources.
		final JobComparator comparator = new JobComparator(
				prefs.getString(getString(AppResources.StringIds.SORT_FIELD_PREF_KEY), client), ascending,
				startDate, ascending, client, getString(AppResources.StringIds.sort_field_status),
				getString(AppResources.StringIds.sort_field_due_date), startDate,
				getString(AppResources.StringIds.sort_field_end_date));
		// This is null when no filter has been stored, and then every job passes at the check
		// below.
		final Set<String> states = prefs.getStringSet(getString(AppResources.StringIds.JOB_FILTER_PREF_KEY), null);

		// Insertion order becomes the dropdown order: the all-jobs entry first, then each
		// Job.Status in enum order.
		final LinkedHashMap<String, Tally> tallies = new LinkedHashMap<String, Tally>();
		final String all = getString(AppResources.StringIds.all_jobs);
		tallies.put(all, new Tally(all));
		for (Job.Status status : Job.Status.values())
		{
			tallies.put(status.name(), new Tally(status.name()));
		}
		jobs.clear();
		try
		{
			for (Job job : JobDao.getInstance().getJobs(comparator, this))
			{
				if (states == null || states.contains(job.getStatus().name()))
				{
					jobs.add(job);
					// Each kept job counts in two tallies, all and its own state. For example, two
					// jobs in one state with charges 10 and 5 give that state a count of 2 and a
					// total of 15, and all gets the same when no other jobs pass.
					for (Tally tally : new Tally[] { tallies.get(all), tallies.get(job.getStatus().name()) })
					{
						tally.increment();
						tally.add(job.getTotalCharges());
					}
				}
			}
		}
		catch (ParseException e)
		{
			CrashReporter.getInstance().reportException(this, "Failed to retrieve jobs from the database.", e);
		}

		final ArrayList<String> keys = new ArrayList<String>();
		for (Tally tally : tallies.values())
		{
			// The all-jobs tally always stays, even with no jobs. A state tally stays only when
			// its count text is not "0".
			if (tally.getName().equals(all) || !tally.getCountText().equals("0"))
			{
				keys.add(tally.getName());
			}
		}
		// This also covers the first refresh, when selectedTally is still null, and a state whose
		// last job was filtered out or deleted. Either way the selection falls back to all.
		if (!keys.contains(selectedTally))
		{
			selectedTally = all;
		}
		summaryAdapter.updateItems(tallies, keys);
		// selectedTally is in keys at this point, so indexOf never returns -1 here.
		getActionBar().setSelectedNavigationItem(keys.indexOf(selectedTally));
		showJobs();
	}

	private void showJobs()
	{
		adapter.clear();
		for (Job job : jobs)
		{
			// A null selection shows every job, as all does, in case showJobs runs before any
			// tally is chosen.
			if (selectedTally == null || selectedTally.equals(getString(AppResources.StringIds.all_jobs))
					|| selectedTally.equals(job.getStatus().name()))
			{
				adapter.add(job);
			}
		}
	}

	/**
	 * Deletes the job with all its entries (Job.save is the cascade delete) once the user agrees.
	 */
	private void confirmDelete(final Job job)
	{
		new AlertDialog.Builder(this).setTitle("Delete Job")
				.setMessage("Delete the job '" + job.getName() + "' and all of its entries?")
				.setNegativeButton("No", null)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							// The job is loaded with its entries before save, so the delete covers
							// the entries as well as the job.
							JobDao.getInstance().getJob(job.getId(), true, ListJobsActivity.this)
									.save(ListJobsActivity.this);
						}
						catch (ParseException e)
						{
							CrashReporter.getInstance().reportException(ListJobsActivity.this,
									"Failed to delete Job(" + job.getName() + ").", e);
						}
						// The list refreshes whether or not the delete succeeded, so it always
						// shows what is stored.
						refreshList();
					}
				}).show();
	}

	private class JobAdapter extends ArrayAdapter<Job>
	{
		JobAdapter()
		{
			// simple_list_item_2 gives two text lines. The superclass fills text1 from the item,
			// and getView then overwrites both lines.
			super(ListJobsActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final View row = super.getView(position, convertView, parent);
			final Job job = getItem(position);
			((TextView) row.findViewById(android.R.id.text1)).setText(job.getName());
			((TextView) row.findViewById(android.R.id.text2)).setText(job.getClient().getName() + " - "
					+ job.getStatus() + " - " + job.getFormattedTotalCharges());
			return row;
		}
	}
}
