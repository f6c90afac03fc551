package com.evdetix.expensemanagercommon.view.editors;

import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.evdetix.expensemanagercommon.AppResources.IdRes;

/**
 * Base of the editors: the action bar menu the subclass names, whose save and cancel items call
 * onSaveSelected and onCancelSelected.
 */
public abstract class SaveCancelActivity extends FragmentActivity {

	protected abstract int getMenuResource();

	protected abstract void onSaveSelected();

	protected abstract void onCancelSelected();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(getMenuResource(), menu);
		// Returning true makes the inflated menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are matched by id, so the menu resource the subclass names needs menu_save and
		// menu_cancel for these calls to happen.
		if (item.getItemId() == IdRes.menu_save) {
			onSaveSelected();
			return true;
		} else if (item.getItemId() == IdRes.menu_cancel) {
			onCancelSelected();
			return true;
		}
		// Other items, such as home, get the framework's default handling.
		return super.onOptionsItemSelected(item);
	}
}
