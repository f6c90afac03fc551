/*
 * Generates PDF reports with ReportGenerator and reads them back page by page with OpenPDF's text
 * extractor. setUp saves the client every job uses, and saveJobWithEntries saves a job with fixed
 * entries and reloads it. request fills the fields all tests share. generate runs the report,
 * checks each page's stamps and keeps the document title in a field for the asserts. Each test
 * then sets the options it covers and searches the extracted text.
 */
package com.evdetix.expensemanagercommon.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdetix.expensemanagercommon.AppTestBase;
import com.evdetix.expensemanagercommon.database.ClientDao;
import com.evdetix.expensemanagercommon.database.JobDao;
import com.evdetix.expensemanagercommon.files.FileUtils;
import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Mileage;
import com.evdetix.expensemanagercommon.model.Payment;
import com.evdetix.expensemanagercommon.model.Project;
import com.evdetix.expensemanagercommon.model.TimeEntry;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * Reports generated as the report screens ask for them, from jobs saved through the DAOs and
 * read back with OpenPDF.
 */
public class ReportGeneratorTest extends AppTestBase {
	/**
	 * The app's reports folder; it also serves as the request title and as the folder the PDF is
	 * read from.
	 */
	private String dir;
	private Project client;
	/**
	 * Set by generate from the PDF's info dictionary, so it holds a value only after a generate
	 * call.
	 */
	private String pdfTitle;

	@Before
	public void setUp() throws Exception {
		dir = FileUtils.getReportsDir(context);
		new File(dir).mkdirs();
		// Saved before any job, so each job refers to a stored client.
		client = new Project("Acme", 50.0, "AC", 15);
		ClientDao.getInstance().save(client, context);
	}

	/** A job saved through JobDao and read back with its entries, as the screens load it. */
	private Job saveJobWithEntries(String name) throws Exception {
		Job job = new Job(name, "Fix the " + name, client, 0.5, false, Job.Status.ACTIVE, null);
		// This second expense is dated outside the request's 2020 range, which the date-filter
		// test relies on.
		job.addExpense(new Expense(job, "Visa", 45.12, "Mon, Jan 06, 2020", "Parts", "Hardware Store", "nails"));
		job.addExpense(new Expense(job, "Cash", 10.00, "Fri, Jan 08, 2021", "Food", "Diner", "lunch"));
		// 10.1 + 20.2 miles at 0.5 a mile is 15.15; the 90-minute entry at 50 an hour is 75.00.
		job.addMileageEntry(new Mileage(job, "Mon, Jan 06, 2020", 10.1, 1000.0, 1010.1, "site", "drive"));
		job.addMileageEntry(new Mileage(job, "Tue, Jan 07, 2020", 20.2, 1010.1, 1030.3, "site", "back"));
		job.addTimeEntry(new TimeEntry(job, "Mon, Jan 06, 2020 08:00", "Mon, Jan 06, 2020 09:30", "framing", "Coding", 50.0, "WO1"));
		job.addPayment(new Payment(job, "Tue, Jan 07, 2020", 100.0, "CHK", "deposit", null, null));
		job.addPayment(new Payment(job, "Wed, Jan 08, 2020", 20.0, "CASH", "tip", null, null));
		JobDao.getInstance().insertJob(job, context);
		// Reloaded so the report works on the job as the database returns it, entries included.
		return JobDao.getInstance().getJob(job.getId(), true, context);
	}

	private ReportRequest request(String fileName, Job... jobs) throws Exception {
		ReportRequest request = new ReportRequest();
		request.setTitle(dir);
		request.setOutputDir(dir);
		request.setFileName(fileName);
		// The two-line label must appear on every page, which generate checks.
		request.setClientLabel("Me Inc\n1 Main St");
		request.setFooter("Tester");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		request.setStartDate(f.parse("2020-01-01"));
		request.setEndDate(f.parse("2020-12-31"));
		request.setIncludeTime(true);
		request.setIncludeRates(true);
		request.setItems(jobs);
		return request;
	}

