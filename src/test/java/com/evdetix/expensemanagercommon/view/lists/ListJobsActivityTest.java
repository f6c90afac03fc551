/*
 * Exercises the job list launcher: a first start, sorting and filtering through the preference
 * screens, the status summary in the action bar, and adding, editing and deleting jobs. launch
 * builds the activity and keeps its controller. Pausing and resuming that controller makes the
 * list reload after another screen has changed the stored jobs or preferences. Jobs are inserted
 * through JobDao before launch, and rows reads the names back from the list adapter in display
 * order.
 */
package com.evdetix.expensemanagercommon.view.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evdetix.expensemanagercommon.AppResources.IdRes;
import com.evdetix.expensemanagercommon.AppTestBase;
import com.evdetix.expensemanagercommon.database.ExpenseDao;
import com.evdetix.expensemanagercommon.database.JobDao;
import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Project;
import com.evdetix.expensemanagercommon.view.JobFilterActivity;
import com.evdetix.expensemanagercommon.view.JobSortActivity;
import com.evdetix.expensemanagercommon.view.editors.JobActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ListJobsActivityTest extends AppTestBase {

	private ActivityController<ListJobsActivity> controller;

	@Test
	public void firstStartListsTheSampleJob() {
		// Clearing the eula preferences makes this launch a first start, which adds the sample job
		// and writes default settings.
		context.getSharedPreferences("eula", Context.MODE_PRIVATE).edit().clear().commit();
		ListJobsActivity activity = launch();
		assertEquals(Arrays.asList("Test Job"), rows(activity));
		// The preference under key "3" is written on the first start.
		assertEquals("Expense Manager", PreferenceManager.getDefaultSharedPreferences(context).getString("3", null));
	}

	@Test
	public void listsJobsSortedFilteredAndTalliedByState() throws Exception {
		Job alpha = job("Alpha", Job.Status.ACTIVE);
		alpha.addExpense(new Expense(alpha, "CASH", 10.00, "Mon, Feb 21, 2011", "Lunch", null, ""));
		JobDao.getInstance().insertJob(alpha, context);
		// Beta is PAID and Gamma is BILLED; only Alpha carries an expense, of 10.00.
		JobDao.getInstance().insertJob(job("Beta", Job.Status.PAID), context);
		JobDao.getInstance().insertJob(job("Gamma", Job.Status.BILLED), context);
		ListJobsActivity activity = launch();
		assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), rows(activity));

		shadowOf(activity).clickMenuItem(IdRes.menu_secondary_action);
		// Setting values on the preferences writes them to shared preferences, and the list reads
		// them when it resumes.
		PreferenceFragment sort = preferences(follow(activity, JobSortActivity.class));
		((ListPreference) sort.findPreference("SORT_FIELD_PREF_KEY")).setValue("Status");
		((ListPreference) sort.findPreference("SORT_ORDER_PREF_KEY")).setValue("Descending");
		shadowOf(activity).clickMenuItem(IdRes.menu_job_filter);
		PreferenceFragment filter = preferences(follow(activity, JobFilterActivity.class));
		((MultiSelectListPreference) filter.findPreference("JOB_FILTER_PREF_KEY"))
				.setValues(new HashSet<String>(Arrays.asList("ACTIVE", "PAID", "OVERDUE")));
		controller.pause().resume();
		// Sorted by status in descending order, PAID comes before ACTIVE, which gives Beta then
		// Alpha.
		assertEquals(Arrays.asList("Beta", "Alpha"), rows(activity));

		List<String> tallies = new ArrayList<String>();
		for (int i = 0; i < activity.summaryAdapter.getCount(); i++) {
			// Each summary drop-down item shows a status name, the number of jobs with it and
			// their money total.
			android.view.View item = activity.summaryAdapter.getDropDownView(i, null, activity.getListView());
			tallies.add(text(item, IdRes.dropdownName) + ": " + text(item, IdRes.dropdownCount) + ", "
					+ text(item, IdRes.dropdownTotal));
		}
		// All Jobs counts only the two jobs the filter keeps. The 10.00 is Alpha's expense; Beta
		// has none.
		assertEquals(Arrays.asList("All Jobs: 2 jobs, Total = $10.00", "ACTIVE: 1 job, Total = $10.00",
				"PAID: 1 job, Total = $0.00"), tallies);
		// Index 1 is the ACTIVE entry in the tallies above, so only Alpha stays.
		activity.getActionBar().setSelectedNavigationItem(1);
		idle();
		assertEquals(Arrays.asList("Alpha"), rows(activity));
	}

	@Test
	public void addsAJobAndRefusesAnEmptyOrDuplicateName() {
		ListJobsActivity activity = launch();
		shadowOf(activity).clickMenuItem(IdRes.menu_primary_action);
		JobActivity editor = follow(activity, JobActivity.class);
		// Saving with no name is refused and the editor stays open.
		save(editor);
		assertEquals("Each job must have a name.  Please create a job name and save again.", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		((EditText) editor.findViewById(IdRes.job_name)).setText("Alpha");
		save(editor);
		assertTrue(editor.isFinishing());
		controller.pause().resume();
		assertEquals(Arrays.asList("Alpha"), rows(activity));

		// The first duplicate save asks what to do. Ticking remember-choice and answering no makes
		// the second duplicate skip that dialog and be refused at once, with the longer toast.
		for (int attempt = 0; attempt < 2; attempt++) {
			shadowOf(activity).clickMenuItem(IdRes.menu_primary_action);
			editor = follow(activity, JobActivity.class);
			((EditText) editor.findViewById(IdRes.job_name)).setText("Alpha");
			save(editor);
			if (attempt == 0) {
				AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
				((CheckBox) dialog.findViewById(IdRes.dialog_remember_choice)).setChecked(true);
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				idle();
				assertEquals("Please change the job name and save again.", ShadowToast.getTextOfLatestToast());
			} else {
				assertEquals("A job by that name already exists.  Please change the job name and save again.",
						ShadowToast.getTextOfLatestToast());
			}
			assertFalse(editor.isFinishing());
		}
		controller.pause().resume();
		// Neither refused attempt added a row.
		assertEquals(Arrays.asList("Alpha"), rows(activity));
	}

	@Test
	public void editsAndDeletesAJobWithItsEntries() throws Exception {
		Job alpha = job("Alpha", Job.Status.ACTIVE);
		alpha.addExpense(new Expense(alpha, "CASH", 10.00, "Mon, Feb 21, 2011", "Lunch", null, ""));
		JobDao.getInstance().insertJob(alpha, context);
		ListJobsActivity activity = launch();
		// The click stores the job in the static selectedJob, which the editor opened next reads.
		shadowOf(activity.getListView()).performItemClick(0);
		assertEquals(1, ListJobsActivity.selectedJob.getExpenses().size());

		// The editor is built from the edit-action intent alone, so it depends on selectedJob
		// having been set by the click above.
		JobActivity editor = Robolectric.buildActivity(JobActivity.class,
				new Intent("com.evdetix.expensemanagercommon.EDIT_JOB")).setup().get();
		((EditText) editor.findViewById(IdRes.job_name)).setText("Alpha 2");
		save(editor);
		controller.pause().resume();
		assertEquals(Arrays.asList("Alpha 2"), rows(activity));

		activity.getListView().getOnItemLongClickListener().onItemLongClick(activity.getListView(), null, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList(), rows(activity));
		// Deleting the job also removes its expense from the store.
		assertEquals(0, ExpenseDao.getInstance().getExpenses(alpha, context).size());
	}

	private ListJobsActivity launch() {
		controller = Robolectric.buildActivity(ListJobsActivity.class).setup();
		return controller.get();
	}

	private static Job job(String name, Job.Status status) {
		// Jobs built here carry no expenses unless a test adds them before inserting.
		return new Job(name, "", Project.createDefault(), 0.5, false, status, null);
	}

	private static List<String> rows(ListJobsActivity activity) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
			names.add(((Job) activity.getListAdapter().getItem(i)).getName());
		}
		return names;
	}
}
