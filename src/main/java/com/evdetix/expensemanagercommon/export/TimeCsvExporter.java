/*
 * Writes one CSV row for each time entry of the given jobs, led by the client name and job name.
 * Start and end use the date-and-time format.
 */
package com.evdetix.expensemanagercommon.export;

import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.TimeEntry;

public class TimeCsvExporter extends CsvExporter {
    @Override
    protected String toCsv(final Job[] jobs) {
        String target = "Client,Job,Extra,Start,End,Actual Hrs,Reported Hrs,Rate,Amount,Tags,Notes" + NEWLINE;
        for (int i = 0; i < jobs.length; i++) {
            target += formatJob(jobs[i]);
        }
        return target;
    }

    private String formatJob(final Job item) {
        String timeItems = "";
        for (final TimeEntry t : item.getTimeEntries()) {
            timeItems += sanitize(item.getClient().getName()) + "," + sanitize(item.getName()) + "," + formatTime(t) + NEWLINE;
        }
        return timeItems;
    }

    private String formatTime(final TimeEntry t) {
        final String note = (t.getDescription() != null) ? "," + sanitize(t.getDescription()) : ",";
        final String tags = (t.getTags() != null) ? "," + sanitize(t.getTags()) : ",";
        // Actual Hrs is raw minutes divided by 60.0, so 90 minutes gives 1.5, while Reported Hrs
        // comes from getRoundedHours. The label fills the Extra column, and the row has eleven
        // fields like the header.
        return sanitize(t.getLabel()) + "," + dateTimeFormat.format(t.getDate()) + "," + dateTimeFormat.format(t.getEndTime())
                + "," + t.getMinutes() / 60.0 + "," + t.getRoundedHours() + "," + t.getRate()
                + "," + t.getCharge() + tags + note;
    }
}
