package com.evdetix.expensemanagercommon.view.lists;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * Starts the app with Robolectric as its host, outside the normal test run (surefire picks no
 * class by this name): mvn -B -q test -Dtest=StartApp
 * It does the host's part only: it builds the launcher, prints what the screen shows and writes a
 * screenshot to target/start.png. The app needs no stand-in server yet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		ListJobsActivity activity = Robolectric.buildActivity(ListJobsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Title: " + activity.getTitle());
		View summary = activity.summaryAdapter.getView(activity.getActionBar().getSelectedNavigationIndex(), null, null);
		System.out.println("Action bar: " + texts(summary, "  "));
		for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
			System.out.println("Row " + (i + 1) + ": " + texts(activity.getListAdapter().getView(i, null, activity.getListView()), " | "));
		}
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				System.out.println("Menu: " + menu.getItem(i).getTitle());
			}
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle());
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	private static String texts(View view, String separator) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			text.append(i > 0 ? separator : "").append(texts(((android.view.ViewGroup) view).getChildAt(i), separator));
		}
		return text.toString();
	}
}
