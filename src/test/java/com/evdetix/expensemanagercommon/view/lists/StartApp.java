/*
 * Runs the launcher once under Robolectric and prints what it shows rather than checking it. First
 * it starts the currency-rates and Drive servers and writes their URLs into the app's default
 * preferences, all before the launcher is built. After the main looper is drained it prints the
 * title, the action bar summary, the list rows, the visible menu items and any dialog that is
 * showing. It then draws the window into a PNG and stops both servers.
 */
package com.evdetix.expensemanagercommon.view.lists;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.evdetix.expensemanagercommon.R;

import currencyapi.CurrencyApiServer;
import driveapi.DriveApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * Starts the app with Robolectric as its host, outside the normal test run (surefire picks no
 * class by this name): mvn -B -q test -Dtest=StartApp
 * It does the host's part only: it builds the launcher, prints what the screen shows and writes a
 * screenshot to target/start.png. It starts the stand-in currency-rates and Drive servers first
 * and points the app's settings at them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		CurrencyApiServer rates = new CurrencyApiServer();
		Context context = RuntimeEnvironment.getApplication();
		DriveApiServer drive = new DriveApiServer(context);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.pref_currency_api_url), rates.getUrl())
				.putString(context.getString(R.string.pref_drive_root_url), drive.getUrl()).commit();
		ListJobsActivity activity = Robolectric.buildActivity(ListJobsActivity.class).setup().get();
		// Draining the main looper lets the work posted during setup run before the screen is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Title: " + activity.getTitle());
		// The summary view is built for the selected navigation item, so the printed text matches
		// the action bar.
		View summary = activity.summaryAdapter.getView(activity.getActionBar().getSelectedNavigationIndex(), null, null);
		System.out.println("Action bar: " + texts(summary, "  "));
		for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
			System.out.println("Row " + (i + 1) + ": " + texts(activity.getListAdapter().getView(i, null, activity.getListView()), " | "));
		}
		// A RoboMenu is filled by calling the menu callbacks directly; only items still visible
		// after onPrepareOptionsMenu are printed.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				System.out.println("Menu: " + menu.getItem(i).getTitle());
			}
		}
		// The latest dialog can be null when none was shown, hence the check.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle());
		}

		View screen = activity.getWindow().getDecorView();
		// The decor view's size comes from the layout under the configured screen qualifiers, and
		// native graphics mode makes draw render real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
		rates.stop();
		drive.stop();
	}

	private static String texts(View view, String separator) {
		// A TextView yields its text, and a group joins its children's texts depth-first with the
		// separator. Any other view yields an empty string.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		// The instanceof test in the loop condition ends the loop at once for a view that is
		// neither a TextView nor a group.
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			text.append(i > 0 ? separator : "").append(texts(((android.view.ViewGroup) view).getChildAt(i), separator));
		}
		return text.toString();
	}
}
