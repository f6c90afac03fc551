/*
 * Tests the Time tab of a job screen and its entry editor under Robolectric. Each test saves a
 * fresh "Roof" job, then either adds entries through the screens or saves them straight to the
 * database. It then checks the tab's totals line, its list rows and what TimeDao returns. Screens
 * the tab or editor ask for are started from their recorded intents, worked, and their results
 * handed back with receiveResult. The tab's controller is kept so a test can pause and resume it
 * to make it reload after a change.
 */
package com.evdetix.expensemanagercommon.view.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;

import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppTestBase;
import com.evdetix.expensemanagercommon.database.ExpenseDatabaseHelper;
import com.evdetix.expensemanagercommon.database.TagDao;
import com.evdetix.expensemanagercommon.database.TimeDao;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.NamedValue;
import com.evdetix.expensemanagercommon.model.TimeEntry;
import com.evdetix.expensemanagercommon.view.custom.DateTimeEntryActivity;
import com.evdetix.expensemanagercommon.view.editors.TimeEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Consumer;

/** The Time tab of a job (the default client: 100.00 an hour, billed in 15 minute steps) and its editor. */
public class TimeEntriesTest extends AppTestBase {

	/**
	 * Saved before each test; entries() reads this job's times.
	 */
	private Job job;
	/**
	 * Set by openTimeTab, which must run before any pause().resume() on it.
	 */
	private ActivityController<ListJobFragmentsActivity> screen;

	@Before
	public void saveRoofJob() throws Exception {
		job = saveJob("Roof");
	}

