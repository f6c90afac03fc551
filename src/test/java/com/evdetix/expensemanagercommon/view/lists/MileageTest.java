/*
 * Works the Mileage tab of a job through its editor: new entries chained from the previous
 * reading, edits and deletes, and how start, end and distance fill each other in. Before each test
 * a job is saved and its screen opened on tab 2. Pausing and resuming the controller reloads the
 * tab's totals after an editor finishes. enter types into one field and then moves focus to the
 * note, and the readings are compared as the text they show. entries reads the stored rows for the
 * job.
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
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppTestBase;
import com.evdetix.expensemanagercommon.R;
import com.evdetix.expensemanagercommon.database.MileageDao;
import com.evdetix.expensemanagercommon.database.TagDao;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Mileage;
import com.evdetix.expensemanagercommon.model.NamedValue;
import com.evdetix.expensemanagercommon.view.editors.MileageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The Mileage tab of a job at 0.50 a mile, opened from the launcher, and its editor. */
public class MileageTest extends AppTestBase {

	private Job job;
	private ActivityController<ListJobFragmentsActivity> controller;
	private ListJobFragmentsActivity screen;

	@Before
	public void openMileageTab() throws Exception {
		job = saveJob("Van");
		controller = openJob();
		screen = controller.get();
		((ViewPager) screen.findViewById(IdRes.job_pager)).setCurrentItem(2);
		idle();
	}

	@Test
	public void addsEntriesInARowEachStartingWhereTheLastEndedOrFromZeroAfterAReset() throws Exception {
		assertEquals("$0.00 / 0.0 mi", totals(screen));
		// The add item first asks whether to reset; the negative answer continues from the last
		// entry.
		MileageActivity editor = add(DialogInterface.BUTTON_NEGATIVE);
		enter(editor, IdRes.mileage_start, "100");
		enter(editor, IdRes.mileage_end, "130");
		// The distance is end minus start: 130 - 100 = 30.0.
		assertEquals("30.0", text(editor, IdRes.mileage_distance));
		((EditText) editor.findViewById(IdRes.mileage_tags)).setText("Fuel");
		pickSecondTag(editor);
		assertEquals("Fuel, Tolls", text(editor, IdRes.mileage_tags));
		save(editor);
		assertTrue(editor.isFinishing());
		controller.pause().resume();
		// At 0.50 a mile, 30 mi gives 15.00.
		assertEquals("$15.00 / 30.0 mi", totals(screen));
		assertEquals("Fuel, Tolls", entries().get(0).getTags());

		editor = add(DialogInterface.BUTTON_NEGATIVE);
		// The new entry starts at the last end, 130, and takes the last distance, 30, so its end
		// is 160.
		assertEquals("130.0 160.0 30.0", readings(editor));
		enter(editor, IdRes.mileage_distance, "12.5");
		// Changing the distance moves the end: 130 + 12.5 = 142.5.
		assertEquals("130.0 142.5 12.5", readings(editor));
		// Going back also stores the entry, as the new totals show.
		editor.onBackPressed();
		controller.pause().resume();
		// 30 + 12.5 = 42.5 mi, and 42.5 × 0.50 = 21.25.
		assertEquals("$21.25 / 42.5 mi", totals(screen));
		assertEquals(142.5, entries().get(1).getEndMileage(), 0.001);

		editor = add(DialogInterface.BUTTON_POSITIVE);
		// The positive answer resets, so every reading starts at zero.
		assertEquals("0.0 0.0 0.0", readings(editor));
	}

