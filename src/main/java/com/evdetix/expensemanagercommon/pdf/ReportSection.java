package com.evdetix.expensemanagercommon.pdf;

import com.a.c.am;
import com.a.c.an;
import com.a.c.l;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.reports.ReportRequest;

/**
 * A simple report that generates and displays a job detail report.
 */
public class ReportSection {

	private Job jobData;
	private ReportRequest reportOptions;
	private boolean receiptsOnly;
	private boolean grandTotal;
	
	public ReportSection(Job jobData, ReportRequest reportOptions) {
		this.jobData = jobData;
		this.reportOptions = reportOptions;
		this.grandTotal = reportOptions.isGrouped();
		this.receiptsOnly = reportOptions.isIncludeVoided();
	}

	/**
	 * Build the actual PDF report for the time and expense summaries for the job.
	 * 
	 * @return - a constructed PDF report.
	 * @throws l
	 */
	public am buildReport() throws l {

		/*
		 * Recalculate the totals and return results.
		 */
		jobData.recalculateTotals();

		// grandTotal overrides the title. Otherwise the title is empty in receiptsOnly mode and
		// "Summary" in the default mode.
		String title = receiptsOnly ? "" : "Summary";
		if (grandTotal) {
			title = "Grand Total: " + jobData.getFormattedTotalCharges();
		}
		am content = new am(title, Fonts.sectionFont);
		content.a(1f, 1f);
		
		// The totals, payment figures and purpose appear only when neither grandTotal nor
		// receiptsOnly is set.
		if (grandTotal || receiptsOnly) {
			content.a(new am(" "));

		} else {
			content.a(new am(" "));
	
			am subsection = new am("Total: ", Fonts.bodyFont);
			subsection.a(new an(jobData.getFormattedTotalCharges(), Fonts.labelFont));
			content.a(subsection);
	
			// OK to display payments and balance
			if (reportOptions.isIncludePayments()) {
				subsection = new am("Total Payments: ", Fonts.bodyFont);
				subsection.a(new an(jobData.getFormattedTotalPaid(), Fonts.labelFont));
				content.a(subsection);
		
				subsection = new am("Remaining Balance: ", Fonts.bodyFont);
				subsection.a(new an(jobData.getFormattedBalance(), Fonts.labelFont));
				content.a(subsection);
			}
	
			content.a(new am(jobData.getPurpose(), Fonts.bodyFont));
		}

		/*
		 * Build time section.
		 */
		if (! jobData.getTimeEntries().isEmpty()) {
			content.a(new am(" "));
			content.a(new TimeReport(jobData, reportOptions).buildContent());
		}

		/*
		 * The remaining sections are left out when receiptsOnly is set.
		 */
		if (! receiptsOnly) {
			
			/*
			 * Build mileage section.
			 */
			if (! jobData.getMileageEntries().isEmpty()) {
				content.a(new am(" "));
				content.a(new MileageReport(jobData, reportOptions).buildContent());
			}
	
			/*
			 * Build expense section.
			 */
			if (! jobData.getExpenses().isEmpty()) {
				content.a(new am(" "));
	
				// Relies on the recalculation at the top of this method, since buildExpenseTable
				// does not recalculate totals.
				ExpenseSection expenseSection = new ExpenseSection(jobData, reportOptions);
				content.a(expenseSection.buildExpenseTable());
				content.a(new am(" "));
	
				content.a(expenseSection.buildReceipts());
			}

			/*
			 * Build payment section. Only include this section if "Payments" is selected.
			 */
			if (! jobData.getPayments().isEmpty() && reportOptions.isIncludePayments()) {
				content.a(new am(" "));
				content.a(new PaymentReport(jobData, reportOptions).buildContent());
			}
		}

		return content;
	}
}
