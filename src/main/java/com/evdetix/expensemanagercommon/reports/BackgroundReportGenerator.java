/*
 * Runs report generation on a background thread behind a modal progress dialog. onPreExecute shows
 * the dialog on the UI thread. doInBackground rewrites the request's title, output directory and
 * file name, empties the output directory, then calls the callback's generateReport if external
 * storage is mounted, collecting failures in errors. onPostExecute closes the dialog, passes any
 * errors to CrashReporter and then calls postReportGenerationWork. The errors list is written in
 * doInBackground and read afterwards in onPostExecute.
 */
package com.evdetix.expensemanagercommon.reports;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.evdetix.crash.CrashReporter;
import com.evdetix.crash.ReportedError;
import com.evdetix.expensemanagercommon.files.FileUtils;

import java.io.File;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.DONUT)
public class BackgroundReportGenerator extends AsyncTask<Void, Integer, Void> {

	private final ProgressDialog progressDialog;
	private ArrayList<ReportedError> errors = new ArrayList<ReportedError>();
	private ReportRequest reportOptions;
	private ReportCallback listener;
	private Context context;

	/**
	 * The callback's activity is both the owner of the dialog and the context used for path
	 * lookups.
	 */
	public BackgroundReportGenerator(ReportCallback listener, ReportRequest reportOptions) {
		this.reportOptions = reportOptions;
		this.listener = listener;
		this.progressDialog = new ProgressDialog(listener.getActivity());
		this.context = listener.getActivity();
	}

	@Override
	protected void onPreExecute() {
		progressDialog.setTitle("Processing");
		progressDialog.setMessage("Please Wait...");
		progressDialog.setIndeterminate(true);
		// The dialog cannot be cancelled, so the user cannot close it before onPostExecute does.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected Void doInBackground(Void... voids) {
		errors.clear();
		// Must come before the delete, because it sets the output directory that deleteFilesIn and
		// mkdirs use.
		prepareOptions(reportOptions, context);
		deleteFilesIn(reportOptions.getOutputDir());

		String state = Environment.getExternalStorageState();

		File outputDir = new File(reportOptions.getOutputDir());
		outputDir.mkdirs();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			try {
				// Any exception from the callback is caught and recorded, so the task still
				// reaches onPostExecute.
				listener.generateReport(reportOptions);
			} catch (Exception e) {
				errors.add(new ReportedError("Problem encountered while creating the PDF report.", e));
			}
		} else {
			errors.add(new ReportedError("Unable to send report while SD card is not available or phone is connected to computer."));
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (progressDialog.isShowing()) {
			// A failure to dismiss is ignored so that the error report and the callback below
			// still run.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// do nothing
			}
		}
		
		if (!errors.isEmpty()) {
			CrashReporter.getInstance().reportErrors(listener.getActivity(), errors, "Failure occurred while generating report.");
		}
		
		// Called even when errors were reported.
		listener.postReportGenerationWork(reportOptions);
	}

	/**
	 * Deletes only direct entries: File.delete fails on a non-empty subdirectory, and a missing
	 * directory lists as null and is skipped.
	 */
	private void deleteFilesIn(String outputDir) {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File report = new File(outputDir);
			String[] fileNames = report.list();
			if (fileNames != null) {
				for (String file : fileNames) {
					new File(outputDir, file).delete();
				}
			}
		}
	}

	private void prepareOptions(ReportRequest options, Context context) {
		options.setTitle(FileUtils.getExternalFilesDir(context).toString());
		options.setOutputDir(FileUtils.getReportsDir(context));
		options.setFileName(sanitizeFileName(options.getFileName()));
	}
	
	/**
	 * Replaces each character that sanitizeChar rejects with an underscore; a null name gives an
	 * empty string. Example: Trip Report.pdf becomes Trip_Report_pdf, because both the space and
	 * the dot are replaced.
	 */
	private String sanitizeFileName(String fileName) {
		String result = "";
		if (fileName != null) {
			for (char c : fileName.toCharArray()) {
				char newC = sanitizeChar(c);
				result += String.valueOf(newC);
			}
		}
		return result;
	}
	
	private char sanitizeChar(char c) {
		return Character.isLetterOrDigit(c) || c == '&' || c == '@' || c == '{' || c == '}' || c == '['
				|| c == ']' || c == '$' || c == '-' || c == '!' || c == '#' || c == '(' || c == ')' ||
				c == '%'  || c == '~' || c == '+' ? c : '_';
	}
}
