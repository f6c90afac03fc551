package com.evdetix.expensemanagercommon.view.editors;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evdetix.crash.CrashReporter;
import com.evdetix.crash.DialogIds;
import com.evdetix.trial.TrialManager;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.TimeEntry;
import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.database.TimeDao;
import com.evdetix.expensemanagercommon.f.AddonIds;
import com.evdetix.expensemanagercommon.view.ConfirmDialogHelper;
import com.evdetix.expensemanagercommon.view.custom.YesNoDialogFragment;
import com.evdetix.expensemanagercommon.view.lists.ListJobsActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * This class provides an editor interface for modifying a TimeEntry instance.
 */
public class TimeEntryActivity extends JobPrimaryEditorActivity implements YesNoDialogFragment.YesNoDialogListener {
	/** The interface id for a start time chooser. */
	private static final int REQUEST_START_TIME = 0;

	/** The interface id for a end time chooser. */
	private static final int REQUEST_END_TIME = 1;

	/** The interface id for an extra item chooser. */
	private static final int REQUEST_EXTRA = 2;

	/** The interface id for a tag chooser. */
	private static final int REQUEST_TAGS = 3;

	/** Bundle key used for serializing the "recalc" flag. */
	private static final String RECALC_KEY = "recalc";

	/** Bundle key used for serialization date/times. */
	private static final String DATE_TIME_KEY = "dateTimeString";

	/** Identifier for the end time yes/no prompt. */
	private static final int CHOICE_END_TIME = 0;

	/** Identifier for the start time yes/no prompt. */
	private static final int CHOICE_START_TIME = 1;

	/** Identifier for the discard dialog. */
	private static final int DIALOG_DISCARD = 1;

	/** The start time display format. */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, MMM dd - h:mma");

	/** True if a new TimeEntry instance is being created. */
	private boolean newEntry;

	/** True if the hours and minutes text watchers should be active. */
	private boolean textWatchersActive;

	/** Button used to choose the currently selected time entry extra. */
	private Button extraButton;

	/** Button used to choose the start time. */
	private Button startTimeButton;

	/** Button used to start the end time editor. */
	private ImageButton stopButton;

	/** Editable text field for the hours of the duration. */
	private EditText hoursField;

	/** Editable text field for the minutes of the duration. */
	private EditText minutesField;

	/** Editable text field for the amount. */
	private EditText amountField;

	/** Editable field for notes */
	private EditText notesField;
	
	/** Editable field for tags */
	private EditText tagsField;

	/** The original TimeEntry instance from the database. */
	private TimeEntry originalEntry;

	/** The current TimeEntry instance. */
	private TimeEntry timeEntry;

	/** The category label of the current time entry. */
	private String jobLabel;

	/** A toggleable button used to set/unset the running time. */
	private ToggleButton runningToggle;

