package com.evdetix.expensemanagercommon.view.editors;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evdetix.crash.CrashReporter;
import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppResources.LayoutRes;
import com.evdetix.expensemanagercommon.AppResources.MenuRes;
import com.evdetix.expensemanagercommon.AppResources.StringIds;
import com.evdetix.expensemanagercommon.database.ClientDao;
import com.evdetix.expensemanagercommon.database.JobDao;
import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Project;
import com.evdetix.expensemanagercommon.view.custom.TitledDatePickerDialog;
import com.evdetix.expensemanagercommon.view.lists.ListJobsActivity;
import com.evdetix.trial.FeatureFlags;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Provides an activity for the user to manage the details about a Job.
 */
public class JobActivity extends SaveCancelActivity {

	private static final int DATE_DIALOG_ID = 0;
	private Job job;
	
	private EditText nameEditText;
	private EditText descriptionEditText;
	private EditText rateEditText;
	private Spinner clientSpinner;
    private CheckBox billableCheckBox;
	private Button dateButton;
	private Spinner typeSpinner;
	private DatePickerDialog.OnDateSetListener dateSetListener;
	private SimpleCursorAdapter clientAdapter;
    /**
     * This is static so the Yes button of the duplicate-name dialog can still reach the job after
     * the dialog is built, and a later dialog overwrites it.
     */
    private static Job pendingJob;
	