	@Test
	public void addsAnEntryWithPickedTimesExtraDataTagsAndNote() throws Exception {
		// TIME tags saved up front so the tag list shows rows "Coding" and "Email".
		TagDao.getInstance().saveTag(new NamedValue("Coding", TagDao.TIME), context);
		TagDao.getInstance().saveTag(new NamedValue("Email", TagDao.TIME), context);
		ListJobFragmentsActivity tab = openTimeTab();
		shadowOf(tab).clickMenuItem(IdRes.menu_primary_action);
		// Kept so the editor's result can be handed back to the tab once it saves.
		Intent asked = shadowOf(tab).getNextStartedActivity();
		TimeEntryActivity editor = start(asked, TimeEntryActivity.class).get();
		assertEquals("Running", editor.getActionBar().getTitle());

		editor.findViewById(IdRes.start_time_button).performClick();
		// Start time 15 January 2024, 9:00.
		pick(editor, DateTimeEntryActivity.class, picker -> at(picker, date(15, 9, 0)));
		// Stopping asks for confirmation first; the end-time picker is only requested after the
		// positive button.
		editor.findViewById(IdRes.stop_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		pick(editor, DateTimeEntryActivity.class, picker -> at(picker, date(15, 11, 40)));
		// 9:00 to 11:40 is 160 minutes, shown as 2 in the hours field and 40 in the minutes field.
		assertEquals("2 h 40 m", text(editor, IdRes.start_date_field) + " h " + text(editor, IdRes.end_date_field) + " m");

		editor.findViewById(IdRes.extra_button).performClick();
		// The extra-data list shows typed values capitalised, so "wo-16" becomes row "Wo-16". A
		// long click keeps the list open, while a plain click on "Wo-17" picks it and closes the
		// list.
		pick(editor, ListExtraStuffActivity.class, list -> {
			shadowOf(list).clickMenuItem(IdRes.menu_add);
			enter("wo-16");
			assertTrue(row(list, "Wo-16").performLongClick());
			assertFalse(list.isFinishing());
			enter("wo-17");
			row(list, "Wo-17").performClick();
		});
		assertEquals("Wo-17", text(editor, IdRes.extra_button));
		((ViewGroup) editor.findViewById(IdRes.tags_field).getParent()).getChildAt(1).performClick();
		// The tag list is opened by the second child of the tags field's parent. Both tags are
		// ticked before the positive button returns them.
		pick(editor, ListTagsActivity.class, tags -> {
			row(tags, "Coding").performClick();
			row(tags, "Email").performClick();
			tags.findViewById(IdRes.positive_button).performClick();
		});
		assertEquals("Coding, Email", text(editor, IdRes.tags_field));
		((EditText) editor.findViewById(IdRes.notes_field)).setText("Fixed the gutter");
		save(editor);
		shadowOf(tab).receiveResult(asked, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		screen.pause().resume();

		// 160 minutes billed in 15 minute steps becomes 165 minutes, which is 2.75 h × 100.00 =
		// $275.00.
		assertEquals("$275.00 / 2h 40m", totals(tab));
		View row = list(tab).getAdapter().getView(0, null, list(tab));
		assertEquals("Wo-17 2h 40m Fixed the gutter Coding, Email", text(row, IdRes.sectionTitle) + " "
				+ text(row, IdRes.entryDuration) + " " + text(row, IdRes.entryNotes) + " " + text(row, IdRes.entryTag));
		TimeEntry saved = entries().get(0);
		// The entry's date is its start time.
		assertEquals(date(15, 9, 0), saved.getDate());
		assertEquals("Fixed the gutter|Coding, Email|Wo-17", saved.getDescription() + "|" + saved.getTags() + "|" + saved.getLabel());
	}

	@Test
	public void editsAnEntryRefusingAFutureEndAndDeletesIt() throws Exception {
		// A finished 60-minute entry from 9:00 to 10:00, not running, at 100 an hour.
		new TimeEntry(job, date(15, 9, 0), date(15, 9, 0), date(15, 10, 0), 60, "Gutter", "Coding", 100, "WO-1", false).save(context);
		ListJobFragmentsActivity tab = openTimeTab();
		shadowOf(list(tab)).performItemClick(0);
		ActivityController<TimeEntryActivity> controller = start(shadowOf(tab).getNextStartedActivity(), TimeEntryActivity.class);
		TimeEntryActivity editor = controller.get();
		// 60 minutes show as 1 in the hours field and 0 in the minutes field.
		assertEquals("WO-1 1:0 100.00 Coding Gutter", text(editor, IdRes.extra_button) + " " + text(editor, IdRes.start_date_field) + ":"
				+ text(editor, IdRes.end_date_field) + " " + text(editor, IdRes.amount_field) + " "
				+ text(editor, IdRes.tags_field) + " " + text(editor, IdRes.notes_field));
		// Each edit leaves a pending change, so cancel raises a prompt instead of closing.
		// Dismissing the prompt keeps the editor open for the next step.
		for (String[] edit : new String[][] { { "Email", "100.00" }, { "Coding", "." } }) {
			((EditText) editor.findViewById(IdRes.tags_field)).setText(edit[0]);
			((EditText) editor.findViewById(IdRes.amount_field)).setText(edit[1]);
			shadowOf(editor).clickMenuItem(IdRes.menu_cancel); // a typed tag or a lone "." asks first
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().dismiss();
		}
		// The amount is still "." here, so the save is refused.
		save(editor);
		assertFalse(editor.isFinishing()); // the lone "." is reported
		((EditText) editor.findViewById(IdRes.amount_field)).setText("100.00");

		editor.findViewById(IdRes.stop_button).performClick();
		// An end in 2099 lies in the future.
		pick(editor, DateTimeEntryActivity.class, picker -> at(picker, new GregorianCalendar(2099, 0, 1, 10, 0).getTime()));
		controller.pause().resume();
		// Declining the prompt leaves the time as it was, and a toast says why.
		answer(false, false);
		assertEquals("Time was not changed since it is in the future.", ShadowToast.getTextOfLatestToast());
		((EditText) editor.findViewById(IdRes.start_date_field)).setText("3");
		((EditText) editor.findViewById(IdRes.end_date_field)).setText("15");
		// 3 h 15 m is 195 minutes, or 3.25 h × 100.00 = $325.00.
		save(editor);
		screen.pause().resume();
		assertEquals("$325.00 / 3h 15m", totals(tab));

		// Long-clicking row 0 opens its action menu; item 1 deletes it after the confirmation's
		// positive button.
		list(tab).getOnItemLongClickListener().onItemLongClick(list(tab), null, 0, 0);
		idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, entries().size());
		assertEquals("$0.00 / 0h 0m", totals(tab));
	}

	@Test
	public void clocksStartAndStopFromTheTabAndThePromptsRememberTheirAnswers() throws Exception {
		// Entry A is finished; entry B was started half an hour ago with no minutes yet and is
		// running.
		new TimeEntry(job, date(15, 9, 0), date(15, 9, 0), date(15, 10, 0), 60, "", "", 100, "A", false).save(context);
		Date halfHourAgo = new Date(System.currentTimeMillis() - 30 * 60000);
		new TimeEntry(job, halfHourAgo, halfHourAgo, halfHourAgo, 0, "", "", 100, "B", true).save(context);
		ListJobFragmentsActivity tab = openTimeTab();

		clock(tab, 0); // start A: B is running
		answer(true, true); // stop the others, and always do
		answer(false, true); // a new entry instead of A: yes, this time
		// Labels first, then running flags in the same order. There are now three entries, and
		// only the second is running.
		assertEquals("A A B false true false", labelsAndRunning());
		// The 1-minute delta allows for the time the test itself takes.
		assertEquals(30, entries().get(2).getMinutes(), 1); // B ran until A started

		list(tab).getOnItemLongClickListener().onItemLongClick(list(tab), null, 2, 0);
		idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // START Running Clock
		idle();
		answer(true, false); // the others were stopped unasked; a new entry instead of B: no, and always
		assertEquals("A A B false false true", labelsAndRunning());

		// Moving B's last start back 90 minutes, in the database's own timestamp format, makes the
		// next stop add about 90 minutes to its 30.
		ExpenseDatabaseHelper.openDatabase(context).execSQL("update TIME set LAST_START=? where EXTRA_DATA=?",
				new Object[] { ExpenseDatabaseHelper.DB_TIMESTAMP_ZONE_FORMAT.format(new Date(System.currentTimeMillis() - 90 * 60000)), "B" });
		// The tab reloads so its rows see the changed start.
		screen.pause().resume();
		clock(tab, 2); // stop B: 90 minutes more
		// 30 + 90 = 120 minutes, within 2.
		assertEquals(120, entries().get(2).getMinutes(), 2);

		// Both prompts were answered with "remember" ticked, so neither shows again. A starts and
		// the running B stops.
		clock(tab, 0); // start A again: no one asks
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("A A B true false false", labelsAndRunning());
	}

	/**
	 * Page 1 of the job pager is the Time tab; idling lets its list load before it is used.
	 */
	private ListJobFragmentsActivity openTimeTab() {
		screen = openJob();
		((ViewPager) screen.get().findViewById(IdRes.job_pager)).setCurrentItem(1);
		idle();
		return screen.get();
	}

	/** Starts the screen the editor asked for, works it, and hands its answer back to the editor. */
	private <T extends Activity> void pick(Activity editor, Class<T> expected, Consumer<T> work) {
		// Takes the intent the editor most recently asked to start. Failing to match the expected
		// class means the editor asked for a different screen.
		Intent asked = shadowOf(editor).getNextStartedActivity();
		T picker = start(asked, expected).get();
		work.accept(picker);
		// Whatever code and intent the picker set, including none, go back to the editor.
		shadowOf(editor).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * Copies the date's year, month, day, hour and minute into the picker, then saves it.
	 */
	private static void at(DateTimeEntryActivity picker, Date when) {
		Calendar at = Calendar.getInstance();
		at.setTime(when);
		((DatePicker) picker.findViewById(IdRes.datePicker)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
		((TimePicker) picker.findViewById(IdRes.timePicker)).setHour(at.get(Calendar.HOUR_OF_DAY));
		((TimePicker) picker.findViewById(IdRes.timePicker)).setMinute(at.get(Calendar.MINUTE));
		save(picker);
	}

	/**
	 * Month 0 is January, so every date here falls in January 2024.
	 */
	private static Date date(int day, int hour, int minute) {
		return new GregorianCalendar(2024, 0, day, hour, minute).getTime();
	}

	/** Types into the open text dialog of the extra-data list and confirms. */
	private static void enter(String value) {
		// Assumes the last dialog shown is the one holding the text field.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(IdRes.entry_text)).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Answers the yes/no prompt in view, ticking "remember my answer" if asked to. */
	private static void answer(boolean remember, boolean yes) {
		// Idling first lets a prompt posted by the previous click appear. The assertion fails if
		// none is open.
		idle();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		((CheckBox) prompt.findViewById(IdRes.dontPromptCheckBox)).setChecked(remember);
		// The positive button means yes, the negative means no.
		prompt.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	private static void clock(ListJobFragmentsActivity tab, int position) {
		// A fresh row view is built from the adapter and its clock button clicked. The button
		// works without the row being shown in the list.
		list(tab).getAdapter().getView(position, null, list(tab)).findViewById(IdRes.clockButton).performClick();
	}

	private List<TimeEntry> entries() throws Exception {
		return TimeDao.getInstance().getTimes(job, context);
	}

	private String labelsAndRunning() throws Exception {
		// Reads the entries twice, once for labels and once for flags, so both halves follow
		// TimeDao's order.
		List<String> parts = new ArrayList<String>();
		for (TimeEntry entry : entries()) {
			parts.add(entry.getLabel());
		}
		for (TimeEntry entry : entries()) {
			parts.add(String.valueOf(entry.isRunning()));
		}
		return String.join(" ", parts);
	}

	private static ListView list(ListJobFragmentsActivity tab) {
		// Finds the list of the tab's time-entry fragment.
		return tabList(tab, TimeEntryListFragment.class);
	}
}