	@Test
	public void editsAndDeletesAnEntryAndTheTotalsFollow() throws Exception {
		// The entry is saved through the model; pausing and resuming the screen brings it into the
		// tab.
		new Mileage(job, "Mon, Feb 21, 2011", "30", "100", "130", "", "site visit").save(context);
		controller.pause().resume();
		ListView list = mileageList();
		shadowOf(list).performItemClick(0);
		MileageActivity editor = follow();
		assertEquals("100.0 130.0 30.0", readings(editor));
		enter(editor, IdRes.mileage_start, "."); // a lone "." stays as typed, and saving reports it
		save(editor);
		assertFalse(editor.isFinishing());
		enter(editor, IdRes.mileage_start, "100");
		// An end of 150 from a start of 100 gives the 50.0 distance checked below, and 50 × 0.50 =
		// 25.00.
		enter(editor, IdRes.mileage_end, "150");
		save(editor);
		controller.pause().resume();
		assertEquals(50.0, entries().get(0).getDistance(), 0.001);
		assertEquals("$25.00 / 50.0 mi", totals(screen));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, entries().size());
		assertEquals("$0.00 / 0.0 mi", totals(screen));
	}

	@Test
	public void aStartWorkedOutFromEndAndDistanceMayBeZeroButNotNegative() throws Exception {
		// Stored with no start reading, only a distance of 30 and an end of 50.
		new Mileage(job, "Mon, Feb 21, 2011", "30", null, "50", "", "").save(context);
		controller.pause().resume();
		shadowOf(mileageList()).performItemClick(0);
		MileageActivity editor = follow();
		// The missing start shows as an empty field, hence the leading space.
		assertEquals(" 50.0 30.0", readings(editor));
		int toasts = ShadowToast.shownToastCount();
		enter(editor, IdRes.mileage_distance, "80");
		// A distance of 80 would make the start 50 - 80 = -30, so the start goes to 0, the
		// distance to 50, and one toast reports it.
		assertEquals("0.0 50.0 50.0", readings(editor)); // the distance is held to the end reading
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		enter(editor, IdRes.mileage_start, "");
		// With the start cleared, a distance of 30 and an end of 30 give a start of 30 - 30 = 0.
		// Zero is allowed, so no toast is shown.
		enter(editor, IdRes.mileage_distance, "30");
		enter(editor, IdRes.mileage_end, "30");
		assertEquals("0.0 30.0 30.0", readings(editor));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

	/** The tag picker opens on the editor's tags of the Mileage group; a second one is checked. */
	private void pickSecondTag(MileageActivity editor) {
		for (String name : new String[] { "Fuel", "Tolls" }) {
			TagDao.getInstance().saveTag(new NamedValue(name, TagDao.MILEAGE), context);
		}
		editor.findViewById(R.id.mileage_pick_tags).performClick();
		// The picker is started for a result; its intent is replayed here into a real picker
		// activity.
		Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
		ListTagsActivity picker = start(intent, ListTagsActivity.class).get();
		ListView tags = picker.getListView();
		// Row 1 is checked alongside Fuel, which the picker preselects from the field's text; the
		// result reads Fuel, Tolls.
		tags.getAdapter().getView(1, null, tags).performClick();
		picker.findViewById(IdRes.positive_button).performClick();
		// The picker's result intent is handed back to the editor as an OK result, which fills its
		// tags field.
		shadowOf(editor).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	private MileageActivity add(int answer) {
		shadowOf(screen).clickMenuItem(IdRes.menu_primary_action);
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
		idle();
		return follow();
	}

	private MileageActivity follow() {
		return follow(screen, MileageActivity.class);
	}

	/** Types into a field and moves on to the note, as a user leaving the field does. */
	private static void enter(MileageActivity editor, int field, String value) {
		EditText view = editor.findViewById(field);
		view.requestFocus();
		view.setText(value);
		editor.findViewById(IdRes.mileage_note).requestFocus();
	}

	private static String readings(MileageActivity editor) {
		return text(editor, IdRes.mileage_start) + " " + text(editor, IdRes.mileage_end) + " "
				+ text(editor, IdRes.mileage_distance);
	}

	private ListView mileageList() {
		return tabList(screen, MileageListFragment.class);
	}

	private List<Mileage> entries() throws Exception {
		return MileageDao.getInstance().getMileage(job, context);
	}
}
