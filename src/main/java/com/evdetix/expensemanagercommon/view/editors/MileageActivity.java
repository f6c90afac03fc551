package com.evdetix.expensemanagercommon.view.editors;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evdetix.crash.CrashReporter;
import com.evdetix.crash.DialogIds;
import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppResources.LayoutRes;
import com.evdetix.expensemanagercommon.AppResources.StringIds;
import com.evdetix.expensemanagercommon.f.AddonIds;
import com.evdetix.expensemanagercommon.database.JobDao;
import com.evdetix.expensemanagercommon.database.MileageDao;
import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Mileage;
import com.evdetix.expensemanagercommon.view.ConfirmDialogHelper;
import com.evdetix.expensemanagercommon.view.MileageEditText;
import com.evdetix.expensemanagercommon.view.custom.TitledDatePickerDialog;
import com.evdetix.expensemanagercommon.view.lists.ListJobsActivity;
import com.evdetix.trial.TrialManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This allows the user to add or edit a mileage entry of the selected job.
 */
public class MileageActivity extends JobPrimaryEditorActivity {

    /** The dialog ID to use for the date picker. */
    private static final int DATE_DIALOG_ID = 0;

    /** The dialog ID to use for when the user should discard the current changes. */
    private static final int DISCARD_DIALOG_ID = 1;
    
    /** Provides the index for the Mileage edit field containing the starting mileage. */
    private static final int START_FIELD_INDEX = 0;
    
    /** Provides the index for the Mileage edit field containing the ending mileage. */
    private static final int END_FIELD_INDEX = 1;
    
    /** Provides the index for the Mileage edit field containing the overall distance. */
    private static final int DISTANCE_FIELD_INDEX = 2;
    
    /** Provides the request code required when returning from the Tag view. */
    private static final int TAGS_REQUEST_CODE = 0;

    /** The mileage object to use when editing mileage entries. */
    private Mileage mileage;
    
    /** The button that triggers the date picker. */
    private Button dateButton;
    
    /** The mileage field for the starting mileage. */
    private MileageEditText startingMileageEditText;

    /** The mileage field for the ending mileage. */
    private MileageEditText endingMileageEditText;

    /** The mileage field for the distance amount per drive. */
    private MileageEditText distanceEditText;

    /** This field is used to store the tags that will be associated with the mileage entry. */
    private EditText tagsEditText;

    /** The date dialog date picker callback. */
    private DatePickerDialog.OnDateSetListener dateSetListener;

    /** The amount of default distance to set. */
    private String defaultDistance;

