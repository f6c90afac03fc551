/*
 * Writes one CSV row for each expense of the given jobs, led by the sanitized client name and job
 * name. Jobs with no expenses add nothing, and the columns follow the header built in toCsv.
 */
package com.evdetix.expensemanagercommon.export;

import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.Job;

public class ExpenseCsvExporter extends CsvExporter {
    @Override
    protected String toCsv(final Job[] jobs) {
        String target = "Client,Job,Date,Amount,Payment,Currency,Tag,Merchant,Notes,Conversion Rate" + NEWLINE;
        for (int i = 0; i < jobs.length; i++) {
            target += formatJob(jobs[i]);
        }
        return target;
    }

    private String formatJob(final Job item) {
        String expenseRows = "";
        for (final Expense e : item.getExpenses()) {
            expenseRows += sanitize(item.getClient().getName()) + "," + sanitize(item.getName()) + "," + formatExpense(e) + NEWLINE;
        }
        return expenseRows;
    }

    private String formatExpense(final Expense e) {
        // Both optional fields carry their own leading comma, so a null still leaves an empty
        // field and the column count matches the header.
        final String note = (e.getDescription() != null) ? "," + sanitize(e.getDescription()) : ",";
        final String merchant = (e.getMerchant() != null) ? "," + sanitize(e.getMerchant()) : ",";
        // Merchant is placed before note, matching the Merchant,Notes order in the header; the
        // rate comes last under Conversion Rate.
        return dateFormat.format(e.getDate()) + "," + e.getAmount() + "," + sanitize(e.getPaymentMethod()) + "," + e.getCurrency() + "," + sanitize(e.getTag())
                + merchant + note + "," + e.getRate();
    }
}
