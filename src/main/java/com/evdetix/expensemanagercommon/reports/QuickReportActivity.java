/*
 * Shows a fixed list of three quick reports for the job currently selected in ListJobsActivity. A
 * tap builds a ReportRequest with shared defaults in buildReportOptions, lets the matching fill
 * method override fields, and hands the request to BackgroundReportGenerator. After a report is
 * viewed, onReportViewed may offer the billed-jobs dialog. The preview checkbox state lives in the
 * default shared preferences and is also carried through saved instance state.
 */
package com.evdetix.expensemanagercommon.reports;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdetix.expensemanagercommon.database.ClientDao;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Project;
import com.evdetix.expensemanagercommon.R;
import com.evdetix.expensemanagercommon.view.BilledJobsDialog;
import com.evdetix.expensemanagercommon.view.lists.ListJobsActivity;
import com.lowagie.text.DocumentException;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

public class QuickReportActivity extends AbstractReportActivity {


	/**
	 * These titles are both the labels shown in the list and the keys onItemClick compares against
	 * to pick a fill method, so renaming one changes both.
	 */
	private static final String JOB_INVOICE_REPORT_NAME = "Job Invoice";
	private static final String CLIENT_SUMMARY_REPORT_NAME = "Client Summary";
	private static final String HOURS_WORKED_REPORT_NAME = "Hours Worked";



    /**
     * The only managed dialog id; onCreateDialog builds a dialog for this value and returns null
     * for any other.
     */
    private static final int DIALOG_ID = 0;

    private CheckBox previewCheckBox;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getActionBar().setTitle("Quick Reports");
		setContentView(R.layout.reports_quick);
		
		// List of available quick reports
		ReportAdapter adapter = createReportAdapter();
		ListView reportList = (ListView) findViewById(R.id.reportList);
		reportList.setAdapter(adapter);
		reportList.setTextFilterEnabled(true);
		

		
		reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The position indexes reportItems, which addReportItem fills in the same order as
                // the adapter, so the two lists must stay aligned.
                selectedReportItem = reportItems.get(position);
			    if ( selectedReportItem != null ) {
                    ReportRequest request;
                    // The job is read from ListJobsActivity's static selection at click time; this
                    // activity keeps no job of its own.
                    Job job = ListJobsActivity.selectedJob;
                    // Defaults come first and the fill method then overrides them, so a title
                    // matching none of the three still reaches generation with only these
                    // defaults.
                    request = buildReportOptions(job);
                    if (CLIENT_SUMMARY_REPORT_NAME.equals(selectedReportItem.title)){
                        try {
                            fillClientSummaryReport(job, request);
                        }catch (ParseException e){
                            // Returning here skips the background generator, so a client load
                            // failure produces no report at all.
                            Toast.makeText(getBaseContext(), "Failed to load Client data for report.", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    else if (JOB_INVOICE_REPORT_NAME.equals(selectedReportItem.title)){
                        fillJobInvoiceReport(job, request);
                    }
                    else if(HOURS_WORKED_REPORT_NAME.equals(selectedReportItem.title)){
                        fillHoursWorkedReport(job, request);
                    }

                    // Generate the report in the background

                    new BackgroundReportGenerator(QuickReportActivity.this, request).execute();

                }



        } });



