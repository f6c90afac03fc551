/*
 * Lists the selected job's time entries, grouped under date or label headers, and lets the user
 * start, stop, edit and delete them. The action bar shows the total charge and total minutes.
 * Starting a clock sets off a chain of prompts: toggleRunning, then promptStopOthers, which may
 * ask to stop the job's other running entries, then promptNewEntry, which may offer to copy the
 * entry. The answers come back through onYes and onNo, keyed by a question id in the dialog
 * bundle. The static nested TimeOptionsDialogFragment cannot reach instance fields, so it shares
 * state through the static fields: selectedEntryId, optionsEntry, dialogItems and instance. A
 * timer started in onResume and cancelled in onPause redraws the list each minute while any entry
 * is running.
 */
package com.evdetix.expensemanagercommon.view.lists;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.evdetix.crash.CrashReporter;
import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.database.TimeDao;
import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.TimeEntry;
import com.evdetix.expensemanagercommon.model.TimeEntryComparator;
import com.evdetix.expensemanagercommon.view.custom.YesNoDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class TimeEntryListFragment extends SortableListFragment implements YesNoDialogFragment.YesNoDialogListener
{
	/**
	 * Request code for both the add and the edit screen; onActivityResult acts only on this code.
	 */
	public static final int REQUEST_EDIT = 1;

	/**
	 * These labels are both shown in the options dialog and compared against the chosen item, so
	 * changing the text changes both.
	 */
	private static final String START_CLOCK_LABEL = "START Running Clock";
	private static final String STOP_CLOCK_LABEL = "STOP Running Clock";
	private static final String DELETE_ENTRY_LABEL = "Delete Entry";
	private static final String EXTRA_DATA_LABEL = "Extra Data";

	/**
	 * Question ids stored in the dialog bundle and read back in onYes and onNo to tell the two
	 * prompts apart.
	 */
	private static final int ACTION_AUTO_CREATE = 0;
	private static final int ACTION_STOP_OTHERS = 1;

	/**
	 * Bundle key under which the prompted TimeEntry travels through the yes/no dialog and back to
	 * the callbacks.
	 */
	private static final String ENTRY_TAG_KEY = "timeEntryTag";
	private static final String OPTIONS_DIALOG_TAG = "timeOptionsDialog";

	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("h:mma");
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, MMM dd yyyy");
	private static final SimpleDateFormat FULL_DATE_TIME_FORMAT = new SimpleDateFormat("EEE, MMM dd - h:mma");

	private static YesNoDialogFragment activeDialog = null;

	/**
	 * Static so the options dialog's click listener can map the clicked index back to the label
	 * that was shown.
	 */
	private static String[] dialogItems;

	private static long selectedEntryId;

	/**
	 * Loaded by TimeOptionsDialogFragment from selectedEntryId and used later by its click handler
	 * and by deleteSelected.
	 */
	private static TimeEntry optionsEntry;
	// Running entry returned from the edit screen, handled on the next resume
	private static TimeEntry pendingResumeEntry;

	private HashMap<String, TimeEntry> entriesByKey = null;

	/**
	 * Set to the most recently constructed fragment, and used by the static dialog class to call
	 * toggleRunning.
	 */
	private static TimeEntryListFragment instance;

	private ArrayAdapter<String> adapter;

	private Timer refreshTimer;
	private ActionBar actionBar;

	public TimeEntryListFragment()
	{
		instance = this;
	}

	@Override
	public SortableListFragment asSortableList()
	{
		return instance;
	}

	@Override
	public CharSequence[] getSortOptions()
	{
		return new CharSequence[] {
			DATE_ASCENDING, DATE_DESCENDING, EXTRA_DATA_LABEL
		};
	}

	@Override
	public void onYes(Bundle bundle)
	{
		int type = bundle.getInt(YesNoDialogFragment.QUESTION_ID_KEY);

		// The bundle holds a serialized copy of the entry, so the changes below are saved through
		// save rather than through objects held in the map.
		TimeEntry entry = (TimeEntry) bundle.getSerializable(ENTRY_TAG_KEY);

		switch (type)
		{
		case ACTION_AUTO_CREATE:
			// Auto-create closes the current entry, saves it, then saves a copy dated now with its
			// timer running, so one clock takes over from the other.
			entry.stop();

			try
			{
				entry.save(getActivity());

				TimeEntry newEntry = entry.newCopy();
				newEntry.setDate(Calendar.getInstance().getTime(), true);
				newEntry.startTimer();

				newEntry.save(getActivity());
			}
			catch (ParseException e)
			{
				Toast.makeText(getActivity(), "Failed to while auto-creating time entry.", Toast.LENGTH_LONG).show();
			}

			break;
		case ACTION_STOP_OTHERS:
			try
			{
				// After stopping the others, the flow goes on to the new-entry prompt, as it does
				// when the user declines in onNo.
				stopOthers(entry);
				promptNewEntry(entry);
			}
			catch (ParseException e)
			{
				Toast.makeText(getActivity(), "Failed to while auto stopping other time entries.", Toast.LENGTH_LONG).show();
			}
			break;
		}

		reloadData();
	}

	@Override
	public void onNo(Bundle bundle)
	{
		int type = bundle.getInt(YesNoDialogFragment.QUESTION_ID_KEY);

		switch (type)
		{
		case ACTION_STOP_OTHERS:
			promptNewEntry((TimeEntry) bundle.getSerializable(ENTRY_TAG_KEY));
			break;
		}

		reloadData();
	}

	private static String formatDateTime(Date date)
	{
		// A time rendered as "3:07PM" becomes "3:07pm".
		return FULL_DATE_TIME_FORMAT.format(date).replace("AM", "am").replace("PM", "pm");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		adapter = new TimeEntryAdapter();
		setListAdapter(adapter);

		actionBar = ((ListJobFragmentsActivity) getActivity()).getActionBar();
	}

	private void loadEntries()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// With no saved preference the list is grouped by label, the same default
		// getDefaultSortOption reports.
		currentSortOption = preferences.getString(getPreferenceName(), EXTRA_DATA_LABEL);

		boolean descending = false;
		int sortType;

		// Both date options use comparator type 0 and differ only in direction. Any other value
		// uses type 1 in ascending order.
		if (DATE_ASCENDING.equals(currentSortOption))
		{
			sortType = 0;
		}
		else if (DATE_DESCENDING.equals(currentSortOption))
		{
			sortType = 0;
			descending = true;
		}
		else
		{
			sortType = 1;
		}

		try
		{
			entriesByKey = TimeDao.getInstance().getTimeMap(ListJobsActivity.selectedJob,
			    new TimeEntryComparator(sortType, descending), getActivity());
		}
		catch (ParseException e)
		{
			// On failure the map keeps its earlier contents, which is null on a first load, and
			// the hosting activity is closed.
			CrashReporter.getInstance().reportException(getActivity(),
			    "Failed to retrieve Time Entries for Job(" + ListJobsActivity.selectedJob.getName() + ") from the database.",
			    e);

			getActivity().finish();
		}
	}

	@Override
	public void onResume()
	{
		// A running entry returned from the add or edit screen gets its stop-others prompt here,
		// and the field is cleared so the prompt is shown once.
		if (pendingResumeEntry != null)
		{
			promptStopOthers(pendingResumeEntry);
			pendingResumeEntry = null;
		}

		// Refresh the list every minute
		refreshTimer = new Timer();
		// TimerTask runs off the UI thread, so the adapter and action bar are touched only inside
		// runOnUiThread. It fires at once and then every 60000 ms.
		refreshTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (hasRunningEntry())
						{
							adapter.notifyDataSetChanged();
							updateTotals();
						}
					}
				});
			}
		}, 0, 60000);

		super.onResume();
	}

	@Override
	public void onPause()
	{
		// Each onResume creates a new Timer, so cancelling here keeps timers from piling up across
		// pause and resume.
		refreshTimer.cancel();
		super.onPause();
	}

	@Override
	protected void reloadData()
	{
		if (ListJobsActivity.selectedJob == null)
		{
			getActivity().finish();
		}
		else
		{
			// Clearing first keeps rows from the last load from being listed twice.
			adapter.clear();

			loadEntries();

			hasRunningEntry();

			// The map is still null when the first load failed.
			if (entriesByKey != null)
			{
				ArrayList<String> itemList = new ArrayList<String>(entriesByKey.keySet());

				for (String key : itemList)
				{
					adapter.add(key);
				}
			}

			adapter.notifyDataSetChanged();
		}

		updateTotals();
	}

	private boolean hasRunningEntry()
	{
		boolean hasRunning = false;

		// Without a map, after a failed first load, nothing is running.
		if (entriesByKey == null)
		{
			return hasRunning;
		}

		// The scan ends at the first stopped entry that follows a running one.
		for (TimeEntry timeEntry : entriesByKey.values())
		{
			// The result is true exactly when any entry is running, since the break happens only
			// after one has been found.
			if (timeEntry.isRunning())
			{
				hasRunning = true;
			}
			else if (hasRunning)
			{
				break;
			}
		}

		return hasRunning;
	}

	@Override
	protected void updateTotals()
	{
		if (userVisible)
		{
			double totalAmount = 0;
			// Durations are summed as int, in minutes, and formatted by
			// TimeEntry.formatDuration.
			int totalDuration = 0;

			if (entriesByKey != null)
			{
				for (TimeEntry timeEntry : entriesByKey.values())
				{
					totalDuration += timeEntry.getMinutes();
					// A null map leaves both totals at zero.
					totalAmount += timeEntry.getCharge();
				}
			}

			if (actionBar != null)
			{
				actionBar.setTitle(Expense.formatAmount(totalAmount));

				actionBar.setSubtitle(TimeEntry.formatDuration(totalDuration));
			}
		}
	}

	@Override
	public void deleteSelected()
	{
		try
		{
			// Deletes the entry last loaded by the options dialog, not one looked up again from
			// selectedEntryId.
			optionsEntry.delete(getActivity());
		}
		catch (ParseException e)
		{
			CrashReporter.getInstance().reportException(getActivity(),
			    "Failed to retrieve job before deleting Time Entry (" + selectedEntryId + ") from the database.", e);
		}

		// The scroll position is saved before the reload and restored after it.
		saveScrollPosition();

		reloadData();

		restoreScrollPosition();
	}

	@Override
	public void onPrimaryAction()
	{
		Intent intent = new Intent(getString(AppResources.StringIds.addTimeEntryAction));
		// Started for a result so that a running entry created here reaches onActivityResult.
		startActivityForResult(intent, REQUEST_EDIT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(AppResources.LayoutRes.fragment_list, container, false);

		ListView lv = (ListView) view.findViewById(android.R.id.list);
		lv.setTextFilterEnabled(true);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Indexing values() by position relies on the adapter having been filled from
				// keySet() of the same unchanged map, in the same order.
				selectedEntryId = entriesByKey.values().toArray(new TimeEntry[0])[position].getId();

				TimeOptionsDialogFragment dialog = new TimeOptionsDialogFragment();
				dialog.show(getFragmentManager(), OPTIONS_DIALOG_TAG);

				return true;
			}
		});

		// The adapter was attached in onCreate, so the rows are filled before the view is
		// returned.
		reloadData();

		return view;
	}

	@Override
	public void onListItemClick(ListView lv, View view, int position, long rowId)
	{
		selectedEntryId = entriesByKey.values().toArray(new TimeEntry[0])[position].getId();

		Intent intent = new Intent(getString(AppResources.StringIds.editTimeEntryAction));
		intent.putExtra(getString(AppResources.StringIds.extra_entry_id), selectedEntryId);
		startActivityForResult(intent, REQUEST_EDIT);
	}

	private void toggleRunning(TimeEntry timeEntry) throws ParseException
	{
		if (timeEntry.isRunning())
		{
			// Stopping reloads at once. Starting defers the reload to promptStopOthers or to the
			// dialog callbacks it leads to.
			timeEntry.stop();

			timeEntry.save(getActivity());

			reloadData();
		}
		else
		{
			timeEntry.startTimer();

			timeEntry.save(getActivity());

			promptStopOthers(timeEntry);
		}
	}

	private void promptNewEntry(TimeEntry entry)
	{
		// The prompt is offered only for an entry that was not just created.
		if (!entry.isNew())
		{
			Bundle bundle = new Bundle();
			bundle.putSerializable(ENTRY_TAG_KEY, entry);

			activeDialog = YesNoDialogFragment.newInstance(getActivity(), "New Time Entry?",
			    "Would you like to create a new Time Entry?", AppResources.StringIds.newEntryPromptYes,
			    AppResources.StringIds.newEntryPromptNo, ACTION_AUTO_CREATE, bundle);

			// The dialog is shown only when promptIfNeeded returns true, and the field is cleared
			// right after in either case.
			if (activeDialog.promptIfNeeded(getActivity()))
			{
				activeDialog.show(getFragmentManager(), "YesNoDialog");
			}

			activeDialog = null;
		}
	}

	private void promptStopOthers(TimeEntry entry)
	{
		// With no other clock running, the flow goes straight on to the new-entry prompt and
		// reloads, because no dialog callback will do it.
		if (hasOtherRunning(entry))
		{
			Bundle bundle = new Bundle();
			bundle.putSerializable(ENTRY_TAG_KEY, entry);

			activeDialog = YesNoDialogFragment.newInstance(getActivity(), "Stop Time Entries?",
			    "Do you want to stop all other time entries that are running within this job?",
			    AppResources.StringIds.stopOthersPromptYes, AppResources.StringIds.stopOthersPromptNo,
			    ACTION_STOP_OTHERS, bundle);

			if (activeDialog.promptIfNeeded(getActivity()))
			{
				activeDialog.show(getFragmentManager(), "YesNoDialog");
			}

			activeDialog = null;
		}
		else
		{
			promptNewEntry(entry);
			reloadData();
		}
	}

	private void stopOthers(TimeEntry entry) throws ParseException
	{
		for (TimeEntry timeEntry : entriesByKey.values())
		{
			if (timeEntry.isRunning() && !timeEntry.getId().equals(entry.getId()))
			{
				// Each other running entry stops at the start time of the given entry. Entries are
				// matched by id with equals because the given entry may be a deserialized copy.
				timeEntry.stopAt(entry.getStartTime());

				timeEntry.save(getActivity());
			}
		}
	}

	private boolean hasOtherRunning(TimeEntry entry)
	{
		boolean hasOtherRun = false;

		for (TimeEntry timeEntry : entriesByKey.values())
		{
			// The given entry itself is skipped by comparing ids, so it counts as "other" only
			// when its id differs.
			if (timeEntry.isRunning() && !timeEntry.getId().equals(entry.getId()))
			{
				hasOtherRun = true;
				break;
			}
		}

		return hasOtherRun;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent extras)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			case REQUEST_EDIT:
				TimeEntry timeEntry = (TimeEntry) extras.getSerializableExtra(getString(AppResources.StringIds.timeEntryExtra));

				if (timeEntry.isRunning())
				{
					// The prompt is not shown here. It is stored for onResume, which runs after
					// this callback.
					pendingResumeEntry = timeEntry;
				}
				break;
			}
		}
	}

	@Override
	public String getPreferenceName()
	{
		return "TimeListSortPref";
	}

	@Override
	protected String getDefaultSortOption()
	{
		return EXTRA_DATA_LABEL;
	}

	private class TimeEntryAdapter extends ArrayAdapter<String>
	{
		TimeEntryAdapter()
		{
			super(getActivity(), AppResources.LayoutRes.timeEntryRow);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(AppResources.LayoutRes.timeEntryRow, parent, false);
			}

			TimeEntry timeEntry = entriesByKey.get(getItem(position));

			RelativeLayout sectionLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes.sectionLayout);

			TextView sectionTxt = (TextView) convertView.findViewById(AppResources.IdRes.sectionTitle);
			TextView totalTxt = (TextView) convertView.findViewById(AppResources.IdRes.sectionTotal);

			// A header row shows the group name and the group's total minutes, and only the first
			// row of each group carries one.
			String sectionTag = sectionHeader(position);

			if (sectionTag != null)
			{
				sectionTxt.setText(sectionTag);
				totalTxt.setText(groupTotal(timeEntry));

				sectionLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				sectionLayout.setVisibility(View.GONE);
			}

			((TextView) convertView.findViewById(AppResources.IdRes.entryTime)).setText(timeLabel(position));
			((TextView) convertView.findViewById(AppResources.IdRes.entryDescription)).setText(timeEntry.getDescription());
			((TextView) convertView.findViewById(AppResources.IdRes.entryTimeRange)).setText(timeEntry.formatTime() + " - " + TimeEntry.timeFormat.format(timeEntry.getEndTime()));
			((TextView) convertView.findViewById(AppResources.IdRes.entryDuration)).setText(timeEntry.getDurationText());

			TextView notesTxt = (TextView) convertView.findViewById(AppResources.IdRes.entryNotes);
			if (timeEntry.getDescription() != null && timeEntry.getDescription().trim().length() > 0)
			{
				notesTxt.setText(timeEntry.getDescription());
			}
			else
			{
				notesTxt.setText(null);
			}

			TextView tagTxt = (TextView) convertView.findViewById(AppResources.IdRes.entryTag);
			if (timeEntry.getTags() != null && timeEntry.getTags().trim().length() > 0)
			{
				tagTxt.setText(timeEntry.getTags());
			}
			else
			{
				tagTxt.setText(null);
			}

			ImageView actionBtn = (ImageView) convertView.findViewById(AppResources.IdRes.clockButton);
			// The clock icon follows the running state and is reset on every bind, because rows
			// are recycled.
			if (timeEntry.isRunning())
			{
				actionBtn.setBackgroundDrawable(getResources().getDrawable(AppResources.DrawableIds.stopClockIcon));
			}
			else
			{
				actionBtn.setBackgroundDrawable(getResources().getDrawable(AppResources.DrawableIds.startClockIcon));
			}

			// The key is stored on the button, and the listener looks the entry up when clicked,
			// so a recycled button acts on the row it now shows.
			actionBtn.setTag(getItem(position));
			actionBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					String cardKey = (String) view.getTag();
					TimeEntry timeEntry = entriesByKey.get(cardKey);

					try
					{
						saveScrollPosition();

						toggleRunning(timeEntry);

						restoreScrollPosition();
					}
					catch (ParseException e)
					{
						Toast.makeText(getActivity(), "Failed stopping or starting time entry.", Toast.LENGTH_LONG).show();
					}
				}
			});

			return convertView;
		}

		private String groupTotal(TimeEntry entry)
		{
			// Under a date sort the total is per day, otherwise it is per subtitle, matching the
			// headers from sectionLabel.
			return isDateSort() ? dayTotal(entry) : labelTotal(entry);
		}

		public String dayTotal(TimeEntry sourceEntry)
		{
			int total = 0;

			for (TimeEntry timeEntry : entriesByKey.values())
			{
				if (isSameDay(sourceEntry.getDate(), timeEntry.getDate()))
				{
					total += timeEntry.getMinutes();
				}
			}

			return TimeEntry.formatDuration(total);
		}

		private boolean isSameDay(Date date, Date compareDate)
		{
			// Compares day of month, month and year in local time, so two entries on the same
			// calendar day at different hours match.
			return date.getDate() == compareDate.getDate() && date.getMonth() == compareDate.getMonth() &&
			    date.getYear() == compareDate.getYear();
		}

		public String labelTotal(TimeEntry sourceEntry)
		{
			int total = 0;

			for (TimeEntry timeEntry : entriesByKey.values())
			{
				// Entries are grouped by label equality, and the first entry's label must be
				// non-null for equals to be called on it.
				if (sourceEntry.getLabel().equals(timeEntry.getLabel()))
				{
					total += timeEntry.getMinutes();
				}
			}

			return TimeEntry.formatDuration(total);
		}

		private String sectionHeader(int position)
		{
			String label = sectionLabel(position);

			// For rows labelled A, A, B, headers are returned for rows 0 and 2 and null for row 1.
			if (position > 0 && label.equals(sectionLabel(position - 1)))
			{
				label = null;
			}

			return label;
		}

		private String sectionLabel(int position)
		{
			TimeEntry entry = entriesByKey.get(getItem(position));

			return isDateSort() ? DATE_FORMAT.format(entry.getDate()) : entry.getLabel();
		}

		private String timeLabel(int position)
		{
			TimeEntry timeEntry = entriesByKey.get(getItem(position));

			// Under a date sort the header already shows the date, so a row shows only its time
			// and label, such as "9:15am Label". Otherwise it shows the full date and time.
			return isDateSort() ? TIME_FORMAT.format(timeEntry.getDate()).replace("AM", "am").replace("PM", "pm") + " " +
			    timeEntry.getLabel() : formatDateTime(timeEntry.getDate());
		}

		private boolean isDateSort()
		{
			return DATE_ASCENDING.equals(getSortOption()) || DATE_DESCENDING.equals(getSortOption());
		}
	}

	public static class TimeOptionsDialogFragment extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			Dialog dialog = null;

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			try
			{
				// The entry is read again by id each time the dialog is built, so the title and
				// the start or stop choice match the stored state.
				optionsEntry = TimeDao.getInstance().getTime(selectedEntryId, ListJobsActivity.selectedJob, getActivity());

				builder.setTitle(
				    formatDateTime(optionsEntry.getDate()) + " - " + optionsEntry.getLabel());

				dialogItems = new String[] {
				    optionsEntry.isRunning() ? STOP_CLOCK_LABEL : START_CLOCK_LABEL, DELETE_ENTRY_LABEL
				};

				builder.setItems(dialogItems, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int item)
					{
						// The dialog is found by tag and dismissed before acting, since the action
						// may open another dialog.
						DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(OPTIONS_DIALOG_TAG);

						if (dialogFragment != null)
						{
							dialogFragment.dismiss();
						}

						String selection = dialogItems[item];

						try
						{
							if (START_CLOCK_LABEL.equals(selection) || STOP_CLOCK_LABEL.equals(selection))
							{
								// Both clock labels go through toggleRunning, which picks start or
								// stop from the entry's current state.
								instance.toggleRunning(optionsEntry);
							}
							else if (DELETE_ENTRY_LABEL.equals(selection))
							{
								String msg = formatDateTime(optionsEntry.getDate()) + "\n" + optionsEntry.getLabel() +
								    "\n" + optionsEntry.getDescription() + "\n\n" +
								    "If you continue, this Time Entry will be deleted.";

								((ListJobFragmentsActivity) getActivity()).promptForDelete(msg);
							}
						}
						catch (ParseException e)
						{
							Toast.makeText(getActivity(), "Failed to handle " + selection + ".", Toast.LENGTH_LONG).show();
						}
					}
				});
				dialog = builder.create();
			}
			catch (ParseException e1)
			{
				// If the read fails, the method returns a null dialog.
				CrashReporter.getInstance().reportException(getActivity(),
				    "Failed to retrieve Time Entry(" + selectedEntryId + ") from the database.", e1);
			}

			return dialog;
		}
	}
}
