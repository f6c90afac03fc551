package com.evdetix.expensemanagercommon.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.AppTestBase;
import com.evdetix.expensemanagercommon.export.ExpenseCsvExporter;
import com.evdetix.expensemanagercommon.export.TimeCsvExporter;
import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Mileage;
import com.evdetix.expensemanagercommon.model.Payment;
import com.evdetix.expensemanagercommon.model.Project;
import com.evdetix.expensemanagercommon.model.TimeEntry;

import org.junit.Test;

import java.io.File;
import java.util.Date;

public class DataLayerTest extends AppTestBase {

	/** A job with an expense of 50 EUR at 1.25 (40), 2 h at 25 (50), 100 mi at 0.5 (50) and 30 EUR paid at 1.5 (20). */
	private Job saveJob(String name, Date due) throws Exception {
		Job job = new Job(name, "Roof", Project.createDefault(), 0.5, false, Job.Status.ACTIVE, due);
		job.addExpense(new Expense(job, "VISA", "50.00", "Mon, Feb 21, 2011", "Lunch", "Cafe", "With Sam, Alex", null, "EUR", 1.25));
		job.addTimeEntry(new TimeEntry(job, "Mon, Feb 21, 2011 08:00", "Mon, Feb 21, 2011 10:00", "Fixed leak", "Repair", 25.0, "WO1"));
		job.addMileageEntry(new Mileage(job, "Mon, Feb 21, 2011", 100.0, null, null, "Site", "Drive"));
		job.addPayment(new Payment(job, "Tue, Feb 22, 2011", 30.0, "CHK", "Deposit", "EUR", 1.5));
		JobDao.getInstance().insertJob(job, context);
		return job;
	}

	@Test
	public void savedJobReadsBackWithEntriesTotalsAndBalance() throws Exception {
		long id = saveJob("Smith", null).getId();

		Job job = JobDao.getInstance().getJob(id, true, context);
		assertEquals(140.0, job.getTotalCharges(), 0.001);
		assertEquals("140.00", job.getTotalChargesText());
		assertEquals("20.00", job.getTotalPaidText());
		assertTrue(job.getFormattedBalance().endsWith("120.00"));
		assertEquals(1, job.getExpenses().size());
		assertEquals(1, job.getPayments().size());
		assertEquals(1, job.getMileageEntries().size());
		TimeEntry time = job.getTimeEntries().get(0);
		assertEquals("Fixed leak", time.getDescription());
		assertEquals("Repair", time.getNotes());
		assertEquals("WO1", time.getLabel());
		assertEquals(120, time.getMinutes());
	}

	@Test
	public void jobStatesFollowPaymentsAndDueDates() throws Exception {
		Job unpaid = saveJob("Unpaid", null);
		Job overdue = saveJob("Overdue", new Date(System.currentTimeMillis() - 86400000L * 3));
		Job paid = new Job("Paid", "", Project.createDefault(), 0.5, false, Job.Status.ACTIVE, null);
		paid.addExpense(new Expense(paid, "CASH", 20.0, "Mon, Feb 21, 2011", "Lunch", null, ""));
		paid.addPayment(new Payment(paid, "Tue, Feb 22, 2011", 20.0, "CHK", "", null, null));
		JobDao.getInstance().insertJob(paid, context);

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(context.getString(AppResources.StringIds.pref_auto_overdue), false).commit();
		JobDao.getInstance().updateJobStates(context);
		assertEquals(Job.Status.PAID, JobDao.getInstance().getJob(paid.getId(), false, context).getStatus());
		assertEquals(Job.Status.ACTIVE, JobDao.getInstance().getJob(overdue.getId(), false, context).getStatus());

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(context.getString(AppResources.StringIds.pref_auto_overdue), true).commit();
		JobDao.getInstance().updateJobStates(context);
		assertEquals(Job.Status.OVERDUE, JobDao.getInstance().getJob(overdue.getId(), false, context).getStatus());
		assertEquals(Job.Status.ACTIVE, JobDao.getInstance().getJob(unpaid.getId(), false, context).getStatus());
	}

	@Test
	public void csvExportPutsEachValueUnderItsHeading() throws Exception {
		Job job = JobDao.getInstance().getJob(saveJob("Smith", null).getId(), true, context);
		File out = new File(context.getFilesDir(), "out.csv");

		String expenses = new ExpenseCsvExporter().writeCsv(out.getPath(), new Job[] {job});
		assertTrue(expenses, expenses.startsWith("Client,Job,Date,Amount,Payment,Currency,Tag,Merchant,Notes,Conversion Rate\r\n"));
		assertTrue(expenses, expenses.contains(",Lunch,Cafe,With Sam; Alex,1.25\r\n"));

		String times = new TimeCsvExporter().writeCsv(out.getPath(), new Job[] {job});
		assertTrue(times, times.contains("WO1,2011-02-21 08:00,2011-02-21 10:00,2.0,2.0,25.0,50.0,Repair,Fixed leak\r\n"));
	}

	@Test
	public void upgradeFromVersion15KeepsJobSummary() throws Exception {
		long id = saveJob("Smith", null).getId();
		// Turn the new database back into version 15: no tag groups, time tags, merchant or currency table.
		SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
		db.execSQL("ALTER TABLE TAG DROP COLUMN GROUP_ID");
		db.execSQL("ALTER TABLE TIME DROP COLUMN TAGS");
		db.execSQL("ALTER TABLE EXPENSE DROP COLUMN MERCHANT");
		db.execSQL("DROP TABLE CURRENCY");
		db.setVersion(15);
		db.close();
		dropSharedDatabase();

		Job job = JobDao.getInstance().getJob(id, true, context);
		assertNotNull(job.getStartDate());
		assertEquals("140.00", job.getTotalChargesText());
	}
}
