/*
 * Turns a ReportRequest into files under the request's output directory. generate may first narrow
 * each job's entries to the request's start and end dates through filterByDateRange, working on
 * copies. It then takes exactly one path. When expenses are included, it writes per-kind CSV text
 * plus a combined.csv and stops. Otherwise it writes a PDF named after the request's file name:
 * one client summary when receipts are included, one merged section when grouped, or one titled
 * section per job. Each PDF path calls export first, then setTitles and add, then end.
 */
package com.evdetix.expensemanagercommon.reports;

import com.evdetix.expensemanagercommon.export.ExpenseCsvExporter;
import com.evdetix.expensemanagercommon.export.MileageCsvExporter;
import com.evdetix.expensemanagercommon.export.PaymentCsvExporter;
import com.evdetix.expensemanagercommon.export.TimeCsvExporter;
import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Mileage;
import com.evdetix.expensemanagercommon.model.Payment;
import com.evdetix.expensemanagercommon.model.Project;
import com.evdetix.expensemanagercommon.model.TimeEntry;
import com.evdetix.expensemanagercommon.pdf.ClientSummarySection;
import com.evdetix.expensemanagercommon.pdf.ExpenseSection;
import com.evdetix.expensemanagercommon.pdf.PdfExporter;
import com.evdetix.expensemanagercommon.pdf.ReportSection;
import com.lowagie.text.DocumentException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class ReportGenerator {
    /**
     * The branches are exclusive and are checked in order: includeExpenses wins over
     * includeReceipts, which wins over grouped. For example, a request with both includeExpenses
     * and includeReceipts set yields only CSV output and no PDF.
     */
    public void generate(ReportRequest request) throws DocumentException, IOException {
        Job[] items = request.getItems();
        // The filter works on copies, so the request's own jobs keep all their entries.
        if (request.isApplyDateFilter()) {
            items = filterByDateRange(items, request.getStartDate(), request.getEndDate());
        }
        // Built up front but read only by the PDF paths. For example, outputDir "/sdcard/rep" and
        // fileName "may" give "/sdcard/rep/may.pdf".
        String pdfExport = request.getOutputDir() + "/" + request.getFileName() + ".pdf";
        if (request.isIncludeExpenses()) {
            ExpenseCsvExporter expenseCsvExporter = new ExpenseCsvExporter();
            // Each writeCsv call is given a file path, and its returned text is reused below as
            // one block of combined.csv.
            String expensesCsv = expenseCsvExporter.writeCsv(request.getOutputDir() + "/expenses.csv", items);
            MileageCsvExporter mileageCsvExporter = new MileageCsvExporter();
            String mileageCsv = mileageCsvExporter.writeCsv(request.getOutputDir() + "/mileage.csv", items);
            TimeCsvExporter timeCsvExporter = new TimeCsvExporter();
            String timeCsv = timeCsvExporter.writeCsv(request.getOutputDir() + "/time.csv", items);
            // Stays empty when payments are excluded; it is then never written, because the
            // Payments block below checks the same flag.
            String paymentsCsv = "";
            if (request.isIncludePayments()) {
                paymentsCsv = new PaymentCsvExporter().writeCsv(request.getOutputDir() + "/payment.csv", items);
            }
            // combined.csv stacks Time, Mileage, Expenses and, if enabled, Payments. Each block
            // sits under its own heading line, and blocks are separated by two CRLF breaks.
            // getBytes uses the platform default charset.
            FileOutputStream fileOutputStream = new FileOutputStream(new File(request.getOutputDir() + "/combined.csv"));
            try {
                fileOutputStream.write("Time\r\n".getBytes());
                fileOutputStream.write(timeCsv.getBytes());
                fileOutputStream.write("\r\n".getBytes());
                fileOutputStream.write("\r\n".getBytes());
                fileOutputStream.write("Mileage\r\n".getBytes());
                fileOutputStream.write(mileageCsv.getBytes());
                fileOutputStream.write("\r\n".getBytes());
                fileOutputStream.write("\r\n".getBytes());
                fileOutputStream.write("Expenses\r\n".getBytes());
                fileOutputStream.write(expensesCsv.getBytes());
                if (request.isIncludePayments()) {
                    fileOutputStream.write("\r\n".getBytes());
                    fileOutputStream.write("\r\n".getBytes());
                    fileOutputStream.write("Payments\r\n".getBytes());
                    fileOutputStream.write(paymentsCsv.getBytes());
                }
                fileOutputStream.flush();
            } finally {
                // Closing in finally releases the file even when a write throws; the exception
                // still reaches the caller.
                fileOutputStream.close();
            }
            // Returning here means an expenses request never produces a PDF.
            return;
        }
        // Shared by the grouped loop and the per-job loop; only one of them runs in any call.
        int i = 0;
        if (request.isIncludeReceipts()) {
            // This path does not read items at all. getAccount() must be non-null, or getName()
            // throws.
            Project account = request.getAccount();
            PdfExporter pdfExporter = new PdfExporter();
            pdfExporter.export(pdfExport, request.getDateRangeText(), request.getFooter(), request.getClientLabel());
            ClientSummarySection clientSummarySection = new ClientSummarySection(account);
            pdfExporter.setTitles("Client Summary: ", account.getName());
            pdfExporter.add(clientSummarySection.buildSummary());
            pdfExporter.end();
        } else if (request.isGrouped()) {
            // A null item array in grouped or per-job mode writes no PDF, and the method returns
            // without error.
            if (items != null) {
                PdfExporter pdfExporter = new PdfExporter();
                pdfExporter.export(pdfExport, request.getDateRangeText(), request.getFooter(), request.getClientLabel());
                // Every job's expenses, mileage, time entries and payments are handed to this one
                // new Job, so the section builders see a single job.
                Job combinedEntries = new Job();
                while (i < items.length) {
                    Job job = items[i];
                    combinedEntries.addAllExpenses(job.getExpenses());
                    combinedEntries.addAllMileageEntries(job.getMileageEntries());
                    combinedEntries.addAllTimeEntries(job.getTimeEntries());
                    combinedEntries.addAllPayments(job.getPayments());
                    i++;
                }
                // reportType is checked in COMBINED, CATEGORY, PAYMENT order. If the value matches
                // none of these, the exporter is opened but no section is added and end() is
                // never called.
                if (request.isCombinedReport()) {
                    // The combined report uses the same ReportSection builder as the per-job path,
                    // applied to the merged job.
                    ReportSection reportSection = new ReportSection(combinedEntries, request);
                    pdfExporter.setTitles("", "Combined Report");
                    pdfExporter.add(reportSection.buildReport());
                    pdfExporter.end();
                } else if (request.isCategoryReport()) {
                    ExpenseSection expenseSection = new ExpenseSection(combinedEntries, request);
                    pdfExporter.setTitles("Category Report", "");
                    // Category and payment reports both add ExpenseSection.buildScaled(); only the
                    // title text differs.
                    pdfExporter.add(expenseSection.buildScaled());
                    pdfExporter.end();
                } else if (request.isPaymentReport()) {
                    ExpenseSection expenseSection = new ExpenseSection(combinedEntries, request);
                    pdfExporter.setTitles("Payment Report", "");
                    pdfExporter.add(expenseSection.buildScaled());
                    pdfExporter.end();
                }
            }
        } else if (items != null) {
            // Per-job path: all jobs go into one PDF, each job with its own titles and section.
            PdfExporter pdfExporter = new PdfExporter();
            pdfExporter.export(pdfExport, request.getDateRangeText(), request.getFooter(), request.getClientLabel());
            while (i < items.length) {
                Job job = items[i];
                ReportSection reportSection = new ReportSection(job, request);
                // Each job after the first starts on a new page before its titles are set, so
                // every page's header shows its own job. end() closes the document after the loop.
                if (i > 0) {
                    pdfExporter.begin();
                }
                // When includeVoided is set, every job is titled "Time Report" instead of using
                // the job name. getClient() must be non-null for each job.
                pdfExporter.setTitles(job.getClient().getName() + ": ", request.isIncludeVoided() ? "Time Report" : job.getName());
                pdfExporter.add(reportSection.buildReport());
                i++;
            }
            pdfExporter.end();
        }
    }

    /**
     * Keeps only the expenses, mileage, time entries and payments for which isWithinRange(date,
     * date2) is true, in copies of the jobs; the given jobs are left as they are. A null array is
     * returned unchanged.
     */
    private Job[] filterByDateRange(Job[] jobArr, Date date, Date date2) {
        if (jobArr != null) {
            // Cloning gives a new array, so replacing its slots below leaves the request's own
            // array untouched.
            jobArr = jobArr.clone();
            for (int i = 0; i < jobArr.length; i++) {
                Job job = jobArr[i];
                // The copy is built from these header fields; its four entry lists are then set
                // below from the filtered results.
                Job copy = new Job(job.getName(), job.getPurpose(), job.getClient(), job.getRate(), job.isReimbursable(), job.getStatus(), job.getDate());
                jobArr[i] = copy;
                ArrayList arrayList = new ArrayList();
                Iterator<Expense> it = job.getExpenses().iterator();
                while (it.hasNext()) {
                    Expense next = it.next();
                    // Expenses and payments are tested with isDateInRange, while mileage and time
                    // entries use isWithinRange; all four get the same two dates.
                    if (next.isDateInRange(date, date2)) {
                        arrayList.add(next);
                    }
                }
                // When nothing matches, the copy gets an empty list rather than null.
                copy.setExpenses(arrayList);
                ArrayList arrayList2 = new ArrayList();
                Iterator<Mileage> it2 = job.getMileageEntries().iterator();
                while (it2.hasNext()) {
                    Mileage next2 = it2.next();
                    if (next2.isWithinRange(date, date2)) {
                        arrayList2.add(next2);
                    }
                }
                copy.setMileageEntries(arrayList2);
                ArrayList arrayList3 = new ArrayList();
                Iterator<TimeEntry> it3 = job.getTimeEntries().iterator();
                while (it3.hasNext()) {
                    TimeEntry next3 = it3.next();
                    if (next3.isWithinRange(date, date2)) {
                        arrayList3.add(next3);
                    }
                }
                copy.setTimeEntries(arrayList3);
                ArrayList arrayList4 = new ArrayList();
                Iterator<Payment> it4 = job.getPayments().iterator();
                while (it4.hasNext()) {
                    Payment next4 = it4.next();
                    if (next4.isDateInRange(date, date2)) {
                        arrayList4.add(next4);
                    }
                }
                copy.setPayments(arrayList4);
            }
        }
        // The entry objects are shared between each original job and its copy; only the jobs,
        // lists and array are new.
        return jobArr;
    }
}
