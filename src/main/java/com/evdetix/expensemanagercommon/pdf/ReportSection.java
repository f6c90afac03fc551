package com.evdetix.expensemanagercommon.pdf;

import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.reports.ReportRequest;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;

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
	 * @throws DocumentException
	 */
	public Paragraph buildReport() throws DocumentException {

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
		Paragraph content = new Paragraph(title, Fonts.sectionFont);
		content.setLeading(1f, 1f);
		
		// The totals, payment figures and purpose appear only when neither grandTotal nor
		// receiptsOnly is set.
		if (grandTotal || receiptsOnly) {
			content.add(new Paragraph(" "));

		} else {
			content.add(new Paragraph(" "));
	
			Paragraph subsection = new Paragraph("Total: ", Fonts.bodyFont);
			subsection.add(new Phrase(jobData.getFormattedTotalCharges(), Fonts.labelFont));
			content.add(subsection);
	
			// OK to display payments and balance
			if (reportOptions.isIncludePayments()) {
				subsection = new Paragraph("Total Payments: ", Fonts.bodyFont);
				subsection.add(new Phrase(jobData.getFormattedTotalPaid(), Fonts.labelFont));
				content.add(subsection);
		
				subsection = new Paragraph("Remaining Balance: ", Fonts.bodyFont);
				subsection.add(new Phrase(jobData.getFormattedBalance(), Fonts.labelFont));
				content.add(subsection);
			}
	
			content.add(new Paragraph(jobData.getPurpose(), Fonts.bodyFont));
		}

		/*
		 * Build time section.
		 */
		if (! jobData.getTimeEntries().isEmpty()) {
			content.add(new Paragraph(" "));
			content.add(new TimeReport(jobData, reportOptions).buildContent());
		}

		/*
		 * The remaining sections are left out when receiptsOnly is set.
		 */
		if (! receiptsOnly) {
			
			/*
			 * Build mileage section.
			 */
			if (! jobData.getMileageEntries().isEmpty()) {
				content.add(new Paragraph(" "));
				content.add(new MileageReport(jobData, reportOptions).buildContent());
			}
	
			/*
			 * Build expense section.
			 */
			if (! jobData.getExpenses().isEmpty()) {
				content.add(new Paragraph(" "));
	
				// Relies on the recalculation at the top of this method, since buildExpenseTable
				// does not recalculate totals.
				ExpenseSection expenseSection = new ExpenseSection(jobData, reportOptions);
				content.add(expenseSection.buildExpenseTable());
				content.add(new Paragraph(" "));
	
				content.add(expenseSection.buildReceipts());
			}

			/*
			 * Build payment section. Only include this section if "Payments" is selected.
			 */
			if (! jobData.getPayments().isEmpty() && reportOptions.isIncludePayments()) {
				content.add(new Paragraph(" "));
				content.add(new PaymentReport(jobData, reportOptions).buildContent());
			}
		}

		return content;
	}
}
