/*
 * Writes one CSV row for each mileage entry of the given jobs, led by the client name, the job
 * name and the job's rate. The unit column comes from Mileage.getUnit, and the amount is formatted
 * with Expense.amountFormat.
 */
package com.evdetix.expensemanagercommon.export;

import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Mileage;

public class MileageCsvExporter extends CsvExporter {
    @Override
    protected String toCsv(final Job[] jobs) {
        String target = "Client,Job,Rate,Date,Start,End,Distance,UOM,Amount,Tags,Notes" + NEWLINE;
        for (int i = 0; i < jobs.length; i++) {
            target += formatJob(jobs[i]);
        }
        return target;
    }

    private String formatJob(final Job job) {
        String mileages = "";
        for (final Mileage m : job.getMileageEntries()) {
            // The job's rate is repeated on every one of its rows under the Rate header.
            mileages += sanitize(job.getClient().getName()) + "," + sanitize(job.getName()) + "," + job.getRate() + "," + formatMileage(m) + NEWLINE;
        }
        return mileages;
    }

    private String formatMileage(final Mileage m) {
        // Notes and tags each carry a leading comma, so a null still leaves an empty field and the
        // row keeps the header's eleven fields.
        final String note = (m.getNote() != null) ? "," + sanitize(m.getNote()) : ",";
        final String description = (m.getTags() != null) ? "," + sanitize(m.getTags()) : ",";
        // Start and end readings are written under the Start and End headers; null becomes an empty
        // field.
        return dateFormat.format(m.getDate()) + "," + ((m.getStartMileage() == null) ? "" : m.getStartMileage()) + ","
                + ((m.getEndMileage() == null) ? "" : m.getEndMileage()) + "," + m.getDistance() + "," + Mileage.getUnit() + ","
                + Expense.amountFormat.format(m.getCost()) + description + note;
    }
}
