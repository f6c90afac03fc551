/*
 * Checks the list picker the way a caller uses it: an intent carrying a list of items and a title
 * starts the picker, after the manifest is checked to resolve it there. The test then reads the
 * rows it draws and taps them. A header row only shows text. Tapping a selectable row finishes the
 * screen with an OK result that holds that row's title.
 */
package com.evdetix.expensemanagercommon.custom.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppResources.StringIds;
import com.evdetix.expensemanagercommon.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The list picker as a caller starts it: a header and two items under a title. */
public class CustomListActivityTest extends AppTestBase {

	@Test
	public void returnsTheTappedItemsTitleAndNothingForTheHeader() {
		// Position 0 is the header and positions 1 and 2 are the selectable items, so the clicks
		// below on 0 and 2 hit the header and the last item.
		ArrayList<ListItem> items = new ArrayList<ListItem>(Arrays.asList(new HeaderItem("Acme"),
				new SelectableItem("Roof", "active"), new SelectableItem("Deck", "billed")));
		Intent intent = new Intent(context, CustomListActivity.class)
				.putExtra(context.getString(StringIds.listItemsKey), items)
				.putExtra(context.getString(StringIds.listTitleKey), "Jobs");
		CustomListActivity picker = start(intent, CustomListActivity.class).get();
		ListView list = picker.getListView();
		assertEquals("Jobs", picker.getActionBar().getTitle());
		// Each getView call is given no view to reuse, so it builds a fresh row that can be read
		// without laying out the list.
		assertEquals("Acme", text(list.getAdapter().getView(0, null, list), IdRes.listHeaderText));
		assertEquals("Deck billed", text(list.getAdapter().getView(2, null, list), IdRes.listItemTitle) + " "
				+ text(list.getAdapter().getView(2, null, list), IdRes.listItemSubtitle));

		// The tap on the header must leave the picker open; only the tap on a selectable item
		// finishes it.
		shadowOf(list).performItemClick(0);
		assertFalse(picker.isFinishing());
		shadowOf(list).performItemClick(2);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("Deck", shadowOf(picker).getResultIntent().getStringExtra(context.getString(StringIds.selectedItemKey)));
	}
}
