/*
 * Base for the CSV exporters. Subclasses build the whole document as one String in toCsv, and
 * writeCsv writes it to a file path and returns it. sanitize keeps free text from breaking the
 * comma layout, and NEWLINE ends each row.
 */
package com.evdetix.expensemanagercommon.export;

import com.evdetix.expensemanagercommon.model.Job;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public abstract class CsvExporter {

    /**
     * Date-only format for the expense, mileage and payment rows.
     */
    protected static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Date-and-minutes format for the start and end of time entries.
     */
    protected static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static final String COMBINED_FILE = "combined.csv";
    public static final String EXPENSES_FILE = "expenses.csv";
    public static final String MILEAGE_FILE = "mileage.csv";
    public static final String TIME_FILE = "time.csv";
    public static final String PAYMENT_FILE = "payment.csv";
    public static final String NEWLINE = "\r\n";

    public String writeCsv(String target, Job[] jobs) throws IOException {
        File targetFile = new File(target);
        // Creates or truncates the target file; the finally block closes it even when toCsv or
        // write throws.
        FileOutputStream fos = new FileOutputStream(targetFile);
        try {
            String s = toCsv(jobs);
            // getBytes encodes with the platform default charset.
            fos.write(s.getBytes());
            fos.flush();
            return s;
        } finally {
            fos.close();
        }
    }

    protected String sanitize(String value) {
        if (value != null) {
            // Commas become semicolons, so "Smith, Jones" stays one field as "Smith; Jones".
            // Control characters, newlines and tabs among them, then become spaces so each record
            // stays on one line. Null is returned unchanged.
            value = value.replaceAll(",", ";");
            value = value.replaceAll("\\p{Cntrl}", " ");
        }
        return value;
    }

    protected abstract String toCsv(Job[] jobs);

}
