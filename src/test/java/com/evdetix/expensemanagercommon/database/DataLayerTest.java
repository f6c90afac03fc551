/*
 * Exercises the database layer against the app's SQLite database under Robolectric: JobDao,
 * TimeDao, the CSV exporters and ExchangeRate. Most tests save the fixed job built by the private
 * saveJob, read it back by id, and compare totals, entries or exported text. The upgrade tests
 * write an old schema by hand, set its version number and drop the shared helper, so the next DAO
 * call reopens the file and upgrades it. The rates test needs the local rates server that the base
 * class starts to answer first and to be stopped afterwards.
 */
package com.evdetix.expensemanagercommon.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.AppTestBase;
import com.evdetix.expensemanagercommon.export.ExpenseCsvExporter;
import com.evdetix.expensemanagercommon.export.TimeCsvExporter;
import com.evdetix.expensemanagercommon.model.ExchangeRate;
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
		// Charges are 40 + 50 + 50 = 140 and 20 is paid, so the balance is 120, as the first test
		// checks; 0.5 is the rate a mile.
		Job job = new Job(name, "Roof", Project.createDefault(), 0.5, false, Job.Status.ACTIVE, due);
		// The amount goes in as text here, while the other constructor below takes a double. The
		// comma in the attendee text is what the CSV test expects to see written as a semicolon.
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

		// The job is read back by id rather than reused, so every value asserted below comes from
		// the stored rows.
		Job job = JobDao.getInstance().getJob(id, true, context);
		assertEquals(140.0, job.getTotalCharges(), 0.001);
		assertEquals("140.00", job.getTotalChargesText());
		assertEquals("20.00", job.getTotalPaidText());
		// Only the end is checked, because the formatted balance has text before the number.
		assertTrue(job.getFormattedBalance().endsWith("120.00"));
		assertEquals(1, job.getExpenses().size());
		assertEquals(1, job.getPayments().size());
		assertEquals(1, job.getMileageEntries().size());
		TimeEntry time = job.getTimeEntries().get(0);
		assertEquals("Fixed leak", time.getDescription());
		assertEquals("Repair", time.getTags());
		assertEquals("WO1", time.getLabel());
		// 08:00 to 10:00 gives 120 minutes.
		assertEquals(120, time.getMinutes());
	}

	@Test
	public void jobStatesFollowPaymentsAndDueDates() throws Exception {
		Job unpaid = saveJob("Unpaid", null);
		// 86400000 ms is one day, so this job fell due three days ago.
		Job overdue = saveJob("Overdue", new Date(System.currentTimeMillis() - 86400000L * 3));
		// Built by hand with a 20 expense and a 20 payment, so charges and payments match.
		Job paid = new Job("Paid", "", Project.createDefault(), 0.5, false, Job.Status.ACTIVE, null);
		paid.addExpense(new Expense(paid, "CASH", 20.0, "Mon, Feb 21, 2011", "Lunch", null, ""));
		paid.addPayment(new Payment(paid, "Tue, Feb 22, 2011", 20.0, "CHK", "", null, null));
		JobDao.getInstance().insertJob(paid, context);

		// With automatic overdue off, updateJobStates still marks the matched job PAID but leaves
		// the past-due job ACTIVE.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(context.getString(AppResources.StringIds.pref_auto_overdue), false).commit();
		JobDao.getInstance().updateJobStates(context);
		assertEquals(Job.Status.PAID, JobDao.getInstance().getJob(paid.getId(), false, context).getStatus());
		assertEquals(Job.Status.ACTIVE, JobDao.getInstance().getJob(overdue.getId(), false, context).getStatus());

		// With it on, the past-due job becomes OVERDUE, while the unpaid job with no due date
		// stays ACTIVE.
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

		// writeCsv returns the CSV text, which the asserts search; each row ends in CRLF.
		String expenses = new ExpenseCsvExporter().writeCsv(out.getPath(), new Job[] {job});
		assertTrue(expenses, expenses.startsWith("Client,Job,Date,Amount,Payment,Currency,Tag,Merchant,Notes,Conversion Rate\r\n"));
		// The notes come out with their comma turned into a semicolon, so the row keeps its column
		// count; the last column is the conversion rate 1.25.
		assertTrue(expenses, expenses.contains(",Lunch,Cafe,With Sam; Alex,1.25\r\n"));

		String times = new TimeCsvExporter().writeCsv(out.getPath(), new Job[] {job});
		// From the 2-hour entry at rate 25: two duration columns, both 2.0, then the rate and the
		// amount 50.0, then tags and description.
		assertTrue(times, times.contains("WO1,2011-02-21 08:00,2011-02-21 10:00,2.0,2.0,25.0,50.0,Repair,Fixed leak\r\n"));
	}

	@Test
	public void upgradeFromVersion15KeepsJobSummary() throws Exception {
		long id = saveJob("Smith", null).getId();
		// Turn the new database back into version 15: no tag groups, time tags, merchant or currency table.
		SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
		// These statements strip the columns and the table that the schema gained after version
		// 15.
		db.execSQL("ALTER TABLE TAG DROP COLUMN GROUP_ID");
		db.execSQL("ALTER TABLE TIME DROP COLUMN TAGS");
		db.execSQL("ALTER TABLE EXPENSE DROP COLUMN MERCHANT");
		db.execSQL("DROP TABLE CURRENCY");
		// setVersion writes the user version the helper compares when it opens. Closing the
		// database and dropping the shared helper makes the next getJob reopen the file and run
		// the upgrade.
		db.setVersion(15);
		db.close();
		dropSharedDatabase();

		Job job = JobDao.getInstance().getJob(id, true, context);
		// The upgrade must leave a start date set and keep the 140.00 total.
		assertNotNull(job.getStartDate());
		assertEquals("140.00", job.getTotalChargesText());
	}

	/** Replaces the database with an old one of the given version and schema; the next use upgrades it. */
	private void oldDatabase(int version, String... sql) throws Exception {
		// The shared helper is dropped first, so the file it held open can be deleted and written
		// anew.
		dropSharedDatabase();
		context.deleteDatabase(ExpenseDatabaseHelper.DATABASE_NAME);
		// openOrCreateDatabase does not go through the helper, so no upgrade runs until a DAO
		// opens the file.
		SQLiteDatabase db = context.openOrCreateDatabase(ExpenseDatabaseHelper.DATABASE_NAME, 0, null);
		for (String statement : sql) {
			db.execSQL(statement);
		}
		db.setVersion(version);
		db.close();
	}

	@Test
	public void upgradesFromVersions2And5() throws Exception {
		// Version 2: trips with expenses and mileage, before jobs, time and currencies.
		oldDatabase(2, "CREATE TABLE TRIP (_id INTEGER PRIMARY KEY, TRIP_NAME, TOTAL, PURPOSE)",
				"CREATE TABLE EXPENSE (_id INTEGER PRIMARY KEY, TRIP_ID, AMOUNT, DATE, CASH_OR_CREDIT, NOTES, TAG_ID, RECEIPT_NAME)",
				"CREATE TABLE MILEAGE (_id INTEGER PRIMARY KEY, TRIP_ID, DATE, DISTANCE, NOTES)",
				"CREATE TABLE TAG (_id INTEGER PRIMARY KEY, DESCRIPTION)",
				"INSERT INTO TRIP VALUES (1, 'Smith', 12.5, 'Roof')",
				"INSERT INTO EXPENSE VALUES (1, 1, 12.5, 'Feb 21, 2011', 'cash', 'Lunch', 'Meals', NULL)");
		// Id 1 is the TRIP row, which the upgrade must carry over as a job along with its expense.
		Job job = JobDao.getInstance().getJob(1, true, context);
		assertEquals("Smith", job.getName());
		// The lowercase cash comes back as CASH, and the stored date gains a weekday when
		// formatted. With no currency, the converted amount equals the 12.5 amount.
		assertEquals("CASH", job.getExpenses().get(0).getPaymentMethod());
		assertEquals("Mon, Feb 21, 2011", job.getExpenses().get(0).formatDate());
		assertEquals(12.5, job.getExpenses().get(0).getConvertedAmount(), 0);

		// Version 5: time entries, one with no end yet, before the timer columns.
		oldDatabase(5, "CREATE TABLE JOB (_id INTEGER PRIMARY KEY, NAME, TOTAL, CLIENT_ID, MILEAGE_RATE, PURPOSE)",
				"CREATE TABLE EXPENSE (_id INTEGER PRIMARY KEY, JOB_ID, AMOUNT, DATE, TRANSACTION_TYPE, NOTES, TAG_ID, RECEIPT_NAME)",
				"CREATE TABLE MILEAGE (_id INTEGER PRIMARY KEY, DATE, DISTANCE, START, END, NOTES, JOB_ID)",
				"CREATE TABLE TAG (_id INTEGER PRIMARY KEY, DESCRIPTION)",
				"CREATE TABLE TIME (_id INTEGER PRIMARY KEY, JOB_ID, START, END, NOTE, RATE, EXTRA_DATA)",
				"CREATE TABLE CLIENT (_id INTEGER PRIMARY KEY, NAME, RATE, LABEL, INCREMENT)",
				"INSERT INTO CLIENT VALUES (1, 'Default', 100.0, 'WO#', 15)",
				"INSERT INTO JOB VALUES (1, 'Smith', 0, 1, 0.5, 'Roof')",
				"INSERT INTO TIME VALUES (1, 1, 'Mon, Feb 21, 2011 08:00', 'Mon, Feb 21, 2011 10:00', 'Done', 25.0, 'WO1')",
				"INSERT INTO TIME VALUES (2, 1, 'Tue, Feb 22, 2011 08:00', NULL, 'Open', 25.0, 'WO2')");
		// The second oldDatabase call replaced the version 2 file, so this read sees only the
		// version 5 rows.
		job = JobDao.getInstance().getJob(1, true, context);
		assertEquals(120, job.getTimeEntries().get(0).getMinutes());
		TimeEntry open = job.getTimeEntries().get(1);
		assertEquals("Tue, Feb 22, 2011 08:00", open.formatDateTime());
		// The entry with a NULL end must still be open after the upgrade, must save through
		// TimeDao and must read back by id 2.
		assertNull(open.getEndTime());
		open.setDescription("Still open");
		TimeDao.getInstance().saveTime(open, context);
		assertEquals("Still open", TimeDao.getInstance().getTime(2, job, context).getDescription());
	}

	@Test
	public void aDueRefreshWhileOfflineStillLoadsTheStoredRates() throws Exception {
		String baseKey = context.getString(AppResources.StringIds.currencyCodePrefKey);
		// The first initialize gets the rates from the running server and stores them. Stopping
		// the server, dropping the cached state and removing the refresh time then makes the
		// second call a due refresh that cannot reach the server.
		ExchangeRate.initialize(context, baseKey);
		int stored = ExchangeRate.getAllRates().length;
		ratesServer.stop();
		dropSharedDatabase();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.remove(context.getString(AppResources.StringIds.pref_currency_refresh_time)).commit();
		ExchangeRate.initialize(context, baseKey);
		assertTrue(stored > 1);
		// The second load must fall back to the stored rates and find the same count; stored > 1
		// shows that the first load really stored rates.
		assertEquals(stored, ExchangeRate.getAllRates().length);
	}

	@Test
	public void anExpenseWithNoAmountCountsZero() throws Exception {
		Job job = saveJob("Smith", null);
		// A null amount text gives 0.0 instead of failing.
		assertEquals(0.0, new Expense(job, "CASH", null, "Mon, Feb 21, 2011", "Lunch", null, null, null, null, 1.0).getAmount(), 0);
	}
}
