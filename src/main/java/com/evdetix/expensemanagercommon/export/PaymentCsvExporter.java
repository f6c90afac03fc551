/*
 * Writes one CSV row for each payment of the given jobs, led by the sanitized client name and job
 * name, with columns in the header's order.
 */
package com.evdetix.expensemanagercommon.export;

import com.evdetix.expensemanagercommon.model.Payment;
import com.evdetix.expensemanagercommon.model.Job;

public class PaymentCsvExporter extends CsvExporter {
    @Override
    protected String toCsv(final Job[] jobs) {
        String target = "Client,Job,Date,Amount,Type,Currency,Notes,Rate" + NEWLINE;
        for (int i = 0; i < jobs.length; i++) {
            target += formatJob(jobs[i]);
        }
        return target;
    }

    private String formatJob(final Job item) {
        String payments = "";
        for (final Payment payment : item.getPayments()) {
            payments += sanitize(item.getClient().getName()) + "," + sanitize(item.getName()) + "," + formatPayment(payment) + NEWLINE;
        }
        return payments;
    }

    private String formatPayment(final Payment e) {
        final String note = (e.getDescription() != null) ? "," + sanitize(e.getDescription()) : ",";
        // The label fills the Type column. The note carries its own comma, so a null note leaves
        // an empty Notes field before Rate.
        return dateFormat.format(e.getDate()) + "," + e.getAmount() + "," + sanitize(e.getLabel()) + "," + e.getCurrency() + note + "," + e.getRate();
    }
}