	/** Generates the report and returns the text of each page, after checking the page stamps. */
	private String[] generate(ReportRequest request) throws Exception {
		new ReportGenerator().generate(request);
		// The generator writes fileName.pdf into outputDir, and the reader opens that same path.
		PdfReader reader = new PdfReader(dir + "/" + request.getFileName() + ".pdf");
		String[] pages = new String[reader.getNumberOfPages()];
		for (int i = 0; i < pages.length; i++) {
			// OpenPDF numbers pages from 1.
			pages[i] = new PdfTextExtractor(reader).getTextFromPage(i + 1);
			assertTrue(pages[i], pages[i].contains("page " + (i + 1)) && pages[i].contains("Created by Tester.")
					&& pages[i].contains("Me Inc") && pages[i].contains("1 Main St"));
		}
		pdfTitle = (String) reader.getInfo().get("Title");
		reader.close();
		return pages;
	}

	@Test
	public void jobInvoiceHoldsTimeMileageExpensesAndPayments() throws Exception {
		ReportRequest request = request("Acme_Roof", saveJobWithEntries("Roof"));
		request.setIncludeMileage(true);
		request.setIncludePayments(true);
		request.setIncludeTotals(true);
		request.setSortByDate(true);
		String text = String.join("\n", generate(request));

		assertEquals("Acme: Roof", pdfTitle);
		assertTrue(text, text.contains("Acme: Roof") && text.contains("Summary"));
		// 90 minutes at 50 an hour; the mileage total is formatted like its rows
		assertTrue(text, text.contains("1.50$50.00/hr$75.00"));
		// In doubles 10.1 + 20.2 is 30.299999999999997, so the total must be rounded to one
		// decimal the way the rows are.
		assertTrue(text, text.contains("30.3 mi") && !text.contains("30.29"));
		assertTrue(text, text.contains("Hardware Store") && text.contains("45.12"));
		// payments grouped and summed by label
		assertTrue(text, text.contains("CASH - ") && text.contains("CHK - ") && text.indexOf("tip") < text.indexOf("deposit"));
	}

	@Test
	public void jobsEachGetTheirOwnPagesAndTheDateFilterLeavesTheJobsAlone() throws Exception {
		ReportRequest request = request("Detailed_Job_Reports", saveJobWithEntries("Roof"), saveJobWithEntries("Deck"));
		// The date filter keeps the out-of-range Diner expense off the page, yet the job objects
		// must still hold both expenses.
		request.setApplyDateFilter(true);
		String[] pages = generate(request);

		// Each job gets exactly one page.
		assertEquals(2, pages.length);
		assertTrue(pages[0], pages[0].contains("Acme: Roof") && !pages[0].contains("Deck"));
		assertTrue(pages[1], pages[1].contains("Acme: Deck") && !pages[1].contains("Roof"));
		assertFalse(pages[0], pages[0].contains("Diner"));
		assertEquals(2, request.getItems()[0].getExpenses().size());
	}

	@Test
	public void combinedReportTotalsBothJobs() throws Exception {
		ReportRequest request = request("Detailed_Job_Reports", saveJobWithEntries("Roof"), saveJobWithEntries("Deck"));
		// Grouped puts both jobs into one combined report with a grand total.
		request.setGrouped(true);
		String text = String.join("\n", generate(request));

		// Each job adds up to 45.12 + 10.00 + 15.15 + 75.00 = 145.27, so two jobs give 290.54; no
		// date filter applies here.
		assertTrue(text, text.contains("Combined Report"));
		// (45.12 + 10.00 + 15.15 mileage + 75.00 time) for each of the two jobs
		assertTrue(text, text.contains("Grand Total: ") && text.contains("290.54"));
	}

	@Test
	public void paymentReportGroupsTheExpensesByMethod() throws Exception {
		ReportRequest request = request("payment_summary", saveJobWithEntries("Deck"));
		request.setGrouped(true);
		// The payment report groups expenses by payment method, so Visa gets its own summary line.
		request.setReportType(ReportRequest.PAYMENT);
		request.setIncludeRates(false);
		request.setIncludeTotals(true);
		request.setSortByDate(true);
		String text = String.join("\n", generate(request));
		assertTrue(text, text.contains("Payment Report") && text.contains("Payment Method Summary:") && text.contains("Visa - "));
		// The Diner expense is dated after the Hardware Store one, yet it must print first.
		assertTrue(text, text.indexOf("Diner") < text.indexOf("Hardware Store"));
	}
}
