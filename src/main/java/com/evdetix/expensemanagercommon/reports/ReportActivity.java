/*
 * Collects the choices for an expense report on one screen and starts its generation. The selected
 * clients, the date range and the selected jobs are kept in parallel arrays and in the text of the
 * two date buttons. Changing the date range, closing the clients dialog or closing the date dialog
 * runs loadJobs again, which rebuilds the job list and clears the job picks. Email and view both
 * fill the shared ReportRequest through applyReportOptions and pass it to a
 * BackgroundReportGenerator. The report type spinner decides which preferences, title, message and
 * file name go into that request.
 */
package com.evdetix.expensemanagercommon.reports;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Toast;

import com.evdetix.crash.CrashReporter;
import com.evdetix.crash.DialogIds;
import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.database.ClientDao;
import com.evdetix.expensemanagercommon.database.JobDao;
import com.evdetix.expensemanagercommon.f.AddonIds;
import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Project;
import com.evdetix.expensemanagercommon.view.BilledJobsDialog;
import com.evdetix.expensemanagercommon.view.custom.TitledDatePickerDialog;
import com.evdetix.trial.TrialManager;
import com.lowagie.text.DocumentException;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Dialogs use the managed showDialog/onCreateDialog calls. The report-specific dialogs remove
 * themselves when dismissed, so each showDialog builds them again from the current arrays.
 */
@SuppressWarnings("deprecation")
public class ReportActivity extends AbstractReportActivity implements DialogIds {
	/**
	 * clients, clientNames and clientSelected share one index. loadClients rebuilds all three
	 * together.
	 */
	private Project[] clients;
	/**
	 * jobs, jobNames and jobSelected share one index. jobs stays null until loadJobs first runs,
	 * so code that reads it checks for null first.
	 */
	private Job[] jobs;
	private CharSequence[] clientNames;
	private boolean[] clientSelected;
	private CharSequence[] jobNames;
	private boolean[] jobSelected;
	
	private Spinner reportSpinner;
	
	private Button clientsButton;
	private Button jobsButton;
	private Button startDateButton;
	private Button endDateButton;
	/**
	 * Tells the one shared date dialog which button to write into. When it is null, onCreateDialog
	 * returns no date dialog.
	 */
	private Button selectedDateButton;
	private CheckBox detailCheckBox;
	private Button emailButton;
	private Button viewButton;
	
	/**
	 * These ids share the switch in onCreateDialog with ERROR_DIALOG and DISK_FULL_DIALOG from
	 * DialogIds. Equal values would be duplicate case labels and would not compile.
	 */
	private static final int DIALOG_CLIENTS = 1;
	private static final int DIALOG_JOBS = 2;
	private static final int DIALOG_DATE = 3;
	private static final int DIALOG_BILLED_JOBS = 4;
	
