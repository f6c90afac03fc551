/*
 * Base list screen that adjusts and handles the menu items shared by the list screens. Before the
 * options menu shows, each upgrade item is hidden and disabled once its matching unlock check
 * passes. When an item is picked, the primary and secondary actions start activities named by
 * intent action strings. The expenses item opens an add-on URI. The job, time and mileage items
 * open an add-on URI when pro is unlocked and otherwise call the matching feature unlock.
 * Subclasses hand unmatched ids to this class, so these shared items work in their own menus.
 */
package com.evdetix.expensemanagercommon.view.lists;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import com.evdetix.crash.DialogIds;
import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.f.AddonIds;
import com.evdetix.trial.FeatureFlags;
import com.evdetix.trial.TrialManager;

public abstract class CommonListActivity extends ListActivity implements DialogIds
{
	/**
	 * Determines which menu items should be enabled/visible depending on which
	 * feature upgrades have been purchased.
	 * 
	 * @param menu
	 *            - The menu that is about to show.
	 * @return Whether or not the normal onPrepareOptionsMenu processing should
	 *         continue, always returns true.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		// Menu.findItem returns null when the inflated menu has no such item, so every branch
		// below checks for null before touching the item.
		final MenuItem expensesMenuItem = menu.findItem(AppResources.IdRes.menu_expenses);
		final MenuItem jobMenuItem = menu.findItem(AppResources.IdRes.menu_job);
		final MenuItem timeMenuItem = menu.findItem(AppResources.IdRes.menu_time);
		final MenuItem mileageMenuItem = menu.findItem(AppResources.IdRes.menu_mileage);

		// The expenses item depends only on the pro unlock, while the job, time and mileage items
		// below each depend on their own feature flag.
		if (expensesMenuItem != null && TrialManager.isProUnlocked(this))
		{
			expensesMenuItem.setEnabled(false);
			expensesMenuItem.setVisible(false);
		}

		if (jobMenuItem != null && FeatureFlags.isFeatureOneUnlocked(this))
		{
			jobMenuItem.setEnabled(false);
			jobMenuItem.setVisible(false);
		}

		if (timeMenuItem != null && FeatureFlags.isFeatureTwoUnlocked(this))
		{
			timeMenuItem.setEnabled(false);
			timeMenuItem.setVisible(false);
		}

		if (mileageMenuItem != null && FeatureFlags.isFeatureThreeUnlocked(this))
		{
			mileageMenuItem.setEnabled(false);
			mileageMenuItem.setVisible(false);
		}

		// The base result is ignored and true is always returned, so the menu is always shown.
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	/**
	 * Handles the onClick event for the menu.
	 * 
	 * @param item
	 *            - The identity of the item that was clicked.
	 * @return True if the specified event was handled, false otherwise.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		final int selectedId = item.getItemId();
		boolean handled = false;

		if (selectedId == AppResources.IdRes.menu_primary_action)
		{
			startActivity(new Intent(getString(AppResources.StringIds.primary_action)));
			handled = true;
		}
		else if (selectedId == AppResources.IdRes.menu_expenses)
		{
			// The URI string comes from AddonIds and is opened with ACTION_VIEW, so whichever
			// installed app handles that URI receives it.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AddonIds.resolveAddonId(this))));
			handled = true;
		}
		else if (selectedId == AppResources.IdRes.menu_job)
		{
			// With pro unlocked, the item opens an add-on page; without it, feature one is
			// unlocked in place and no activity is started. The time and mileage branches follow
			// the same pattern.
			if (TrialManager.isProUnlocked(this))
			{
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(AddonIds.getExpenseAddonId(this))));
			}
			else
			{
				FeatureFlags.unlockFeatureOne(this);
			}

			handled = true;
		}
		else if (selectedId == AppResources.IdRes.menu_time)
		{
			if (TrialManager.isProUnlocked(this))
			{
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(AddonIds.getTimeAddonId(this))));
			}
			else
			{
				FeatureFlags.unlockFeatureTwo(this);
			}

			handled = true;
		}
		else if (selectedId == AppResources.IdRes.menu_mileage)
		{
			if (TrialManager.isProUnlocked(this))
			{
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(AddonIds.getMileageAddonId(this))));
			}
			else
			{
				FeatureFlags.unlockFeatureThree(this);
			}

			handled = true;
		}
		else if (selectedId == AppResources.IdRes.menu_secondary_action)
		{
			startActivity(new Intent(getString(AppResources.StringIds.secondary_action)));
			handled = true;
		}
		else
		{
			// Ids not matched here fall through to the platform default, and its result is
			// returned unchanged.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
}