    /** The previous ending mileage, used as the default starting mileage. */
    private String defaultEndingMileage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_mileage);

        // setup the date button
        dateButton = (Button)findViewById(IdRes.mileage_date);
        dateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showDialog(DATE_DIALOG_ID);
            }
        });
        
        // get the starting mileage field
        startingMileageEditText = (MileageEditText)findViewById(IdRes.mileage_start);
        // The index tells each field which branch of updateMileageValues applies when it is
        // edited.
        startingMileageEditText.bind(this, START_FIELD_INDEX);
        
        // get the ending mileage field
        endingMileageEditText = (MileageEditText)findViewById(IdRes.mileage_end);
        endingMileageEditText.bind(this, END_FIELD_INDEX);
        
        // get the distance field
        distanceEditText = (MileageEditText)findViewById(IdRes.mileage_distance);
        distanceEditText.bind(this, DISTANCE_FIELD_INDEX);
        
        tagsEditText = (EditText)findViewById(IdRes.mileage_tags);
        
        // update the labels to be associated with the value symbol
        TextView startingMileageSymbolTextView = (TextView)findViewById(IdRes.mileage_start_unit);
        startingMileageSymbolTextView.setText(Mileage.getUnit());
        TextView endingMileageSymbolTextView = (TextView)findViewById(IdRes.mileage_end_unit);
        endingMileageSymbolTextView.setText(Mileage.getUnit());
        TextView distanceSymbolTextView = (TextView)findViewById(IdRes.mileage_distance_unit);
        distanceSymbolTextView.setText(Mileage.getUnit());
        
        TrialManager.getInstance(AddonIds.resolveAddonId(this)).showTrialStatus(this);
        
        // determine if this is a new mileage or if we are editing an existing one
        if (getIntent().getAction().equals(getString(StringIds.action_add_mileage))) {
            
            // initialize the mileage entry to null for new entries
            mileage = null;
            
            // determine the default starting mileage and distance
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            
            // reset the starting/ending mileage values if necessary
            if (sharedPreferences.getBoolean(getString(StringIds.pref_key_reset_mileage), false)) {
                // When the reset option is on, each entry starts from zero instead of from the
                // previous trip's values.
                defaultEndingMileage = "0.0";
                defaultDistance = "0.0";
            } else {
            
                // retrieve the most recent mileage amounts
                defaultEndingMileage = sharedPreferences.getString(getString(StringIds.pref_key_last_ending_mileage), "0");
                defaultDistance = sharedPreferences.getString(getString(StringIds.pref_key_last_distance), "0");
            }

            // populate the various fields
            startingMileageEditText.setText(defaultEndingMileage);
            distanceEditText.setText(defaultDistance);

            // default the date of the mileage entry to the stored date
            dateButton.setText(Expense.dateFormat.format(Job.getSyncedDate(this)));
            // With the distance branch, the ending mileage is set from start plus distance; for
            // example, 100 and 12.5 give 112.5.
            updateMileageValues(DISTANCE_FIELD_INDEX);
            
            // show that we are adding a mileage entry, not editing one
            getActionBar().setTitle("Add Mileage");
        } else {

            long mileageId = getIntent().getLongExtra(getString(StringIds.extra_mileage_id), -1);
            try {
                mileage = MileageDao.getInstance().getMileageEntry(mileageId, ListJobsActivity.selectedJob, this);
            } catch (ParseException pe) {
                CrashReporter.getInstance().reportException(this, "Failed to retrieve Mileage(" + mileageId + ") from the database.", pe);
                // finish() does not return, and mileage is still null here, so the fields are
                // left unfilled.
                finish();
                return;
            }

            // populate the various fields
            dateButton.setText(mileage.getDateText());
            ((EditText)findViewById(IdRes.mileage_distance)).setText(String.valueOf(mileage.getDistance()));
            if (mileage.getStartMileage() != null) {
                ((EditText)findViewById(IdRes.mileage_start)).setText(String.valueOf(mileage.getStartMileage()));
            }
            if (mileage.getEndMileage() != null) {
                ((EditText)findViewById(IdRes.mileage_end)).setText(String.valueOf(mileage.getEndMileage()));
            }
            ((EditText)findViewById(IdRes.mileage_note)).setText(mileage.getNote());

            getActionBar().setTitle("Edit Mileage");
            
            // populate the tags field
            tagsEditText.setText(mileage.getTags());
        }
        
        // set the date on the button if the date is set in the DatePickerDialog
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                
                // store the picked date
                GregorianCalendar thatDay = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                // The picked date is stored as the shared sync date, so the next new entry
                // defaults to it.
                Job.saveSyncDate(thatDay.getTime(), MileageActivity.this);
                
                // update the display to match the picked date
                dateButton.setText(Expense.dateFormat.format(thatDay.getTime()));
            }
        };
    }
    
    /**
     * Handles post-processing of the called activity.
     * 
     * @param requestCode the code identifying the requesting activity
     * @param resultCode the code identifying what happened
     * @param data the series of data returned from the activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TAGS_REQUEST_CODE) {

                // This check repeats the outer one and is always true here.
                if (resultCode == Activity.RESULT_OK) {
                    
                    // extract the data
                    ArrayList<String> tags = data.getStringArrayListExtra(getString(StringIds.extra_selected_tags));
                    // The list prints as "[a, b]", and removing the brackets leaves "a, b", which
                    // parseTags splits again.
                    String tagText = tags.toString();
                    tagText = tagText.replace("[", "");
                    tagText = tagText.replace("]", "");
                    
                    // show the user what they chose
                    tagsEditText.setText(tagText);
                }
            }
        }
    }
    
    /**
     * Creates the dialogs of this activity.
     * 
     * @return the requested dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        Calendar cal = null;
        
        switch (id) {
        
        // the DialogId to create the date picker dialog
        case DATE_DIALOG_ID:
            
            // initialize the calendar that will be used to display the current date
            cal = null;
            try {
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
            
        // display a dialog to confirm the discarding of the changes made
        case DISCARD_DIALOG_ID:
            
            // display a dialog to confirm the discarding
            result = ConfirmDialogHelper.createConfirmDialog(this, "If you continue, you will lose all your changes.", "finish");
            break;

        // IDs 97 and 98 are the crash reporter's error and disk-full dialogs, shown through this
        // activity's dialog mechanism.
        case DialogIds.ERROR_DIALOG:
            result = CrashReporter.getInstance().createErrorDialog(this);
            break;

        case DialogIds.DISK_FULL_DIALOG:
            result = CrashReporter.getInstance().createDiskFullDialog(this);
            break;
            
        default:
            break;
        }
        
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedInstanceState.putString(getString(StringIds.state_key_date), dateButton.getText().toString());
        
        // serialize the selected job
        if (ListJobsActivity.selectedJob != null) {
            // Only the job id is saved; onRestoreInstanceState reloads the job from the database.
            savedInstanceState.putLong(getString(StringIds.state_key_job_id), ListJobsActivity.selectedJob.getId());
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        String dateButtonText = savedInstanceState.getString(getString(StringIds.state_key_date));
        dateButton.setText(dateButtonText);

        // restore the selected job
        Long jobId = savedInstanceState.getLong(getString(StringIds.state_key_job_id));
        if (jobId != null) {
            try {
                ListJobsActivity.selectedJob = JobDao.getInstance().getJob(jobId, true, this);
            } catch (ParseException pe) {
            }
        }
    }

    /**
     * Saves the entry to the database.
     */
    @Override
    protected void save() {

        // make sure that there is a valid job
        if (ListJobsActivity.selectedJob != null) {

            // determine which value was changed
            int fieldIndex = DISTANCE_FIELD_INDEX;
            // The focused field is treated as the last one edited, so its value is kept and the
            // others are derived from it.
            if (startingMileageEditText.hasFocus()) {
                fieldIndex = START_FIELD_INDEX;
            } else if (endingMileageEditText.hasFocus()) {
                fieldIndex = END_FIELD_INDEX;
            }
            
            try {

                // ensure that all three values are consistent with the other
                updateMileageValues(fieldIndex);

                // Get the values as they currently are
                String fDate = ((Button) findViewById(IdRes.mileage_date)).getText().toString();
                String fDistance = distanceEditText.getText().toString();
                String fStartingMileage = startingMileageEditText.getText().toString();
                String fEndingMileage = endingMileageEditText.getText().toString();
                String fTags = ((EditText) findViewById(IdRes.mileage_tags)).getText().toString();
                String fNote = ((EditText) findViewById(IdRes.mileage_note)).getText().toString();

                // make sure that a Distance value was provided
                if (fDistance != null && fDistance.length() > 0) {

                    // actually save the entry to the database
                    if (mileage == null) {

                        // this is a new mileage entry
                        mileage = new Mileage(ListJobsActivity.selectedJob, fDate, fDistance, fStartingMileage, fEndingMileage, fTags, fNote);
                        mileage.save(this);
                    } else {

                        // this is an existing mileage entry
                        mileage.update(fDate, fDistance, fStartingMileage, fEndingMileage, fTags, fNote);
                        mileage.save(this);
                    }

                    // set the default ending mileage
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    Editor prefEditor = sharedPreferences.edit();
                    // These become the next new entry's starting mileage and distance, unless the
                    // reset option is on.
                    prefEditor.putString(getString(StringIds.pref_key_last_ending_mileage), fEndingMileage);
                    prefEditor.putString(getString(StringIds.pref_key_last_distance), fDistance);
                    prefEditor.commit();

                    // let the user know that their values were saved
                    Toast.makeText(this, "Successful Save!", Toast.LENGTH_LONG).show();
                    finish();
                } else {

                    // display a simple message to the user alerting them to the validation error
                    Toast.makeText(this, "Distance must be defined.", Toast.LENGTH_LONG).show();
                }
            } catch (ParseException | NumberFormatException e) {
                CrashReporter.getInstance().reportException(this, "Unable to save Mileage.", e);
            }
        } else {
            
            // display a simple message to the user alerting them to the validation error
            Toast.makeText(this, "Sorry, we were not able to save this mileage entry.  Please try again.", Toast.LENGTH_LONG).show();
            // If no job is selected, the entry cannot be attached to one, so the editor closes
            // without saving.
            finish();
        }
    }

    /**
     * Updates the {@link #startingMileageEditText} or {@link #endingMileageEditText} value.
     * 
     * @param editFieldIndex the index of the last edited field
     */
    public void updateMileageValues(int editFieldIndex) {
        String fStartingMileage = startingMileageEditText.getText().toString().trim();
        String fEndingMileage = endingMileageEditText.getText().toString().trim();
        String fDistance = distanceEditText.getText().toString().trim();
        
        switch (editFieldIndex) {
        case START_FIELD_INDEX:
            if (fStartingMileage.length() > 0) {
                
                // extract the distance
                double distance = 0;
                double startingMileage = 0;
                double endingMileage = 0;
                
                startingMileage = Double.valueOf(fStartingMileage.replace(',', '.'));
                if (fDistance.length() > 0) {
                    distance = Double.valueOf(fDistance.replace(',', '.'));
                }
                // end = start + distance, and an empty distance counts as 0; for example, a start
                // of 100 gives an end of 100.
                endingMileage = startingMileage + distance;
                
                // update the display
                endingMileageEditText.setText(Mileage.distanceFormat.format(endingMileage));
                startingMileageEditText.setText(Mileage.distanceFormat.format(startingMileage));
            } else {
                
                // change the ending mileage
                endingMileageEditText.setText("");
            }
            break;
            
        case END_FIELD_INDEX:
            if (fEndingMileage.length() > 0) {
                
                // extract the ending mileage
                double endingMileage = 0;
                
                endingMileage = Double.valueOf(fEndingMileage.replace(',', '.'));
                double startingMileage = 0;
                double distance = 0;
                if (fStartingMileage.length() > 0) {
                    startingMileage = Double.valueOf(fStartingMileage.replace(',', '.'));
                    // An equal end is accepted and gives a distance of 0, while an end below the
                    // start is rejected.
                    if (endingMileage >= startingMileage) {
                        
                        // update the display
                        distanceEditText.setText(Mileage.distanceFormat.format(endingMileage - startingMileage));
                        endingMileageEditText.setText(Mileage.distanceFormat.format(endingMileage));
                    } else {
                        
                        // the ending mileage cannot be lower than the starting mileage
                        Toast.makeText(this, "Ending Mileage must be greater than the Starting Mileage.\nPlease try again.", Toast.LENGTH_LONG).show();
                        
                        // extract the distance
                        if (fDistance.length() > 0) {
                            distance = Double.valueOf(fDistance.replace(',', '.'));
                            endingMileage = startingMileage + distance;
                            endingMileageEditText.setText(Mileage.distanceFormat.format(endingMileage));
                        } else {
                            // With no distance, the end is reset to equal the start.
                            endingMileageEditText.setText(this.startingMileageEditText.getText());

                        }
                    }
                } else {
                    if (fDistance.length() > 0) {
                        distance = Double.valueOf(fDistance.replace(',', '.'));
                        // Only the end and distance are known, so start = end − distance; for
                        // example, 150 − 30 gives 120.
                        startingMileage = endingMileage - distance;
                        if (startingMileage >= 0) {
                            
                            // update the display
                            startingMileageEditText.setText(Mileage.distanceFormat.format(startingMileage));
                            endingMileageEditText.setText(Mileage.distanceFormat.format(endingMileage));
                        } else {
                            
                            // let the user know they need to change their value
                            Toast.makeText(this, "Ending Mileage would have resulted in a negative Starting Mileage of " + Mileage.distanceFormat.format(startingMileage) + ".\nPlease try again.", Toast.LENGTH_LONG).show();
                            
                            // update the display
                            startingMileageEditText.setText("0.0");
                            endingMileageEditText.setText(distanceEditText.getText());
                        }
                    } else {
                        
                        // update the display
                        endingMileageEditText.setText(Mileage.distanceFormat.format(endingMileage));
                        startingMileageEditText.setText(endingMileageEditText.getText());
                    }
                }
            } else {
                
                // update the display
                startingMileageEditText.setText("");
            }
            break;

        case DISTANCE_FIELD_INDEX:
            
            // update the distance
            double startingMileage = 0;
            double distance = 0;
            double endingMileage = 0;
            if (fDistance.length() > 0) {
                distance = Double.valueOf(fDistance.replace(',', '.'));
                if (fStartingMileage.length() > 0) {
                    startingMileage = Double.valueOf(fStartingMileage.replace(',', '.'));
                    endingMileage = startingMileage + distance;
                    endingMileageEditText.setText(Mileage.distanceFormat.format(endingMileage));
                } else if (fEndingMileage.length() > 0){
                    endingMileage = Double.valueOf(fEndingMileage.replace(',', '.'));
                    // start = end − distance; for example, an end of 50 and a distance of 80 give
                    // −30, which is rejected.
                    startingMileage = endingMileage - distance;
                    if (startingMileage < 0) {
                        
                        // let the user know they need to change their value
                        Toast.makeText(this, "Distance would have resulted in a negative Starting Mileage of " + Mileage.distanceFormat.format(startingMileage) + ".\nPlease try again.", Toast.LENGTH_LONG).show();
                        
                        // update the display
                        startingMileageEditText.setText("0.0");
                        // The distance is clamped to the ending mileage, so that a start of 0
                        // stays consistent with it.
                        distance = endingMileage;
                    } else {
                        
                        // update the display
                        startingMileageEditText.setText(Mileage.distanceFormat.format(startingMileage));
                    }
                }
            }
            // This always reformats the distance, and writes 0 when it was empty.
            distanceEditText.setText(Mileage.distanceFormat.format(distance));
            break;

        default:
            break;
        }
    }
    
    /**
     * Determines if the values in any of the fields have been changed, asking the user to confirm discarding them.
     */
    @Override
    protected void onCancelSelected() {
        boolean askToSave = false;
        
        // determine if there is a change in values
        if (mileage == null) {
            
            // if there is a new entry, then there certainly have been edits
            askToSave = true;
        } else {
            
            Mileage edits = null;
            
            // get the last thing the user typed, if possible
            try {
                
                // get the values as they currently are
                String fDate = ((Button) findViewById(IdRes.mileage_date)).getText().toString();
                String fDistance = distanceEditText.getText().toString();
                String fStartingMileage = startingMileageEditText.getText().toString();
                String fEndingMileage = endingMileageEditText.getText().toString();
                String fTags = ((EditText) findViewById(IdRes.mileage_tags)).getText().toString();
                String fNote = ((EditText) findViewById(IdRes.mileage_note)).getText().toString();
                
                // create a mileage entry with these values
                edits = new Mileage(ListJobsActivity.selectedJob, fDate, fDistance, fStartingMileage, fEndingMileage, fTags, fNote);
                
                // The id is copied so that equals() compares only the fields the user can edit.
                edits.setId(mileage.getId());
                askToSave = !mileage.equals(edits);
            } catch (ParseException pe) {
            }            
        }
        
        if (askToSave) {
            // The confirm dialog is given "finish" as its action, so confirming closes the editor
            // without saving.
            showDialog(DISCARD_DIALOG_ID);
        } else {
            finish();
        }
    }
    
    /**
     * Captures the click from the user and loads a tag selection interface.
     * 
     * @param view
     */
    public void pickTags(View view) {
        
        // load an activity that will be used to input different tag values
        Intent intent = new Intent(getString(StringIds.action_pick_tags));
        
        // provide some initial data
        intent.putExtra("tagGroupPrefKey", "Mileage");
        intent.putExtra("clientNameKey", ListJobsActivity.selectedJob.getClient().getName());
        intent.putExtra("multiSelectModeKey", true);
        intent.putExtra("preSelectedListKey", parseTags());
        intent.putExtra("itemNameKey", "Tag");
        
        startActivityForResult(intent, TAGS_REQUEST_CODE);
    }
    
    /**
     * Provides a means of identifying what is currently written in the tags field.
     * 
     * @return a list of objects representing the tags
     */
    private ArrayList<String> parseTags() {
        
        // capture the contents of the tags edit text field and tokenize by comma
        String fTags = tagsEditText.getText().toString();
        ArrayList<String> tagsList = new ArrayList<String>();
        // Commas are split with the spaces around them trimmed; an empty field still yields a
        // single empty-string tag.
        tagsList.addAll(Arrays.asList(fTags.split("\\s*,\\s*")));
        return tagsList;
    }
}