		// We use a preference setting for this
		boolean preview = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.pref_preview_summary), false);

		// The initial state comes from the preference (default false), and the listener is
		// attached only after setChecked, so this initial set does not write back to preferences.
		previewCheckBox = ((CheckBox) findViewById(R.id.previewCheckBox));
		previewCheckBox.setChecked(preview);
		previewCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Each toggle is persisted at once with apply, an asynchronous write, so the next
				// launch starts with the last choice.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext()).edit();
				editor.putBoolean(getString(R.string.pref_preview_summary), isChecked);
				editor.apply();
			}
		});


	}

	
	private ReportAdapter createReportAdapter() {
		ReportAdapter reportAdapter = new ReportAdapter();

        addReportItem(reportAdapter, JOB_INVOICE_REPORT_NAME, "Create a detailed report of all expenses, mileage, and time entries." );
        addReportItem(reportAdapter, CLIENT_SUMMARY_REPORT_NAME, "Summarize all the jobs that are associated with the selected client." );
        addReportItem(reportAdapter, HOURS_WORKED_REPORT_NAME, "Summarize hours that have been recorded within the selected job."  );

		reportAdapter.notifyDataSetChanged();
		return reportAdapter;
	}

    /**
     * Holds the title and description for each row in step with the adapter's plain title strings;
     * getView reads from here, not from the adapter's items.
     */
    private ArrayList<ReportItem> reportItems = new ArrayList<ReportItem>();

    /**
     * Adds to both lists in one call so an index in the adapter always matches the same index in
     * reportItems.
     */
    private void addReportItem( ReportAdapter reportAdapter, String name,  String description ){
        reportItems.add( new ReportItem( name, description));
        reportAdapter.add(name);
    }

    private void fillHoursWorkedReport(Job job, ReportRequest request){

        // Voided entries are included and no date filter is applied. The header joins client name,
        // job name and total time text, giving the form "Client: Job - 12.5 hr".
        request.setIncludeVoided(true);
        request.setApplyDateFilter(false);
        request.setHeader(job.getClient().getName() + ": " + job.getName() + " - " + job.getTotalTimeText() + " hr");
        request.setCustomRange(true);
        request.setFileName("Time Report");
        request.setHeading("Please see attached document for Time Report.");

    }

    private void fillJobInvoiceReport(Job job, ReportRequest request){
        // Receipts are off and mileage is on; the title, email body and file name come from
        // helpers this activity inherits.
        request.setIncludeReceipts(false);
        request.setHeader(buildTitle(job, request));
        request.setHeading(buildEmailBody(job, request));
        request.setFileName(buildFileName(job));
        request.setIncludeMileage(true);
    }

    private void fillClientSummaryReport(Job job, ReportRequest request ) throws ParseException {
        Project baseEntity = job.getClient();

        // Loads the full client through ClientDao, because the client reached through the job is
        // only used for its id here.
        Project project = ClientDao.getInstance().find(baseEntity.getId(), true, this);

        // Replaces the single-job item list set by buildReportOptions with every job of the
        // client, widening the report from one job to the whole client.
        request.setItems(project.getItems().toArray(new Job[0]));
        request.setCustomRange(true);
        request.setIncludeReceipts(true);

        request.setAccount(project);
        request.setFileName(project.getName());
        request.setHeader("Client Summary: " + project.getName());
        request.setHeading("See attached document for summary of Client: " + project.getName()  );

    }

    private ReportRequest buildReportOptions(Job job) {


        // A fresh request on each tap, so no settings from an earlier report carry over.
        ReportRequest request = new ReportRequest();


        // Include client label
        request.setClientLabel(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_client_label), null));

        // Set default range to today
        request.setStartDate(Calendar.getInstance().getTime());
        request.setEndDate(Calendar.getInstance().getTime());

        request.setIncludeExpenses(false);
        request.setApplyDateFilter(false);
        request.setSortByDate(false);
        request.setCustomRange(true);


        request.setIncludeRates(true);
        request.setIncludeTotals(false);
        request.setIncludeTax(false);


        // Only one of the two flags is set here: a checked preview adds the summary, an unchecked
        // one adds notes instead.
        if (previewCheckBox.isChecked()) {
            request.setIncludeSummary(true);
        } else  {
            request.setIncludeNotes(true);

        }

        request.setIncludeTime(true);

        // Limits the report to the selected job; Client Summary later swaps this for all the
        // client's jobs.
        request.setItems(new Job[]{job}); 	// Filter to selected job

        request.setCustomRange(true);
        request.setFooter(getString(R.string.report_footer));



        return request;
    }

 @Override
 public void generateReport(ReportRequest options)
            throws DocumentException, IOException {

        // A new generator is created for every call, so no generator state is shared between
        // reports.
        ReportGenerator reportGenerator = new ReportGenerator();
        reportGenerator.generate(options);
    }

	@Override
	protected void onReportViewed() {
        // Show the Job Billed dialog, if applicable
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.pref_remind_job_billed), true)) {
			Job job = ListJobsActivity.selectedJob;
			// Only an active job is offered the billed dialog.
			if (job != null && job.isActive()) {
				removeDialog(DIALOG_ID);
				showDialog(DIALOG_ID);
			}
		}
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_ID:
				// Managed dialogs are created once per id and then reused; onReportViewed removes
				// it first, so the job array is the selection at the time of this report.
				return BilledJobsDialog.createBilledDialog(this, new Job[] { ListJobsActivity.selectedJob });
		}
		return null;
		
	}

	private class ReportAdapter extends ArrayAdapter<String> {
		
		ReportAdapter() {
			super(QuickReportActivity.this, R.layout.reports_quick_row);
		}

        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused as is; only the two text fields are rewritten for the
			// new position.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.reports_quick_row, parent, false);
			
			ReportItem reportItem = reportItems.get(position);
			((TextView) convertView.findViewById(R.id.reportTitleText)).setText(reportItem.title);
			((TextView) convertView.findViewById(R.id.reportDescriptionText)).setText(reportItem.description);

			return convertView;
		}
		
		
	}

	private class ReportItem {
		public ReportItem(String title, String description) {
			this.title = title;
			this.description = description;
		}

		String title, description;
	}

	/**
	 * Set on each tap and read only inside onItemClick.
	 */
	private ReportItem selectedReportItem;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // The key must match the one read in onRestoreInstanceState.
        outState.putBoolean("previewReportCheckBox", previewCheckBox.isChecked());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the saved state overrides the preference value. Because the
        // listener is already attached, this setChecked also writes the restored value back to the
        // preference.
        previewCheckBox.setChecked(savedInstanceState.getBoolean("previewReportCheckBox"));
	}



    @Override
    public Activity getActivity(){
        // Supplies this activity where the base class asks for an Activity.
        return this;
    }


}