	/** The pending dialog, shown once fragments resume. */
	private YesNoDialogFragment pendingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish early if no job is set
		if (ListJobsActivity.selectedJob == null) {
			finish();
		} else {
			setContentView(AppResources.LayoutRes.time_entry_editor);

			startTimeButton = (Button) findViewById(AppResources.IdRes.start_time_button);
			startTimeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View src) {
					Intent i = new Intent(getString(AppResources.StringIds.action_date_time_picker));
					i.putExtra(getString(AppResources.StringIds.key_date_time), timeEntry.getDate());
					startActivityForResult(i, REQUEST_START_TIME);
				}
			});

			stopButton = (ImageButton) findViewById(AppResources.IdRes.stop_button);
			stopButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					// if running, stop the time entry, then open the end time
					// editor
					if (timeEntry.isRunning()) {
						// prompt to stop a running time entry so the end time
						// can be edited
						AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
						builder.setTitle("Continue?")
								.setMessage(
										"End Time cannot be modified while a time entry is currently running.\n\nWould you like to stop the time entry and continue?")
								.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Continue", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// The entry is stopped before the picker opens, so
										// openEndTimeEditor passes key_running as false.
										timeEntry.stop();
										runningToggle.setChecked(false);
										openEndTimeEditor();
									}
								}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						openEndTimeEditor();
					}
				}
			});

			hoursField = (EditText) findViewById(AppResources.IdRes.start_date_field);
			hoursField.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					applyDurationFields(s, minutesField.getText());
				}
			});

			minutesField = (EditText) findViewById(AppResources.IdRes.end_date_field);
			minutesField.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					applyDurationFields(hoursField.getText(), s);
				}
			});

			amountField = (EditText) findViewById(AppResources.IdRes.amount_field);
			tagsField = (EditText) findViewById(AppResources.IdRes.tags_field);
			notesField = (EditText) findViewById(AppResources.IdRes.notes_field);
			extraButton = (Button) findViewById(AppResources.IdRes.extra_button);
			
			TrialManager.getInstance(AddonIds.resolveAddonId(this)).showTrialStatus(this);

			// extract the job label from the selected job
			jobLabel = ListJobsActivity.selectedJob.getClient().getName();

			// update the job label text view
			TextView label = (TextView) findViewById(AppResources.IdRes.job_label);
			label.setText(jobLabel + ": ");

			// initialize a new or existing TimeEntry instance
			newEntry = getIntent().getAction().equals(getString(AppResources.StringIds.action_new_time_entry));
			// For a new entry originalEntry stays null, which makes onCancelSelected always ask
			// before discarding.
			if (newEntry) {
				// The default start comes from Job.getSyncedDate, which applyStartTime updates
				// with each chosen start time.
				timeEntry = TimeEntry.createEntry(ListJobsActivity.selectedJob, Job.getSyncedDate(this));
			} else {
				long id = getIntent().getLongExtra(getString(AppResources.StringIds.key_time_entry_id), -1);

				try {
					timeEntry = TimeDao.getInstance().getTime(id, ListJobsActivity.selectedJob, this);

					// This is done before the copy, so the changes made here do not count as the
					// user's edits.
					timeEntry.stopIfRunning();

					// The copy is taken after stopIfRunning, so onCancelSelected compares against
					// the values as shown when the editor opens.
					originalEntry = timeEntry.copy();
				} catch (ParseException e) {
					CrashReporter.getInstance().reportException(this, "Failed to retrieve Time Entry(" + id + ") from the database.", e);
					finish();
					return;
				}

				notesField.setText(timeEntry.getDescription());
				extraButton.setText(timeEntry.getLabel());
				tagsField.setText(timeEntry.getTags());
			}

			// initialize ui with the time entry values
			startTimeButton.setText(formatStartTime(timeEntry.getDate()));
			refreshTimeFields();
			amountField.setText(timeEntry.formatRate());

			// initialize the toggleable "running" button
			runningToggle = (ToggleButton) findViewById(AppResources.IdRes.running_toggle);
			// The listener is registered before setChecked, so the setChecked call below also runs
			// onRunningToggled and calls startTimer() or stop() to match the loaded running state.
			runningToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					onRunningToggled();
				}
			});
			runningToggle.setChecked(timeEntry.isRunning());

			updateTitle();
		}
	}

	private void openEndTimeEditor() {
		Intent i = new Intent(getString(AppResources.StringIds.action_date_time_picker));
		i.putExtra(getString(AppResources.StringIds.key_date_time), timeEntry.getEndTime());
		i.putExtra(getString(AppResources.StringIds.key_running), timeEntry.isRunning());
		startActivityForResult(i, REQUEST_END_TIME);
	}

	private String formatStartTime(Date startTime) {
		// The format gives "AM" and "PM", which are lowercased for display. For example, "Mon, Jan
		// 05 - 3:07PM" becomes "Mon, Jan 05 - 3:07pm".
		return DATE_FORMAT.format(startTime).replace("AM", "am").replace("PM", "pm");
	}

	/**
	 * Applies the values of the editable duration text fields to the current
	 * TimeEntry instance.
	 * 
	 * @param hours
	 *            the hours of the duration
	 * @param minutes
	 *            the minutes of the duration
	 */
	private void applyDurationFields(Editable hours, Editable minutes) {
		// textWatchersActive is false until refreshTimeFields first runs. Edits made before then,
		// or while it refills the fields, are ignored.
		if (timeEntry != null && textWatchersActive) {
			timeEntry.setDuration(hours.toString(), minutes.toString());
		}
	}

	private void updateTitle() {
		if (this.timeEntry.isRunning()) {
			getActionBar().setTitle("Running");
		} else {
			getActionBar().setTitle("");
		}
	}

	/**
	 * Toggles the running state of the current TimeEntry instance.
	 */
	protected void onRunningToggled() {
		if (this.runningToggle.isChecked()) {
			this.timeEntry.startTimer();
		} else {
			this.timeEntry.stop();
		}

		updateTitle();
	}

	@Override
	public void onSaveInstanceState(Bundle icicle) {
		// The whole entry is serialized, so unsaved edits survive recreation of the activity.
		icicle.putSerializable(getString(AppResources.StringIds.key_time_entry_state), this.timeEntry);

		super.onSaveInstanceState(icicle);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The restored entry replaces the one built in onCreate. Button texts are not kept with
		// view state, so they are set again from it.
		this.timeEntry = (TimeEntry) savedInstanceState.getSerializable(getString(AppResources.StringIds.key_time_entry_state));

		// update fields that were set-up outside of the bundled instance state
		this.startTimeButton.setText(formatStartTime(timeEntry.getDate()));
		this.extraButton.setText(this.timeEntry.getLabel());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DialogIds.ERROR_DIALOG:
			dialog = CrashReporter.getInstance().createErrorDialog(this);
			break;
		case DialogIds.DISK_FULL_DIALOG:
			dialog = CrashReporter.getInstance().createDiskFullDialog(this);
			break;
		case DIALOG_DISCARD:
			// This names the cancelAction method below, which closes the editor when the user
			// confirms the discard.
			dialog = ConfirmDialogHelper.createConfirmDialog(this, null, "cancelAction");
			break;
		}

		return dialog;
	}

	/**
	 * Closes the current activity.
	 */
	public void cancelAction() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			try {
				switch (requestCode) {
				case REQUEST_END_TIME:
					Date end = (Date) data.getSerializableExtra(getString(AppResources.StringIds.key_date_time));

					// A missing recalculate flag counts as true, which also refreshes the duration
					// fields.
					boolean recalc = data.getBooleanExtra(getString(AppResources.StringIds.key_recalculate), true);

					// An end earlier than the start is clamped to the start time rather than
					// rejected.
					if (end.before(timeEntry.getDate())) {
						applyEndTime(timeEntry.getDate(), recalc);
						Toast.makeText(this, "End Time cannot be before Start Time; so, End Time will be set to Start Time.", Toast.LENGTH_LONG).show();
					} else if (isInFuture(end)) {
						showFutureConfirm(end, recalc, CHOICE_END_TIME);
					} else {
						applyEndTime(end, recalc);
					}
					break;
				case REQUEST_START_TIME:
					Date start = (Date) data.getSerializableExtra(getString(AppResources.StringIds.key_date_time));

					boolean recalcFields = data.getBooleanExtra(getString(AppResources.StringIds.key_recalculate), true);

					// The start has no check against the end here, only the future check.
					if (isInFuture(start)) {
						showFutureConfirm(start, recalcFields, CHOICE_START_TIME);
					} else {
						applyStartTime(start, recalcFields);
					}
					break;
				case REQUEST_EXTRA:
					String extra = data.getStringExtra(getString(AppResources.StringIds.key_selected_item));

					this.timeEntry.setLabel(extra);

					this.extraButton.setText(extra);
					break;
				case REQUEST_TAGS:
					if (resultCode == RESULT_OK) {
						
						ArrayList<String> selectedTags = data.getStringArrayListExtra(getString(AppResources.StringIds.key_selected_item));
						
						// The list's toString is stripped of its brackets. For example, [a, b]
						// becomes "a, b", the same comma form that getTagList splits.
						String tags =  selectedTags.toString().replace("[", "").replace("]", "");

						this.timeEntry.setTags(tags);

						this.tagsField.setText(tags);
					}
					break;
				}
			} catch (ParseException e) {
				String message = "Failed to update ";

				switch (requestCode) {
				case REQUEST_END_TIME:
					message += "End Time.";
					break;
				case REQUEST_START_TIME:
					message += "Start Time.";
					break;
				}

				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private ArrayList<String> getTagList()
	{
		String listString = this.tagsField.getText().toString();
		
		ArrayList<String> tagList = new ArrayList<String>();
		
		// Commas split the text and the whitespace around them is dropped, so "a , b" gives [a,
		// b]. An empty field gives a list with one empty string.
		tagList.addAll(Arrays.asList(listString.split("\\s*,\\s*")));
				
		return tagList;
	}

	private void showFutureConfirm(Date dateTime, boolean recalc, int choiceId) {

		Bundle args = new Bundle();

		args.putSerializable(DATE_TIME_KEY, dateTime);
		args.putBoolean(RECALC_KEY, recalc);

		// choiceId comes back as QUESTION_ID_KEY in onYes and onNo, so it decides whether the
		// start or the end is applied.
		pendingDialog = YesNoDialogFragment.newInstance(this, "Future?", "Time entered is in the future.  Continue?", AppResources.StringIds.positive_button_label, AppResources.StringIds.negative_button_label, choiceId, args);

		// If promptIfNeeded returns true the dialog is kept, and onResumeFragments shows it once
		// fragments resume. Otherwise there is nothing pending.
		if (!pendingDialog.promptIfNeeded(this)) {
			pendingDialog = null;
		}
	}

	private boolean isInFuture(Date dateTime) {
		boolean inTheFuture = false;

		Calendar cal = Calendar.getInstance();

		// Only times strictly after the current moment count as future, so a time equal to now is
		// applied directly.
		if (dateTime.after(cal.getTime())) {
			inTheFuture = true;
		}

		return inTheFuture;
	}

	/**
	 * Refreshes the start and end time field text based on the active time
	 * entry.
	 */
	private void refreshTimeFields() {
		// refresh the time editors
		textWatchersActive = false;

		hoursField.setText(timeEntry.getHoursText());
		minutesField.setText(timeEntry.getMinutesText());

		textWatchersActive = true;
	}

	@Override
	protected void save() {
		String extra = timeEntry.getLabel();

		// An entry cannot be saved without a non-blank extra value. The toast names the job's
		// category label.
		if (extra == null || extra.trim().equals("")) {
			// throw up an error
			Toast.makeText(getApplicationContext(), "Time entries must have an associated " + jobLabel + " value.  Please select an item, and try again.", Toast.LENGTH_LONG).show();
		} else {
			String sAmount = this.amountField.getText().toString().trim();

			String notes = this.notesField.getText().toString().trim();
			String tags = this.tagsField.getText().toString().trim();

			double amount = 0;

			try {
				if (sAmount.length() > 0) {
					// A comma decimal separator is accepted. For example, "3,5" is read as 3.5. An
					// empty field saves 0.
					sAmount = sAmount.replace(',', '.');

					amount = Double.valueOf(sAmount).doubleValue();
				}

				// updates the values of the editor based on the ui
				this.timeEntry.setDetails(extra, amount, notes, tags);

				// updates the database
				this.timeEntry.save(this);

				Toast.makeText(this, "Successful Save!", Toast.LENGTH_LONG).show();

				// return the time entry to the caller
				Intent i = new Intent();
				// The saved entry is returned to the caller in the result intent.
				i.putExtra(getString(AppResources.StringIds.key_time_entry), this.timeEntry);

				setResult(RESULT_OK, i);

				finish();
			} catch (ParseException | NumberFormatException e) {
				// A parse failure, or a malformed amount such as a lone ".", is reported and the
				// editor stays open.
				CrashReporter.getInstance().reportException(this, "Unable to save Time Entry.", e);
			}
		}
	}

	@Override
	protected void onCancelSelected() {
		boolean changesExist = false;

		if (originalEntry == null) {
			// a new entry was created but not saved
			changesExist = true;
		} else {
			// The amount is parsed the same way as in save, so the same text compares equal.
			String sAmount = this.amountField.getText().toString().trim();

			sAmount = sAmount.replace(',', '.');

			double amount = 0;

			if (sAmount.length() > 0) {
				try {
					amount = Double.valueOf(sAmount).doubleValue();
				} catch (NumberFormatException e) {
					// A malformed amount, such as a lone ".", is a change that save would refuse.
					changesExist = true;
				}
			}

			// UI values are written into the entry before the comparison, so pending edits to
			// amount, extra, notes and tags are detected.
			timeEntry.setRate(amount);
			timeEntry.setLabel(extraButton.getText().toString());
			timeEntry.setDescription(notesField.getText().toString());
			timeEntry.setTags(tagsField.getText().toString());

			if (!timeEntry.equals(originalEntry)) {
				changesExist = true;
			}
		}

		if (changesExist) {
			// display the discard changes dialog
			showDialog(DIALOG_DISCARD);
		} else {
			finish();
		}
	}

	/**
	 * Launches the Manage menu (for managing the selected item category).
	 * 
	 * @param source
	 *            the event source
	 */
	public void manageExtraStuff(View source) {
		Intent i = new Intent(getString(AppResources.StringIds.action_manage_items));

		i.putExtra(getString(AppResources.StringIds.key_item_category), this.timeEntry.getJob().getClient());
		i.putExtra("itemNameKey", this.timeEntry.getJob().getClient().getName());

		startActivityForResult(i, REQUEST_EXTRA);
	}
	
	public void pickTags(View source)
	{
		//open tag list to pick tags
		Intent i = new Intent(getString(AppResources.StringIds.action_pick_tags));
		
		i.putExtra("tagGroupPrefKey", "Time");
    	i.putExtra("clientNameKey", ListJobsActivity.selectedJob.getClient().getName());
    	i.putExtra("multiSelectModeKey", true);
    	// The current field text is passed so that existing tags show as already selected.
    	i.putExtra("preSelectedListKey", getTagList());
    	i.putExtra("itemNameKey", "Tag");
    	    	
    	startActivityForResult(i, REQUEST_TAGS);
	}

	@Override
	public void onYes(Bundle requestData) {
		int id = requestData.getInt(YesNoDialogFragment.QUESTION_ID_KEY);

		Date date = (Date) requestData.getSerializable(DATE_TIME_KEY);

		boolean recalc = requestData.getBoolean(RECALC_KEY);

		try {
			switch (id) {
			case CHOICE_END_TIME:
				applyEndTime(date, recalc);
				break;
			case CHOICE_START_TIME:
				applyStartTime(date, recalc);
				break;
			}
		} catch (ParseException e) {
			Toast.makeText(this, "Failure occured while changing time.", Toast.LENGTH_LONG).show();
		}
	}

	private void applyStartTime(Date date, boolean recalc) throws ParseException {
		timeEntry.setDate(date, recalc);

		startTimeButton.setText(formatStartTime(timeEntry.getDate()));

		// The duration fields are refreshed only when the picker asked for recalculation.
		if (recalc) {
			refreshTimeFields();
		}

		// The chosen start time is saved as the sync date, which becomes the default start of the
		// next new entry.
		Job.saveSyncDate(timeEntry.getDate(), this);
	}

	private void applyEndTime(Date date, boolean recalc) throws ParseException {
		timeEntry.setEndDate(date, recalc);

		if (recalc) {
			refreshTimeFields();
		}
	}

	@Override
	public void onNo(Bundle requestData) {
		int id = requestData.getInt(YesNoDialogFragment.QUESTION_ID_KEY);

		switch (id) {
		case CHOICE_END_TIME:
			// A declined end time leaves the entry unchanged with a message. A declined start time
			// changes nothing silently.
			Toast.makeText(this, "Time was not changed since it is in the future.", Toast.LENGTH_LONG).show();
			break;
		case CHOICE_START_TIME:
			break;
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();

		if (pendingDialog != null) {
			// The dialog is cleared after showing so it is not shown again on the next resume.
			pendingDialog.show(getSupportFragmentManager(), "YesNoDialog");
			pendingDialog = null;
		}
	}

}
