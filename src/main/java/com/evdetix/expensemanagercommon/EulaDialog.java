/*
 * Shows a one-time license agreement dialog whose text comes from an app asset, and records
 * acceptance in private shared preferences so that later calls return at once. showEula checks the
 * stored flag, builds an AlertDialog with the text from readEulaText, and wires its buttons.
 * Accepting stores the flag and then notifies the activity if it implements AcceptListener.
 * Refusing or cancelling finishes the activity instead. The return value tells the caller whether
 * a dialog was shown.
 */
package com.evdetix.expensemanagercommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class EulaDialog {

    private static final String PREFS_NAME = "eula";
	private static final String ACCEPTED_KEY = "eula.accepted";
	private static final String ASSET_NAME = "EULA";

	public static boolean showEula(final Activity activity) {

		final SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Once the flag is set, no dialog is built and false is returned, so the caller can carry
		// on directly.
		if (prefs.getBoolean(ACCEPTED_KEY, false)) {
			return false;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(AppResources.StringIds.eula_title);
		// Being cancellable lets the back key reach the cancel listener below, which treats it the
		// same as refusing.
		builder.setCancelable(true);
		builder.setPositiveButton(AppResources.StringIds.eula_accept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				markAccepted(prefs);
				if (activity instanceof AcceptListener) {
					((AcceptListener) activity).onAccepted();
				}
			}
		});

		builder.setNegativeButton(AppResources.StringIds.eula_refuse, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				finishActivity(activity);
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				finishActivity(activity);
			}
		});
		builder.setMessage(readEulaText(activity));

		final AlertDialog dialog = builder.create();
		dialog.show();
		return true;
	}

	private static void markAccepted(final SharedPreferences prefs) {

		// commit writes synchronously, so the flag is stored before onAccepted runs.
		prefs.edit().putBoolean(ACCEPTED_KEY, true).commit();
	}

	private static void finishActivity(final Activity activity) {

		activity.finish();
	}

	private static CharSequence readEulaText(final Activity activity) {

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(ASSET_NAME)));
			String line;
			final StringBuilder eulaText = new StringBuilder();
			// readLine strips each line ending and '\n' is added back, so "\r\n" endings in the
			// asset come out as '\n'.
			while ((line = reader.readLine()) != null) {
				eulaText.append(line).append('\n');
			}
			return eulaText;
		} catch (final IOException e) {
			// A missing or unreadable asset yields an empty message, but the dialog still shows
			// with its buttons.
			return "";
		} finally {
			// Runs on both the return path and the error path; reader is still null if opening the
			// asset threw.
			closeQuietly(reader);
		}
	}

	private static void closeQuietly(final Closeable closeable) {

		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (final IOException e) {
			// failures on close are ignored
		}
	}

	/**
	 * Optional callback an Activity can implement to hear, after the flag is stored, that the user
	 * accepted.
	 */
	public interface AcceptListener {

		void onAccepted();
	}
}