	/**
	 * One request object is reused for every email and view. A setting that a branch of
	 * applyPreferences does not write keeps its value from the previous run, such as page size
	 * after a category report.
	 */
	protected ReportRequest options = new ReportRequest();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActionBar().setTitle("Reports");
        setContentView(AppResources.LayoutRes.activity_reports);
        // Any exception during setup is sent to CrashReporter, and the views after the failing
        // step stay unwired.
        try {
        	reportSpinner = (Spinner)findViewById(AppResources.IdRes.report_type_spinner);
        	
    		clientsButton = (Button)findViewById(AppResources.IdRes.clients_button);
    		// Must follow the lookup of clientsButton, because loadClients ends by writing that
    		// button's label.
    		loadClients();	
    		jobsButton = (Button)findViewById(AppResources.IdRes.jobs_button);
    		startDateButton = (Button)findViewById(AppResources.IdRes.start_date_button);
    		endDateButton = (Button)findViewById(AppResources.IdRes.end_date_button);
    		detailCheckBox = (CheckBox)this.findViewById(AppResources.IdRes.detail_checkbox);
    		emailButton = (Button)findViewById(AppResources.IdRes.email_button);
    		viewButton = (Button)findViewById(AppResources.IdRes.view_button);
    		
    		detailCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// While detail is checked, the CSV files can only be emailed, so view is
					// disabled. Only unchecking turns it back on.
					ReportActivity.this.viewButton.setEnabled(!isChecked);
				}});
    		
	        Spinner rangeSpinner = (Spinner)this.findViewById(AppResources.IdRes.date_range_spinner);
	        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
	                this, AppResources.ArrayRes.date_ranges, android.R.layout.simple_spinner_item);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        TrialManager.getInstance(AddonIds.resolveAddonId(this)).showTrialStatus(this);
	        rangeSpinner.setAdapter(adapter);
	        
	        // Each range change sets both date buttons and then reloads jobs, so earlier job picks
	        // are lost.
	        rangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					updateDateRange(parent.getItemAtPosition(pos).toString());
					try {
						loadJobs();
					} catch (ParseException e) {
						CrashReporter.getInstance().reportException(ReportActivity.this.getActivity(),
								"Failure while identifying list of associated Jobs.", e);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// Do Nothing
				}
				
				// Both calendars start at the current moment. A selection that matches none of the
				// branches leaves start and end at that moment. For "last 7 days" on the 15th,
				// start becomes the 8th and end stays the 15th.
				private void updateDateRange(String selection) {
					Calendar start = Calendar.getInstance();
					Calendar end = Calendar.getInstance();
					
					if (ReportActivity.this.getString(AppResources.StringIds.range_last_7_days).equals(selection)) {
						start.add(Calendar.DATE, -7);
					} else if (ReportActivity.this.getString(AppResources.StringIds.range_last_14_days).equals(selection)) {
						start.add(Calendar.DATE, -14);
					} else if (ReportActivity.this.getString(AppResources.StringIds.range_last_30_days).equals(selection)) {
						start.add(Calendar.DATE, -30);
					} else if (ReportActivity.this.getString(AppResources.StringIds.range_last_90_days).equals(selection)) {
						start.add(Calendar.DATE, -90);
					} else if (ReportActivity.this.getString(AppResources.StringIds.range_year_to_date).equals(selection)) {
						// Calendar months count from zero, so 0 is January and 11 below is
						// December. This gives January 1 at midnight of the current year.
						start.set(start.get(Calendar.YEAR), 0, 1, 0, 0, 0);
					} else if (ReportActivity.this.getString(AppResources.StringIds.range_last_year).equals(selection)) {
						start.set(start.get(Calendar.YEAR) - 1, 0, 1, 0, 0, 0);
						// "Last year" also moves the end date, to December 31 at 23:59:59 of the
						// previous year.
						end.set(end.get(Calendar.YEAR) - 1, 11, 31, 23, 59, 59);
					}	        	
					
					ReportActivity.this.startDateButton.setText(Expense.dateFormat.format(start.getTime()));
					ReportActivity.this.endDateButton.setText(Expense.dateFormat.format(end.getTime()));
				}});
	        
	        // Picking the second entry fires the listener above, which fills the date buttons and
	        // loads the first job list.
	        rangeSpinner.setSelection(1);
        } catch (Exception e) {
            CrashReporter.getInstance().reportException(
            		this, "Failure initializing Reporting Options.", e);
        }
	}
	
	/**
	 * selectedDateButton must be set before showDialog, since onCreateDialog reads it to choose
	 * the target button and the starting date.
	 */
	public void selectStartDate(View view) {
		selectedDateButton = this.startDateButton;
		this.showDialog(DIALOG_DATE);
	}

	public void selectEndDate(View view) {
		selectedDateButton = this.endDateButton;
		this.showDialog(DIALOG_DATE);
	}
	
	public void selectClients(View view) {
		this.showDialog(DIALOG_CLIENTS);
	}
	
	/**
	 * The dialog needs at least one job. Otherwise it prompts the user to widen the dates or
	 * clients.
	 */
	public void selectJobs(View view) {
		if ((jobs == null) || (jobs.length == 0)) {
			Toast.makeText(this, "There are no Jobs to select from.  Change your date " +
				"range and/or Client selections to show Jobs.", Toast.LENGTH_LONG).show();			
		}else {
			this.showDialog(DIALOG_JOBS);
		}
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        switch (id) {
        case DIALOG_CLIENTS:
        	dialog = this.createClientsDialog();
            break;
        case DIALOG_JOBS:
        	dialog = this.createJobsDialog();
            break;
        case DIALOG_DATE:
        	// With no target button, dialog stays null and nothing is shown.
        	if (this.selectedDateButton != null) {
        		DatePickerDialog.OnDateSetListener dateSetListener = new
        			DatePickerDialog.OnDateSetListener() {
        			public void onDateSet(DatePicker view, int year, 
        						int monthOfYear, int dayOfMonth) {
        				// DatePicker gives monthOfYear from zero, which is the same form that
        				// GregorianCalendar takes.
        				selectedDateButton.setText(Expense.dateFormat.format(
        						new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime()));
        			}
                };
	        		                
                // The deprecated Date getters count years from 1900 and months from zero, hence
                // the +1900. The picker opens on the date the button shows now.
                Date currDate = this.readDate(this.selectedDateButton);
				dialog = new TitledDatePickerDialog(
        			this, dateSetListener, currDate.getYear() + 1900,
                    currDate.getMonth(), currDate.getDate());
				
                // The dialog is dismissed on both set and cancel, and either way jobs are reloaded
                // for the dates then shown. It is then removed so the next opening reads the other
                // button's date.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        			@Override
        			public void onDismiss(DialogInterface dialog) {
        				try {
							ReportActivity.this.loadJobs();
						} catch (ParseException e) {
							 CrashReporter.getInstance().reportException(ReportActivity.this.getActivity(),
									 "Failure while identifying list of associated Jobs.", e);
						}
        				ReportActivity.this.removeDialog(DIALOG_DATE);	
        			}});
        	}
            break;
        case DIALOG_BILLED_JOBS:
            	// Built from the items of the last applied request, so it lists the jobs of the
            	// report just produced.
            	dialog = BilledJobsDialog.createBilledDialog(this, this.options.getItems());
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
	
	/**
	 * The listener writes into the same jobSelected array the dialog was built with, so that array
	 * is the lasting selection. Dismissing does not reload anything.
	 */
	private Dialog createJobsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pick Jobs");
                
        builder.setMultiChoiceItems(
    		jobNames, jobSelected, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					jobSelected[which] = isChecked;
					updateJobsLabel();
				}});
        
        AlertDialog jobsDialog = builder.create();
        jobsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ReportActivity.this.removeDialog(DIALOG_JOBS);
			}});
        
        return jobsDialog;
	}
	
	/**
	 * Clients come in the map's value order. With exactly one client it is preselected. With none,
	 * all arrays are empty and the label says no clients are selected.
	 */
	private void loadClients() {
		clients = ClientDao.getInstance().getClientsById(this).values()
			.toArray(new Project[0]);
		clientNames = new String[clients.length];
		clientSelected = new boolean[clients.length];
		
		for (int i = 0; i < clients.length; i++) {
			clientNames[i] = clients[i].getName();
			clientSelected[i] = false;
		}		
		
		if (clients.length == 1) {
			clientSelected[0] = true;
		}
		
		updateClientsLabel();
	}
	
	/**
	 * Closing this dialog reloads jobs, because the job list depends on which clients are
	 * selected.
	 */
	private Dialog createClientsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pick Clients");
                
        builder.setMultiChoiceItems(
        	clientNames, clientSelected, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					clientSelected[which] = isChecked;
					updateClientsLabel();
					
				}});
        
        AlertDialog clientsDialog = builder.create();
        clientsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				try {
					ReportActivity.this.loadJobs();
				} catch (ParseException e) {
					 CrashReporter.getInstance().reportException(ReportActivity.this.getActivity(),
							 "Failure while identifying list of associated Jobs.", e);
				}
				ReportActivity.this.removeDialog(DIALOG_CLIENTS);
			}});
        
        return clientsDialog;
	}
	/**
	 * Queries jobs for the selected clients between the dates parsed from the buttons. It then
	 * rebuilds names and flags, which discards any earlier job picks. A single resulting job is
	 * preselected.
	 */
	private void loadJobs() throws ParseException {
		ArrayList<Project> selectedClients = new ArrayList<Project>();
		
		for (int i = 0; i < clients.length; i++) {
			if (clientSelected[i]) {
				selectedClients.add(clients[i]);
			}
		}
		
		jobs = JobDao.getInstance().getJobsBetween(this.readDate(this.startDateButton),
			this.readDate(this.endDateButton), selectedClients, this);
		
		jobNames = new String[jobs.length];
		jobSelected = new boolean[jobs.length];
		
		for (int i = 0; i < jobs.length; i++) {
			jobNames[i] = jobs[i].getName();
			jobSelected[i] = false;
		}
		
		if (jobs.length == 1) {
			jobSelected[0] = true;
		}
		
		this.updateJobsLabel();
	}
	
	/**
	 * Falls back to the current moment when the button is null, has null text or holds text that
	 * dateFormat cannot parse.
	 */
	private Date readDate(Button dateButton) {
		Calendar cal = Calendar.getInstance();
		
		if (dateButton != null) {
			try {
				cal = Calendar.getInstance();
				CharSequence dateString = dateButton.getText();
				if (dateString != null) {
					cal.setTime(Expense.dateFormat.parse(dateString.toString()));
				}
			} catch (ParseException e) {
				// Unable to read date.  Use today
				cal = Calendar.getInstance();
			}
		}
		
		return cal.getTime();
	}
	
	/**
	 * Example with three clients: one picked shows its name, two show "Multiple Clients" and three
	 * show "All Clients". With only one client in total, selecting it shows its name, because the
	 * "All" case needs more than one pick.
	 */
	private void updateClientsLabel() {
		int numSelected = 0;
		CharSequence client = "No Clients Selected";
		
		for (int i = 0; i < clients.length; i++) {
			if (clientSelected[i]) {
				if (++numSelected == 1) {
					client = clientNames[i];
				}
			}
		}
		
		if (numSelected > 1) {
			if (numSelected == clients.length) {
				client = "All Clients";
			} else {
				client = "Multiple Clients";
			}
		}
		
		this.clientsButton.setText(client);
	}	
	
	/**
	 * Before the first loadJobs, or when the list is empty, the label reads "No Jobs Available"
	 * whatever is selected.
	 */
	private void updateJobsLabel() {
		int numSelected = 0;
		CharSequence label = "No Jobs Available";
		
		if ((jobs != null) && (jobs.length > 0)) {
			label = "No Jobs Selected";
			
			for (int i = 0; i < jobs.length; i++) {
				if (jobSelected[i]) {
					if (++numSelected == 1) {
						label = jobNames[i];
					}
				}
			}
			
			if (numSelected > 1) {
				if (numSelected == jobs.length) {
					label = "All Jobs";
				} else {
					label = "Multiple Jobs";
				}
			}
		}
		
		this.jobsButton.setText(label);
	}
	
	/**
	 * The guard only checks that a job list exists. applyReportOptions runs before the header and
	 * heading are set, because the title and message read the items and date range it stores.
	 * Email includes notes, unlike view.
	 */
	public void emailReport(View view) {
		if ((jobs == null) || (jobs.length == 0)) {
			Toast.makeText(this.getActivity(),
				"No jobs are selected.  Please select one or more jobs and try again.",
				Toast.LENGTH_LONG).show();			
		}else {
			this.applyReportOptions();
			this.options.setHeader(getReportTitle());
			this.options.setHeading(getReportMessage());
			this.options.setIncludeNotes(true);
			
			new BackgroundReportGenerator(this, this.options).execute();
		}
	}
	
	/**
	 * Same path as email but with notes off and no header or heading set here.
	 */
	public void viewReport(View view) {
		if ((jobs == null) || (jobs.length == 0)) {
			Toast.makeText(this.getActivity(),
				"No jobs are selected.  Please select one or more jobs and try again.",
				Toast.LENGTH_LONG).show();			
		}else {
			this.applyReportOptions();
			this.options.setIncludeNotes(false);
			
			new BackgroundReportGenerator(this, this.options).execute();
		}
	}
	
	/**
	 * Copies screen state and preferences into options. The end date is pushed to 23:59:59, so
	 * jobs on the last chosen day still fall inside the range. If fetching job details fails,
	 * items keep their previous value. The file name is set last, because getAttachmentName reads
	 * items.
	 */
	private void applyReportOptions() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.options.setClientLabel(prefs.getString(getString(AppResources.StringIds.pref_client_label), null));
		this.options.setStartDate(this.readDate(this.startDateButton));
		this.options.setEndDate(this.endOfDay(this.readDate(this.endDateButton)));
		this.options.setIncludeExpenses(this.detailCheckBox.isChecked());
		this.options.setApplyDateFilter(prefs.getBoolean(
				getString(AppResources.StringIds.pref_apply_date_filter), false));
		this.options.setSortByDate(prefs.getBoolean(getString(
				AppResources.StringIds.pref_sort_by_date), true));
		this.options.setCustomRange(prefs.getBoolean(getString(
				AppResources.StringIds.pref_custom_range), false));
		this.applyPreferences(prefs);
		
		ArrayList<Job> selectedJobs = new ArrayList<Job>();
		for (int i = 0; i < this.jobs.length; i++) {
			if (jobSelected[i]) {
				selectedJobs.add(this.jobs[i]);
			}
		}
		
		try {
			this.options.setItems(
				this.fetchJobDetails(selectedJobs.toArray(new Job[selectedJobs.size()])));
		} catch (ParseException e) {
			CrashReporter.getInstance().reportException(ReportActivity.this.getActivity(),
				 "Failure performing deep retrieval of Jobs.", e);
		}
		
		this.options.setFileName(this.getAttachmentName());
		this.options.setFooter(this.getString(AppResources.StringIds.report_footer));
	}
	
	/**
	 * Keeps the day and moves the time to 23:59:59. Milliseconds stay as they were in the given
	 * date.
	 */
	private Date endOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		
		return cal.getTime();
	}
	
	/**
	 * Fetches each selected job again by id, in the same order, so the report gets the full record
	 * rather than the list entry.
	 */
	private Job[] fetchJobDetails(Job[] items) throws ParseException {		
		Job[] jobs = new Job[items.length];
		for (int i = 0; i < items.length; i++) {
			jobs[i] = JobDao.getInstance().getJob(
				items[i].getId(), true, this);
		}
		
		return jobs;
	}

	/**
	 * A new ReportGenerator is made for every request.
	 */
	@Override
	public void generateReport(ReportRequest parameters) throws DocumentException, IOException {
		ReportGenerator generator = new ReportGenerator();
		generator.generate(parameters);
	}

	@Override
	public Activity getActivity() {
		return this;
	}
	
	/**
	 * Refreshes both labels, for example after coming back from the preferences screen.
	 */
	@Override
	protected void onResume() {
		super.onResume(); 
		this.updateClientsLabel();
		this.updateJobsLabel();
    }
	
	/**
	 * Shows the billed-jobs dialog after a report is viewed, unless the preference turns it off.
	 * The preference defaults to on.
	 */
	@Override
	protected void onReportViewed() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean showInvoiced = prefs.getBoolean(getString(AppResources.StringIds.pref_show_billed_dialog), true);
		
		// The billed dialog appears if any job of this report is active. It is built anew for each
		// report's jobs.
		if (showInvoiced && this.hasDetailedJobs()) {
			removeDialog(DIALOG_BILLED_JOBS);
			showDialog(DIALOG_BILLED_JOBS);
		}
	}
	
	/**
	 * Returns false for null or empty items. Otherwise it returns true as soon as one job is
	 * active.
	 */
	private boolean hasDetailedJobs() {
		if ((this.options.getItems() == null) || (this.options.getItems().length <= 0)) {
			return false;
		}
		
		for (Job job: this.options.getItems()) {
			if (job.isActive()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Payment is the default type when neither the job report nor the category report is chosen.
	 * ReportPreferencesActivity reads the type from this extra.
	 */
	public void selectReportPreferences(View view) {
		Intent intent = new Intent(this.getString(AppResources.StringIds.action_report_preferences));
		String reportType = this.getString(AppResources.StringIds.report_type_payment);
		
		if (this.isJobReportSelected()) {
			reportType = this.getString(AppResources.StringIds.report_type_job);
		} else if (this.isCategoryReportSelected()) {
			reportType = this.getString(AppResources.StringIds.report_type_category);
		}
		
		intent.putExtra(getString(AppResources.StringIds.extra_report_type), reportType);
		this.startActivity(intent);
	}
	
	/**
	 * Compares the spinner's selected item with the string resource, so it depends on the spinner
	 * entries matching those resources exactly.
	 */
	private boolean isJobReportSelected() {
		return this.reportSpinner.getSelectedItem().equals(
				this.getString(AppResources.StringIds.job_report));
	}
	
	private boolean isCategoryReportSelected() {
		return this.reportSpinner.getSelectedItem().equals(
				this.getString(AppResources.StringIds.category_report));
	}
	
	/**
	 * Only the job report reads its settings from preferences. The category and payment reports
	 * use fixed column choices.
	 */
	protected void applyPreferences(SharedPreferences prefs) {
		if (isJobReportSelected()) {
			this.options.setIncludeTime(prefs.getBoolean(
					this.getString(AppResources.StringIds.pref_include_time), true));
			this.options.setIncludeMileage(prefs.getBoolean(
					this.getString(AppResources.StringIds.pref_include_mileage), true));
			// Page size is stored as a string and parsed here, defaulting to "2". A stored value
			// that is not a number makes Integer.valueOf throw NumberFormatException.
			this.options.setPageSize(Integer.valueOf(prefs.getString(
					this.getString(AppResources.StringIds.pref_page_size), "2")));
			this.options.setIncludePayments(prefs.getBoolean(
					this.getString(AppResources.StringIds.pref_include_payments), false));
			this.options.setGrouped(prefs.getBoolean(
					this.getString(AppResources.StringIds.pref_grouped), true));
			
			String typeSetting = prefs.getString(
					this.getString(AppResources.StringIds.pref_amount_columns), this.getString(
					AppResources.StringIds.amount_columns_default));
			
			// Exactly one of tax, totals or rates ends up true. Any other stored value, including
			// the default, falls through to rates unless it equals the tax or totals string.
			if (this.getString(AppResources.StringIds.amount_columns_tax).equals(typeSetting)) { // Tax
				this.options.setIncludeTax(true);
				this.options.setIncludeTotals(false);
				this.options.setIncludeRates(false);
			} else if (this.getString(AppResources.StringIds.amount_columns_totals).equals(typeSetting)) { // Totals
				this.options.setIncludeTax(false);
				this.options.setIncludeTotals(true);
				this.options.setIncludeRates(false);
			} else { // Rates
				this.options.setIncludeTax(false);
				this.options.setIncludeTotals(false);
				this.options.setIncludeRates(true);
			}
			
			this.options.setReportType(0); // detailed job report
		} else if (isCategoryReportSelected()) {
			this.options.setIncludeTime(true);
			this.options.setIncludeTax(true);
			this.options.setIncludeTotals(false);
			this.options.setIncludeRates(false);
			this.options.setGrouped(true);
			this.options.setReportType(1); // category report
		} else { // Payment Report
			this.options.setIncludeTime(true);
			this.options.setIncludeTotals(true);
			this.options.setIncludeTax(false);
			this.options.setIncludeRates(false);
			this.options.setGrouped(true);
			this.options.setReportType(2); // payment report
		}
	}
	
	/**
	 * Reads items and the date range text from options, so it must run after applyReportOptions. A
	 * job report with exactly one job gets a title built from that job.
	 */
	protected String getReportTitle() {
		String title;
		
		if (isJobReportSelected()) {
			title = "Detailed Job Report";
			
			if ((this.options.getItems() != null) &&
				this.options.getItems().length == 1) {
				title = this.buildTitle(options.getItems()[0], options);
			}
		} else if (isCategoryReportSelected()) {
			title = "Category Report: " + this.options.getDateRangeText();
		} else { // Payment
			title = "Payment Method Report: " + this.options.getDateRangeText();
		}
		
		return title;
	}
	
	/**
	 * Follows the same branches as the title. A single job gets a body built from that job, and
	 * the other report types quote the date range.
	 */
	protected String getReportMessage() {
		String msg;
		
		if (isJobReportSelected()) {
			msg = "See the attachment for details about the selected job(s)";
			
			if ((this.options.getItems() != null) &&
				this.options.getItems().length == 1) {
				msg = this.buildEmailBody(options.getItems()[0], options);
			}
		} else if (isCategoryReportSelected()) {
			msg = "Please see the attached report for expense category details covering the period: " +
				this.options.getDateRangeText();
		} else { // Payment
			msg = "Please see the attached report for expense payment details covering the period: " +
				this.options.getDateRangeText();
		}
		
		return msg;
	}
	
	/**
	 * A single job report is named after its job. All other cases use a fixed name for their
	 * report type.
	 */
	private String getAttachmentName() {
		String filename;
		
		if (isJobReportSelected()) {
			filename = "Detailed_Job_Reports";
			Job[] jobList = this.options.getItems();
			
			if ((jobList != null) &&
				jobList.length == 1) {
				filename = buildFileName(jobList[0]);
			}
		} else if (isCategoryReportSelected()) {
			filename = "category_summary";
		} else {
			filename = "payment_summary";
		}
		
		return filename;
	}
}
