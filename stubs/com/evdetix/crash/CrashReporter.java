/*
 * Stand-in for the maker's crash reporter (com.evdetix.crash), which can't be had. It logs each
 * failure and tells the user: on an Activity through its dialog 97 (error) or 98 (storage full),
 * which the screens build with createErrorDialog / createDiskFullDialog.
 */
package com.evdetix.crash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.util.Log;

import java.util.ArrayList;

public class CrashReporter {

	private static final String TAG = "CrashReporter";
	private static CrashReporter instance;

	private String lastMessage = "";

	public static CrashReporter getInstance() {
		if (instance == null) {
			instance = new CrashReporter();
		}
		return instance;
	}

	public void reportException(Context context, String message, Exception e) {
		Log.e(TAG, message, e);
		lastMessage = e == null ? message : message + "\n\n" + e;
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
			final boolean diskFull = isDiskFull(e);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog(activity, diskFull ? DialogIds.DISK_FULL_DIALOG : DialogIds.ERROR_DIALOG);
				}
			});
		}
	}

	public void reportErrors(final Activity activity, ArrayList<ReportedError> errors, final String title) {
		final StringBuilder text = new StringBuilder();
		for (ReportedError error : errors) {
			Log.e(TAG, error.getMessage(), error.getException());
			text.append(error.getMessage()).append('\n');
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				buildDialog(activity, title, text.toString().trim()).show();
			}
		});
	}

	public Dialog createErrorDialog(Activity activity) {
		return buildDialog(activity, "Error", lastMessage);
	}

	public Dialog createDiskFullDialog(Activity activity) {
		return buildDialog(activity, "Storage Full",
				"There is not enough free storage to save your data. Please free some space and try again.");
	}

	/**
	 * Each report is shown afresh; a screen that builds no dialog for the id gets a plain one.
	 */
	@SuppressWarnings("deprecation")
	private void showDialog(Activity activity, int id) {
		activity.removeDialog(id);
		try {
			activity.showDialog(id);
		} catch (IllegalArgumentException e) {
			(id == DialogIds.DISK_FULL_DIALOG ? createDiskFullDialog(activity) : createErrorDialog(activity)).show();
		}
	}

	private static boolean isDiskFull(Throwable e) {
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof SQLiteFullException || String.valueOf(t.getMessage()).contains("ENOSPC")) {
				return true;
			}
		}
		return false;
	}

	private static Dialog buildDialog(Activity activity, String title, String message) {
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