	/**
	 * Initializes the activity by obtaining pointers to the various widgets and listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(LayoutRes.activity_job);
		
		// get pointers to input fields and other resources
		billableCheckBox = (CheckBox)findViewById(IdRes.job_billable);
		dateButton = (Button)findViewById(IdRes.job_date);
		clientSpinner = (Spinner)findViewById(IdRes.job_client);
		nameEditText = (EditText)findViewById(IdRes.job_name);
		descriptionEditText = (EditText)findViewById(IdRes.job_description);
		typeSpinner = (Spinner)findViewById(IdRes.job_status);
		rateEditText = (EditText)findViewById(IdRes.job_rate);
		
		// determine if upgrades have been installed to unlock features
		if (!FeatureFlags.isFeatureThreeUnlocked(this)) {
		    // The rate and billable inputs sit in this layout, so without the unlock they stay
		    // hidden, and a new job still saves the default rate and an unchecked box.
		    LinearLayout featuresLayout = (LinearLayout)findViewById(IdRes.job_features_layout);
		    featuresLayout.setVisibility(View.GONE);
		}

		// set up the type spinner
		Job.Status[] types = Job.Status.values();
		// The spinner lists the statuses in enum declaration order, so position 0 is the first
		// declared status and is the default for a new job.
		ArrayAdapter<Job.Status> adapter = new ArrayAdapter<Job.Status>(this, android.R.layout.simple_spinner_item, types);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);
    
		// set up the client spinner 
		Cursor cursor = ClientDao.getInstance().queryAll(this);
		// The activity closes and requeries this cursor with its lifecycle, so the spinner adapter
		// keeps working after a pause.
		startManagingCursor(cursor);
		// The adapter reads the NAME column, and save() reads _id from the selected row, so the
		// client query must return both columns.
		String[] from = new String[] {"NAME"};
		int[] to = new int[] { android.R.id.text1 };
		clientAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cursor, from, to);
		clientAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		clientSpinner.setAdapter(clientAdapter);
		
		// set onClick listener for the date button
		dateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});
		
	    // set the date on the button if the date is set in the DatePickerDialog
		dateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, like GregorianCalendar's month, so it is passed
				// through unchanged; for example, 2 means March.
				GregorianCalendar thatDay = new GregorianCalendar(year, monthOfYear, dayOfMonth);
				// The button text is the only place the chosen date is held, and save() and
				// onCreateDialog parse it back with the same format.
				dateButton.setText(Expense.dateFormat.format(thatDay.getTime()));
			}
		};
		
		// determine if this is a new job or if we are editing an existing job
		if (getIntent().getAction().equals(getString(StringIds.action_edit_job))) {
	    
			// get the Job we are editing
			job = ListJobsActivity.selectedJob;
	    
	     	// after retrieving the job, set the title to display the job name
			getActionBar().setTitle("Edit " + job.getName());

		    // populate the text fields with the appropriate values
		    nameEditText.setText(job.getName());
		    descriptionEditText.setText(job.getPurpose());
		    // Rates are written with a dot here, and save() turns commas into dots, so values
		    // typed either way parse.
		    rateEditText.setText(String.valueOf(job.getRate()));
	        billableCheckBox.setChecked(job.isReimbursable());
		    dateButton.setText(job.getDateString());
			// A job's client is reached through getClient(), and the loop below matches it
			// against the spinner rows by name, ignoring case.
			String clientName = job.getClient().getName();
	    
			// set spinner to the appropriate Client type
			for (int i=0; i < clientSpinner.getCount(); i++) {
				Cursor clientCursor = (Cursor)clientSpinner.getItemAtPosition(i);
				// The column index comes from the adapter's cursor, and that works because every
				// row shares that cursor's columns.
				String retrievedClientName = clientCursor.getString(cursor.getColumnIndex("NAME"));
				
				// set the spinner to the Category of the Job
				if (clientName.equalsIgnoreCase(retrievedClientName)) {
	    			// If no name matches, the spinner keeps position 0, and saving then reassigns
	    			// the job to that first client.
	    			clientSpinner.setSelection(i);
					break;
				}
			}
		
			// set spinner to the appropriate text based on the status of the job
	    	for (int i=0; i < typeSpinner.getCount(); i++) {
	    		Job.Status type = (Job.Status)typeSpinner.getItemAtPosition(i);
	    		if (job.getStatus().equals(type)) {
	    			typeSpinner.setSelection(i);
	    			break;
				}
	    	}
		} else {
			
			// if this is a new job, then initialize attributes that are non-null
			getActionBar().setTitle("Add Job");
			
			// set the mileage rate
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			// The mileage-rate preference is stored as a string, and "0.555" is used only when it
			// has never been set.
			String rate = sharedPreferences.getString(getString(StringIds.pref_key_mileage_rate), "0.555");
			rateEditText.setText(rate);
			
			// initialize some of the attributes of the Job
			billableCheckBox.setChecked(false);
			typeSpinner.setSelection(0);
			
			// set the job to null
			job = null;
		}
	}
  
	/**
	 * Creates a DatePickerDialog with the date in the date button.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		Calendar cal = null;
		
		switch (id) {
	
			case DATE_DIALOG_ID:
				// initialize the calendar that will be used to display the current date
				try {
					// The date button may be empty or hold text that does not parse, and then the
					// dialog opens on today's date.
					Date dateButtonDate = Expense.dateFormat.parse(dateButton.getText().toString());
					cal = Calendar.getInstance();
                    cal.setTime(dateButtonDate);
				} catch (ParseException pe) {
					// initialize the calendar using the current date
					cal = Calendar.getInstance();
				}
		   
                // create the DatePickerDialog
                result = new TitledDatePickerDialog(this, dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                break;

            default:
                result = super.onCreateDialog(id);
		}
		return result;
	}
    
    /**
     * Validates and saves the values that were input by the user.
     */
    private void save() {

    	
    	try {
			// Get current values that the user may have set
	    	String fName = nameEditText.getText().toString().trim();
	    	// A blank or whitespace-only name is refused here, before any other field is read.
	    	if (fName.length() > 0) {
				// this Name is valid; continue to validate the other fields
		    	String fDescription = descriptionEditText.getText().toString().trim();
		    	String fRate = rateEditText.getText().toString().trim();
		    	double rate = 0;
		    	if (fRate.length() > 0) {
		    		// A rate that is not a number throws NumberFormatException, and the outer
		    		// catch reports it and closes the editor without saving.
		    		rate = Double.valueOf(fRate.replace(',', '.'));
		    	}
		    
				Cursor clientCursor = (Cursor)clientSpinner.getSelectedItem();
		    	// _id is the row id of the selected client in the cursor that feeds the spinner.
		    	long clientId = clientCursor.getLong(clientCursor.getColumnIndex("_id"));
		    	// If the lookup below throws, the job is saved with this default project rather
		    	// than being aborted.
		    	Project client = Project.createDefault();
		    	try {
	                client = ClientDao.getInstance().find(clientId, false, this);
		    	} catch (Exception e) {
		    	    CrashReporter.getInstance().reportException(this,
		    	            "Failed to retrieve related client(" + clientId + ") during Job saving.", e);
		    	}
		    	
		    	boolean fReimbursable = billableCheckBox.isChecked();
				Job.Status status = (Job.Status)this.typeSpinner.getSelectedItem();
		    
				String fDate = dateButton.getText().toString().trim();
				Date date = null;
				if (fDate.length() > 0) {
					// An empty date leaves date null, and the Job is saved without one.
					date = Expense.dateFormat.parse(fDate);
				}
		    
				// at this point, everything should be ready to save
				if (job == null) {
		    		
					// this is a new job
					try {
						// create the job
						Job newJob = new Job(fName, fDescription, client, rate, fReimbursable, status, date);
						
						// check for a duplicate job name
						if (JobDao.getInstance().jobNameExists(fName, this)) {

                            // give the user the opportunity to bail out
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                            // The dialog is skipped only after the user ticked "remember"; the
                            // allowed flag then decides insert or refuse.
                            if (prefs.getBoolean(getString(StringIds.pref_key_duplicate_job_name_remembered), false)) {
                                
                                // the user's remembered choice decides whether duplicates are allowed
                                if (prefs.getBoolean(getString(StringIds.pref_key_duplicate_job_name_allowed), false)) {
                                    JobDao.getInstance().insertJob(newJob, this);
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            "A job by that name already exists.  Please change the job name and save again.",
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                
                                // if the user didn't remember a choice, then ask
                                buildDuplicateNameDialog(newJob).show();
                            }
                        } else {
			    			
			    			// save the new job
                            JobDao.getInstance().insertJob(newJob, this);
			    	    	finish();
			    		}
					} catch (ParseException e) {
						CrashReporter.getInstance().reportException(this,
						        "Failed to save Job(" + fName + ") to the database.", e);
					} catch (SQLiteConstraintException e) {
                        // This catches a uniqueness conflict raised by the database when the
                        // insert runs, even after the name check above passed.
                        Toast.makeText(getApplicationContext(),
                                "A job by that name already exists.  Please change the job name and save again.",
                                Toast.LENGTH_LONG).show();
                    }
				} else {
		    	
					// this is an existing job
					job.setName(fName);
					job.setPurpose(fDescription);
					job.setClient(client);
					job.setRate(rate);
					job.setReimbursable(fReimbursable);
					job.setStatus(status);
					job.setDate(date);

					// update the row in the database
					JobDao.getInstance().updateJobRow(job, this);
		    	
					// update the entries related to the row in the database
					try {
						// invoke the update of entries in the database
						JobDao.getInstance().updateJob(job, this);
						
						// Provide user feedback
						Toast.makeText(getApplicationContext(), "Successful Save.", Toast.LENGTH_LONG).show();
						finish();
					} catch (Exception e) {
					    CrashReporter.getInstance().reportException(this,
                                "Failed to save Job(" + fName + ") to the database.", e);
					}
				}
	    	} else {
	    		// provide feedback to the user
	    		Toast.makeText(getApplicationContext(),
	    		        "Each job must have a name.  Please create a job name and save again.",
	    		        Toast.LENGTH_LONG).show();
	    	}

    	} catch (Exception e) {
    	    CrashReporter.getInstance().reportException(this,
                    "Failed attempting to save a Job to the database.\n" + job, e);
    	    // Any unexpected failure closes the editor after reporting, so unsaved input is lost.
    	    finish();
    	}
    }

    /**
     * This dialog contains logic to help alert the user to the possibility of duplicate job name entries.
     *  
     * @param aJob - the job object to save to the database
     * @return the dialog to be displayed on the screen
     */
    private Dialog buildDuplicateNameDialog(Job aJob) {
        
        // store the pending job for later insertion
        pendingJob = aJob;
        final Context context = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = this.getLayoutInflater();
        final View duplicateNameAlertView = inflater.inflate(LayoutRes.dialog_duplicate_name, null);
        final CheckBox disableCheckBox = (CheckBox)duplicateNameAlertView.findViewById(IdRes.dialog_remember_choice);
        
        // indent the checkbox by 10dp
        final float scale = context.getResources().getDisplayMetrics().density;
        // This converts 10dp to pixels and rounds to the nearest pixel; at density 1.5 that is
        // (int)(15 + 0.5) = 15.
        int value = (int) ((10 * scale) + 0.5f);
        int left = disableCheckBox.getPaddingLeft();
        int top = disableCheckBox.getPaddingTop();
        int right = disableCheckBox.getPaddingRight();
        int bottom = disableCheckBox.getPaddingBottom();
        disableCheckBox.setPadding(left + value, top, right, bottom);
        
        TextView titleView = (TextView)duplicateNameAlertView.findViewById(IdRes.dialog_title);
        titleView.setText("Duplicate Job Name");
        
        TextView bodyView = (TextView)duplicateNameAlertView.findViewById(IdRes.dialog_message);
        bodyView.setText("This job name matches an existing job name.  Do you want to continue to use a duplicate job name?");
        // The dialog cannot be cancelled, so the user must answer Yes or No, and each answer may
        // be remembered.
        builder.setView(duplicateNameAlertView).setCancelable(false)
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int id) {

                // save the user's choice about remembering their decision
                rememberDuplicateChoice(dialog, true);
                
                // save the new job
                try {
                    // The pending job is inserted without checking for duplicates again, because
                    // the user has just agreed to one.
                    JobDao.getInstance().insertJob(pendingJob, context);
                    finish();
                } catch (ParseException e) {
                    CrashReporter.getInstance().reportException(JobActivity.this,
                            "Failed to save Job to the database.", e);
                }
            }})
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int id) {

                // save the user's choice about remembering their decision
                rememberDuplicateChoice(dialog, false);
                
                Toast.makeText(getApplicationContext(),
                        "Please change the job name and save again.",
                        Toast.LENGTH_LONG).show();
            }});
        
        return builder.create();
    }
    
    /**
     * Saves the state of the dialog should the user choose to remember their decision in the future.
     * 
     * @param dialog - the current dialog being displayed
     * @param duplicateValue - the value said duplicates should be saved in the future
     */
    private void rememberDuplicateChoice(DialogInterface dialog, boolean duplicateValue) {
        
        // save the user's choice about remembering their decision
        CheckBox disableNameChoices = (CheckBox)((Dialog)dialog).findViewById(IdRes.dialog_remember_choice);
        // If the box is unticked, nothing is stored and the dialog will be shown again next time.
        if (disableNameChoices.isChecked()) {
            
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            Editor editor = settings.edit();
            // This flag marks that a choice exists, and the allowed flag below holds what that
            // choice was.
            editor.putBoolean(getString(StringIds.pref_key_duplicate_job_name_remembered), true);
            
            // remember whether duplicates are allowed
            editor.putBoolean(getString(StringIds.pref_key_duplicate_job_name_allowed), duplicateValue);
            
            // Commit the edits!
            editor.commit();
        }
    }

    @Override
    protected void onSaveSelected() {
        save();
    }

    @Override
    protected void onCancelSelected() {
        finish();
    }

	@Override
	protected int getMenuResource() {
		return MenuRes.save_cancel;
	}
    
    /**
     * Saves the date so it can be recalled later.
     * 
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putString(getString(StringIds.state_key_date), dateButton.getText().toString());

        // The date is written before the superclass call, but only the key matters, because the
        // bundle is read after restore.
        super.onSaveInstanceState(outState);
    }

    /**
     * Retrieves the date entry.
     * 
     * @param savedInstanceState
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        String dateButtonText = savedInstanceState.getString(getString(StringIds.state_key_date));
        // This overwrites the date that onCreate set, so a rotation keeps a date the user picked
        // but had not saved.
        dateButton.setText(dateButtonText);
    }
}
