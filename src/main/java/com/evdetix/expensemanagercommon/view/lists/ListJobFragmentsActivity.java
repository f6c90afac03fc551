package com.evdetix.expensemanagercommon.view.lists;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdetix.crash.CrashReporter;
import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppResources.LayoutRes;
import com.evdetix.expensemanagercommon.AppResources.MenuRes;
import com.evdetix.expensemanagercommon.AppResources.StringIds;
import com.evdetix.expensemanagercommon.database.JobDao;
import com.evdetix.expensemanagercommon.reports.QuickReportActivity;
import com.evdetix.expensemanagercommon.view.ConfirmDialogHelper;
import com.evdetix.expensemanagercommon.view.custom.YesNoDialogFragment;
import com.evdetix.expensemanagercommon.view.editors.JobActivity;
import com.evdetix.trial.FeatureFlags;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * The job screen: the tabs of ListJobsActivity.selectedJob as pages. Expenses, time and mileage
 * show when their feature is unlocked, payments always. The page in view gets the user-visible
 * hint, so it draws its totals in the action bar, and it takes the menu actions and the yes/no
 * answers.
 */
public class ListJobFragmentsActivity extends FragmentActivity implements YesNoDialogFragment.YesNoDialogListener {

	/**
	 * The three lists run in parallel: index i of each is page i, and addTab grows them together.
	 */
	private final ArrayList<Class<? extends SortableListFragment>> tabClasses = new ArrayList<Class<? extends SortableListFragment>>();
	private final ArrayList<String> titles = new ArrayList<String>();
	/**
	 * A slot holds null until the pager instantiates that page.
	 */
	private final ArrayList<SortableListFragment> tabs = new ArrayList<SortableListFragment>();
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.job_tabs);

		if (FeatureFlags.isFeatureOneUnlocked(this)) {
			addTab(ExpenseListFragment.class, "Expenses");
		}
		if (FeatureFlags.isFeatureTwoUnlocked(this)) {
			addTab(TimeEntryListFragment.class, "Time");
		}
		if (FeatureFlags.isFeatureThreeUnlocked(this)) {
			addTab(MileageListFragment.class, "Mileage");
		}
		// Payments is always the last page, so page positions depend on which features are
		// unlocked.
		addTab(PaymentListFragment.class, "Payments");

		pager = (ViewPager) findViewById(IdRes.job_pager);
		pager.setAdapter(new TabAdapter());
	}

	/**
	 * Back in front, after an editor saved another copy of the job: the job is loaded again with its
	 * entries, so the quick reports and the billed reminder read what is stored.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Reloaded by id with its entries. If the load fails, the copy already selected stays.
			ListJobsActivity.selectedJob = JobDao.getInstance().getJob(ListJobsActivity.selectedJob.getId(), true, this);
		} catch (ParseException e) {
			CrashReporter.getInstance().reportException(this, "Failed to retrieve the selected job.", e);
		}
	}

	private void addTab(Class<? extends SortableListFragment> tabClass, String title) {
		tabClasses.add(tabClass);
		titles.add(title);
		tabs.add(null);
	}

	private SortableListFragment currentTab() {
		// The pager instantiates the page in view before showing it, so its slot is set by the
		// time a menu action or answer arrives.
		return tabs.get(pager.getCurrentItem()).asSortableList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuRes.job_tabs, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == IdRes.menu_primary_action) {
			currentTab().onPrimaryAction();
		} else if (item.getItemId() == IdRes.menu_sort) {
			currentTab().showSortDialog();
		} else if (item.getItemId() == IdRes.menu_edit_job) {
			startActivity(new Intent(this, JobActivity.class).setAction(getString(StringIds.action_edit_job)));
		} else if (item.getItemId() == IdRes.menu_quick_reports) {
			startActivity(new Intent(this, QuickReportActivity.class));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void promptForDelete(String message) {
		// "deleteSelected" is the name of the method below that the confirmation calls on yes.
		ConfirmDialogHelper.createConfirmDialog(this, message, "deleteSelected").show();
	}

	/**
	 * Called by the delete confirmation: the tab in view deletes the entry it picked.
	 */
	public void deleteSelected() {
		currentTab().deleteSelected();
	}

	/**
	 * Called after a sort choice is stored: the tab in view lists its entries in the new order.
	 */
	public void updateListFragmentData() {
		currentTab().reloadData();
	}

	@Override
	public void onYes(Bundle bundle) {
		currentTab().onYes(bundle);
	}

	@Override
	public void onNo(Bundle bundle) {
		currentTab().onNo(bundle);
	}

	/**
	 * Keeps the fragment of each page, also the ones the fragment manager brings back after a
	 * restart.
	 */
	private class TabAdapter extends FragmentPagerAdapter {

		TabAdapter() {
			// With this behavior only the page in view gets a true user-visible hint, which is how
			// it knows to draw its totals.
			super(getSupportFragmentManager(), BEHAVIOR_SET_USER_VISIBLE_HINT);
		}

		@Override
		public int getCount() {
			return tabClasses.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Called only when the fragment manager holds no fragment for this position; pages
			// restored after a restart skip it.
			return Fragment.instantiate(ListJobFragmentsActivity.this, tabClasses.get(position).getName());
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns the restored fragment when there is one, so recording it here keeps
			// tabs pointing at the live page after a restart.
			tabs.set(position, (SortableListFragment) super.instantiateItem(container, position));
			return tabs.get(position);
		}
	}
}
