/*
 * Drives the help, about and upgrade screens from the launcher under Robolectric. Help entries are
 * clicked through their preference listeners, and the intents they start are either followed or
 * inspected. Licensing cases install unlock packages into the shadow package manager under names
 * from LicensePackages, then call LicenseManager.setup again and rebuild the options menu to see
 * which upgrade items show. launch decides whether the licence-agreement dialog appears by writing
 * the accepted flag before the launcher starts.
 */
package com.evdetix.expensemanagercommon.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppTestBase;
import com.evdetix.expensemanagercommon.licensing.LicenseManager;
import com.evdetix.expensemanagercommon.licensing.LicensePackages;
import com.evdetix.expensemanagercommon.view.lists.ListJobsActivity;
import com.evdetix.expensemanagercommon.web.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HelpAboutUpgradesTest extends AppTestBase {

	@Test
	public void helpPagesOpenInTheWebPageScreen() {
		PreferenceFragment help = openHelp();
		String[][] pages = { { "whatsNewPref", "What's New?", "http://apps.example/expense-manager/whats-new" },
				{ "faqPref", "FAQ", "http://apps.example/expense-manager/faq" },
				{ "userGuidePref", "User Guide", "http://apps.example/expense-manager/user-guide" } };
		// Each row holds the preference key, the expected screen title and the address the web
		// screen must load.
		for (String[] page : pages) {
			click(help.findPreference(page[0]));
			WebViewActivity screen = follow(help.getActivity(), WebViewActivity.class);
			// The WebView is read as the first child of the content view.
			WebView webView = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(page[2], shadowOf(webView).getLastLoadedUrl());
			assertEquals(page[1], screen.getActionBar().getTitle());
		}
	}

	@Test
	public void contactAndFeatureRequestBuildTheirEmails() {
		PreferenceFragment help = openHelp();
		// Each pair holds the preference key and the subject prefix.
		for (String[] mail : new String[][] { { "contactPref", "Help: " }, { "featureRequestPref", "Feature Request: " } }) {
			click(help.findPreference(mail[0]));
			// The email arrives wrapped in a chooser, so the send intent is read from its
			// EXTRA_INTENT.
			Intent chooser = shadowOf(help.getActivity()).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, email.getAction());
			assertEquals("contact@apps.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			assertEquals(mail[1] + "Expense Manager", email.getStringExtra(Intent.EXTRA_SUBJECT));
			String body = email.getStringExtra(Intent.EXTRA_TEXT);
			// The body must start with the app name and version, and must include the device
			// details.
			assertTrue(body, body.startsWith("I am currently running Expense Manager v1.0.") && body.contains("Device Info:"));
		}
	}

	@Test
	public void aboutShowsTitleAndVersion() {
		AboutActivity about = openAbout(launch(false));
		assertEquals("Expense Manager (v1.0)", ((TextView) about.findViewById(IdRes.about_title)).getText().toString());
	}

	@Test
	public void upgradeItemsOpenTheStoreOrAPurchaseThatStaysUnpaid() {
		ListJobsActivity launcher = launch(false);
		LicenseManager.getInstance().setup(context, "26"); // the expenses product: time and mileage are for sale
		// menu builds a new menu on each call, so it is rebuilt after every licence change below.
		Menu menu = menu(launcher);
		// With no unlock package installed, the job item is hidden and the expenses item opens a
		// store page.
		assertFalse(menu.findItem(IdRes.menu_job).isVisible());
		launcher.onOptionsItemSelected(menu.findItem(IdRes.menu_expenses));
		assertEquals(store(5), shadowOf(launcher).getNextStartedActivity().getDataString());
		for (int item : new int[] { IdRes.menu_time, IdRes.menu_mileage }) {
			assertTrue(menu.findItem(item).isVisible());
			// The time and mileage items start a purchase instead. It stays unpaid, so nothing
			// starts and only a toast reports it.
			launcher.onOptionsItemSelected(menu.findItem(item));
			assertNull(shadowOf(launcher).getNextStartedActivity());
			assertEquals("Purchase not completed: unpaid.", ShadowToast.getTextOfLatestToast());
		}
		// Running setup again after the failed purchases must keep all three items on offer.
		LicenseManager.getInstance().setup(context, "26");
		menu = menu(launcher);
		assertTrue(menu.findItem(IdRes.menu_expenses).isVisible() && menu.findItem(IdRes.menu_time).isVisible()
				&& menu.findItem(IdRes.menu_mileage).isVisible());

		install(6); // this product's unlock package: the add-ons are then sold in the store
		LicenseManager.getInstance().setup(context, "26");
		menu = menu(launcher);
		// With the unlock package present, the expenses item hides, and each add-on opens its own
		// store page through ACTION_VIEW.
		assertFalse(menu.findItem(IdRes.menu_expenses).isVisible());
		// Each pair holds a menu id and the lookup id for that add-on's store page.
		int[][] addons = { { IdRes.menu_time, 12 }, { IdRes.menu_mileage, 13 } };
		for (int[] addon : addons) {
			launcher.onOptionsItemSelected(menu.findItem(addon[0]));
			Intent view = shadowOf(launcher).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(store(addon[1]), view.getDataString());
		}
	}

	@Test
	public void onlyTheAllFeaturesPackageUnlocksThisProduct() {
		// With only package 6 installed, a first start shows a trial toast and the about screen
		// keeps its extra details visible.
		install(6);
		launch(true);
		assertEquals("Trial version, day 1", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, openAbout(launch(false)).findViewById(IdRes.about_extra_details).getVisibility());

		// With package 5 added, a first start shows no toast, the expenses upgrade hides and the
		// about screen's extra section is gone. Toasts are reset first, so the count covers only
		// this launch.
		install(5);
		ShadowToast.reset();
		ListJobsActivity launcher = launch(true);
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(menu(launcher).findItem(IdRes.menu_expenses).isVisible());
		AboutActivity about = openAbout(launcher);
		assertEquals(View.GONE, about.findViewById(IdRes.about_extra_heading).getVisibility());
		assertEquals(View.GONE, about.findViewById(IdRes.about_extra_details).getVisibility());
	}

	/** Starts the launcher; on a first start its licence agreement is accepted. */
	private ListJobsActivity launch(boolean firstStart) {
		// The flag is written before the launcher is built, so the launcher reads it at start. On
		// a first start the flag is false, the agreement dialog shows, its positive button accepts
		// it, and idle runs the work that button posts.
		SharedPreferences eula = context.getSharedPreferences("eula", Context.MODE_PRIVATE);
		eula.edit().putBoolean("eula.accepted", !firstStart).commit();
		ListJobsActivity launcher = Robolectric.buildActivity(ListJobsActivity.class).setup().get();
		if (firstStart) {
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		return launcher;
	}

	private PreferenceFragment openHelp() {
		ListJobsActivity launcher = launch(false);
		shadowOf(launcher).clickMenuItem(IdRes.menu_help);
		// preferences idles the looper first, so the fragment is attached before it is looked up.
		return preferences(follow(launcher, HelpOptionsActivity.class));
	}

	private AboutActivity openAbout(ListJobsActivity launcher) {
		shadowOf(launcher).clickMenuItem(IdRes.menu_about);
		return follow(launcher, AboutActivity.class);
	}

	private static void click(Preference preference) {
		// Calls the preference's click listener directly, so no list row has to be found.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	/** Installs an unlock package under the name the code computes at run time. */
	private void install(int lookupId) {
		PackageInfo unlock = new PackageInfo();
		// The package name comes from the same lookup the licensing code uses.
		unlock.packageName = LicensePackages.getLookupString(lookupId);
		shadowOf(context.getPackageManager()).installPackage(unlock);
	}

	private static String store(int lookupId) {
		// A store address in the market scheme, built for the looked-up package name.
		return "market://details?id=" + LicensePackages.getLookupString(lookupId);
	}
}
