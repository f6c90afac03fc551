/*
 * Checks the tag picker in multi-select mode over the Mileage group: which tags it lists, its
 * delete mode, the result it returns, and adding and renaming tags through the tag editor. open
 * builds the pick intent with the extras the picker reads. follow starts whatever activity the
 * picker launched next and returns it as a TagActivity controller.
 */
package com.evdetix.expensemanagercommon.view.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppTestBase;
import com.evdetix.expensemanagercommon.R;
import com.evdetix.expensemanagercommon.database.TagDao;
import com.evdetix.expensemanagercommon.model.NamedValue;
import com.evdetix.expensemanagercommon.view.editors.TagActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The tag list as the time and mileage editors open it: several tags of one group. */
public class ListTagsActivityTest extends AppTestBase {

	@Test
	public void picksSeveralTagsDeletesOneAndLeavesDeleteMode() {
		for (String name : new String[] { "Fuel", "Parking", "Tolls" }) {
			TagDao.getInstance().saveTag(new NamedValue(name, TagDao.MILEAGE), context);
		}
		// The Lunch tag is in the Expense group, so the picker lists only the three Mileage tags.
		TagDao.getInstance().saveTag(new NamedValue("Lunch", TagDao.EXPENSE), context);
		ListTagsActivity picker = open(new ArrayList<String>(Arrays.asList("Fuel")));
		assertEquals("Pick Tags", picker.getActionBar().getTitle());
		assertEquals(3, picker.getListView().getAdapter().getCount());

		// The delete item toggles the mode. Two clicks return to picking with the title unchanged,
		// and the third click turns delete mode on.
		shadowOf(picker).clickMenuItem(IdRes.menu_delete);
		shadowOf(picker).clickMenuItem(IdRes.menu_delete);
		assertEquals("Pick Tags", picker.getActionBar().getTitle());
		shadowOf(picker).clickMenuItem(IdRes.menu_delete);
		row(picker, "Parking").performClick();
		// In delete mode the positive button asks for confirmation before the marked tag is
		// removed.
		picker.findViewById(IdRes.positive_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, TagDao.getInstance().getTagsByGroup(TagDao.MILEAGE, context).size());

		// After the delete the picker is back in pick mode, so this click selects Tolls.
		row(picker, "Tolls").performClick();
		picker.findViewById(IdRes.positive_button).performClick();
		Intent answer = shadowOf(picker).getResultIntent();
		// Fuel came preselected through the intent, so the result holds it along with Tolls.
		assertEquals(Arrays.asList("Fuel", "Tolls"),
				answer.getStringArrayListExtra(context.getString(R.string.selection_result_key)));
	}

	@Test
	public void addsATagAndRenamesOneAlsoAfterTheEditorIsRecreated() {
		TagDao.getInstance().saveTag(new NamedValue("Fuel", TagDao.MILEAGE), context);
		ListTagsActivity picker = open(new ArrayList<String>());

		shadowOf(picker).clickMenuItem(IdRes.menu_add);
		// The add item starts the tag editor, and saving there adds the typed name to the group.
		ActivityController<TagActivity> editor = follow(picker);
		((EditText) editor.get().findViewById(R.id.inputTagName)).setText("Tolls");
		save(editor.get());

		// A long click on a row opens the editor on that tag without closing the picker.
		assertTrue(row(picker, "Fuel").performLongClick());
		assertFalse(picker.isFinishing());
		editor = follow(picker);
		// The rename must still reach the Fuel tag after the editor is recreated.
		editor.recreate();
		((EditText) editor.get().findViewById(R.id.inputTagName)).setText("Diesel");
		save(editor.get());
		ArrayList<String> names = new ArrayList<String>();
		for (NamedValue tag : TagDao.getInstance().getTagsByGroup(TagDao.MILEAGE, context).values()) {
			names.add(tag.getName());
		}
		// Fuel was renamed, not copied, so only Diesel and Tolls are stored.
		assertEquals(Arrays.asList("Diesel", "Tolls"), names);
	}

	private ListTagsActivity open(ArrayList<String> preSelected) {
		Intent intent = new Intent(context.getString(R.string.action_pick_tags));
		// The extras set the tag group, multi-select mode, the preselected names and the item
		// label. The key strings must match the ones the picker reads.
		intent.putExtra("tagGroupPrefKey", TagDao.MILEAGE);
		intent.putExtra("multiSelectModeKey", true);
		intent.putExtra("preSelectedListKey", preSelected);
		intent.putExtra("itemNameKey", "Tag");
		return start(intent, ListTagsActivity.class).get();
	}

	private ActivityController<TagActivity> follow(ListTagsActivity picker) {
		return start(shadowOf(picker).getNextStartedActivity(), TagActivity.class);
	}
}
