/*
 * Declares the hooks a report caller provides: the Android activity, the step that generates a
 * report for a request, and follow-up work after generation.
 */
package com.evdetix.expensemanagercommon.reports;

import android.app.Activity;

import com.lowagie.text.DocumentException;

import java.io.IOException;

public interface ReportCallback {
    Activity getActivity();

    void generateReport(ReportRequest reportRequest) throws DocumentException, IOException;

    void postReportGenerationWork(ReportRequest reportRequest);
}
