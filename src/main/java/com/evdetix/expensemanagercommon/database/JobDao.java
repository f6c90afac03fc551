/*
 * Stores jobs in the JOB table and reads them back from JOB_SUMMARY, which also supplies MIN_DATE
 * and MAX_DATE. A job's totals, paid total and running-time flag live on its row. After its child
 * entries change, refreshJob or updateJob reloads the expense, mileage, time and payment lists
 * through the other DAOs, recalculates on the Job and writes the row back. updateJobStates then
 * runs SQL over those stored totals to mark jobs paid or overdue. readJob is the common row mapper
 * and resolves each job's client through ClientDao.
 */
package com.evdetix.expensemanagercommon.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.Payment;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.JobComparator;
import com.evdetix.expensemanagercommon.model.Mileage;
import com.evdetix.expensemanagercommon.model.Project;
import com.evdetix.expensemanagercommon.model.TimeEntry;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class JobDao {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static JobDao instance;

    private JobDao() {
        super();
    }

    public static JobDao getInstance() {
        if (instance == null) {
            instance = new JobDao();
        }
        return instance;
    }

    /**
     * The insert must come first: each child save reads job.getId(), so children can only link to
     * the job after setId stores the new row id. toContentValues may also assign a default client
     * to the job. The totals written are whatever the job held before its children were saved;
     * nothing here recalculates them.
     */
    public void insertJob(Job job, Context context) throws ParseException {

        // set the id
        long jobId = ExpenseDatabaseHelper.openDatabase(context).insertOrThrow("JOB", null, toContentValues(job));
        job.setId(jobId);

        // assign job id to all entities under the job
        for (Expense expense : job.getExpenses()) expense.save(context);
        for (Mileage mileageEntry : job.getMileageEntries()) mileageEntry.save(context);
        for (TimeEntry time : job.getTimeEntries()) time.save(context);
        for (Payment payment : job.getPayments()) payment.save(context);
    }

    /**
     * Jobs arrive from getJobsForClient with details already loaded, and refreshJob loads them
     * again before writing totals.
     */
    public void refreshJobsForClient(Project client, Context context) throws ParseException {

        // call refreshJob for each job
        for (Job job : getJobsForClient(client, context)) {
            refreshJob(job, context);
        }
    }

    /**
     * getAllJobs reads summary rows only; refreshJob loads each job's detail lists before
     * recalculating.
     */
    public void refreshAllJobs(Context context) throws ParseException {

        // call refreshJob for each job
        for (Job job : getAllJobs(context)) {
            refreshJob(job, context);
        }
    }

    /**
     * recalculateTotals works from the lists just loaded, so it must run after loadJobDetails and
     * before updateJobRow writes the results.
     */
    public void refreshJob(Job job, Context context) throws ParseException {

        // load the detail lists
        loadJobDetails(job, context);

        // update the row to reflect the updated detail lists
        job.recalculateTotals();
        updateJobRow(job, context);
    }

    public void updateJobRow(Job job, Context context) {

        // Rewrites every column that toContentValues produces on the row with this _id. If the id
        // matches no row, the table is left unchanged.
        ExpenseDatabaseHelper.openDatabase(context).update("JOB", toContentValues(job),
                "_id=" + job.getId(), null);
    }

    /**
     * Side effect: a job with no client is given the default project here, so the caller's
     * object changes.
     */
    private ContentValues toContentValues(Job job) {

        // save the fields in job row
        ContentValues values = new ContentValues();

        values.put("NAME", job.getName());
        values.put("PURPOSE", job.getPurpose());

        // for jobs that aren't categorized, set the company to default before save
        if (job.getClient() == null)
            job.setClient(Project.createDefault());

        values.put("CLIENT_ID", job.getClient().getId());
        // TOTAL and TOTAL_PAYMENTS are written from the job's text getters. readJob reads them
        // back as doubles and formats them again with Expense.amountFormat.
        values.put("TOTAL", job.getTotalChargesText());
        values.put("TOTAL_PAYMENTS", job.getTotalPaidText());
        values.put("MILEAGE_RATE", job.getRate());
        // The flag is stored as 1 or 0, and readJob restores it by comparing with 1.
        values.put("HIDDEN", job.isReimbursable() ? 1 : 0);
        values.put("DUE_DATE", job.getDate() != null ?
                ExpenseDatabaseHelper.DB_DATE_FORMAT.format(job.getDate()) : null);
        // STATE holds the enum's toString, which readJob passes to Job.Status.valueOf. The round
        // trip works only while toString returns the constant's name.
        values.put("STATE", job.getStatus().toString());
        values.put("TIME_RUNNING", job.hasRunningTime() ? 1 : 0);

        return values;
    }

    public void updateJob(Job job, Context context) throws ParseException {

        // The argument is used only for its id. The job is reloaded with details, and the row is
        // written from this fresh copy, so unsaved changes on the caller's object are not written
        // and that object is not updated.
        job = getJob(job.getId(), true, context);
        job.recalculateTotals();
        job.updateTimeRunning();
        updateJobRow(job, context);
    }

    public ArrayList<Job> getAllJobs(Context context) throws ParseException {

        return getJobs(null, context);
    }

    /**
     * Rows come in _id order, which a null comparator keeps. Only summary data is read here; no
     * detail lists are loaded.
     */
    public ArrayList<Job> getJobs(JobComparator comparator, Context context) throws ParseException {

        ArrayList<Job> jobs = new ArrayList<>();

        // load the summary data for each job
        Cursor cursor = ExpenseDatabaseHelper.openDatabase(context).query("JOB_SUMMARY", null, null, null, null, null, "_id");

        if (cursor.moveToFirst()) {

            jobs.add(readJob(cursor, context));

            while (cursor.moveToNext()) {

                jobs.add(readJob(cursor, context));
            }
        }
        cursor.close();

        // sort the jobs according to the specified comparator
        if (comparator != null) Collections.sort(jobs, comparator);

        return jobs;
    }

    // check for paid and overdue jobs, and update if necessary
    public void updateJobStates(Context context) {

        // Both preferences default to true when unset.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean autoPaid = prefs.getBoolean(context.getString(AppResources.StringIds.pref_auto_paid), true);
        boolean autoOverdue = prefs.getBoolean(context.getString(AppResources.StringIds.pref_auto_overdue), true);

        SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

        // The PAID update runs first. The OVERDUE update matches only jobs whose payments are
        // below their total, so it never overrides a PAID set in this call. Example: total 100
        // with payments 100 becomes PAID; total 100 with payments 40 and a past due date becomes
        // OVERDUE. A NULL DUE_DATE never satisfies the comparison. Neither statement moves a job
        // out of PAID or OVERDUE, and jobs already in memory are not updated.
        if (autoPaid) {
            mSqlDatabaseStore.execSQL("update JOB set STATE = '" + Job.Status.PAID + "'"
                    + " where TOTAL > 0.00 and TOTAL_PAYMENTS >= TOTAL"
                    + ";");
        }

        // check if the due date has passed, and update the job state if necessary
        if (autoOverdue) {
            mSqlDatabaseStore.execSQL("update JOB set STATE = '" + Job.Status.OVERDUE + "'"
                    + " where DUE_DATE < date('now', 'localtime') and TOTAL_PAYMENTS < TOTAL"
                    + ";");
        }
    }

    public ArrayList<Job> getJobsForClient(Project client, Context context) throws ParseException {

        ArrayList<Job> jobs = new ArrayList<>();

        SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

        // load the summary data for each job
        Cursor cursor = mSqlDatabaseStore.query("JOB_SUMMARY",
                new String[]{"_id"},
                "CLIENT_ID=" + client.getId(),
                null, null, null, "NAME");

        if (cursor.moveToFirst()) {

            jobs.add(getJob(cursor.getLong(cursor.getColumnIndex("_id")), true, context));

            while (cursor.moveToNext()) {

                jobs.add(getJob(cursor.getLong(cursor.getColumnIndex("_id")), true, context));
            }
        }

        cursor.close();

        return jobs;
    }

    public Job getJob(long rowid, boolean refreshDetails, Context context) throws ParseException {

        Job job;

        SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

        Cursor cursor = mSqlDatabaseStore.query("JOB_SUMMARY", null,
                "_id=" + rowid, null, null, null, null);

        // Returns null when no JOB_SUMMARY row has the id. Details are loaded only for a found job
        // and only when refreshDetails is true.
        if (cursor.moveToFirst()) {

            job = readJob(cursor, context);

        } else {
            job = null;
        }
        cursor.close();

        // load all job details if necessary
        if (refreshDetails && job != null) loadJobDetails(job, context);

        return job;
    }

    public void loadJobDetails(Job job, Context context) throws ParseException {

        // Sets each detail list to what the database holds, then marks the job synced.
        job.setExpenses(ExpenseDao.getInstance().getExpenses(job, context));
        job.setMileageEntries(MileageDao.getInstance().getMileage(job, context));
        job.setTimeEntries(TimeDao.getInstance().getTimes(job, context));
        job.setPayments(PaymentDao.getInstance().getPayments(job, context));

        job.setSynced(true);
    }

    /**
     * Maps the row the cursor is on; the caller moves and closes the cursor. Each call runs a
     * ClientDao lookup. Null or blank date texts become null instead of reaching the parser.
     */
    private Job readJob(Cursor cursor, Context context) throws ParseException {

        Job job;

        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String name = cursor.getString(cursor.getColumnIndex("NAME"));
        String desc = cursor.getString(cursor.getColumnIndex("PURPOSE"));
        // get total and summary and format for display
        double total = cursor.getDouble(cursor.getColumnIndex("TOTAL"));
        double summary = cursor.getDouble(cursor.getColumnIndex("TOTAL_PAYMENTS"));
        double rate = cursor.getDouble(cursor.getColumnIndex("MILEAGE_RATE"));
        long clientId = cursor.getLong(cursor.getColumnIndex("CLIENT_ID"));
        Project client = ClientDao.getInstance().find(clientId, false, context);
        boolean hidden = cursor.getInt(cursor.getColumnIndex("HIDDEN")) == 1;
        // valueOf throws IllegalArgumentException for text that is not a constant name and
        // NullPointerException for a NULL STATE.
        Job.Status state = Job.Status.valueOf(cursor.getString(cursor.getColumnIndex("STATE")));
        String sDueDate = cursor.getString(cursor.getColumnIndex("DUE_DATE"));
        Date dueDate = sDueDate == null || sDueDate.trim().length() <= 0 ? null : ExpenseDatabaseHelper.DB_DATE_FORMAT.parse(sDueDate);
        boolean timeRunning = cursor.getInt(cursor.getColumnIndex("TIME_RUNNING")) == 1;

        String sMinDate = cursor.getString(cursor.getColumnIndex("MIN_DATE"));
        Date minDate = sMinDate == null || sMinDate.trim().length() <= 0 ? null : ExpenseDatabaseHelper.DB_DATE_FORMAT.parse(sMinDate);
        String sMaxDate = cursor.getString(cursor.getColumnIndex("MAX_DATE"));
        Date maxDate = sMaxDate == null || sMaxDate.trim().length() <= 0 ? null : ExpenseDatabaseHelper.DB_DATE_FORMAT.parse(sMaxDate);

        // create the job object
        job = new Job(id, name,
                Expense.amountFormat.format(total),
                Expense.amountFormat.format(summary),
                desc, client, rate, hidden,
                state, dueDate, timeRunning,
                minDate, maxDate
        );

        return job;
    }

    public boolean jobNameExists(String name, Context context) {

        SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

        // The NAME must match exactly, and every job counts; one row is enough to return true.
        Cursor cursor = mSqlDatabaseStore.query("JOB", null,
                "NAME='" + ExpenseDatabaseHelper.escapeSqlString(name) + "'", null, null, null, null);

        boolean exists = cursor.moveToFirst();
        cursor.close();

        return exists;
    }

    public void deleteJob(long id, Context context) {

        SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

        StringBuilder builder = new StringBuilder();

        builder.append("_id").append("=")
                .append(id);

        // Deletes only the JOB row; this method removes no rows from other tables.
        mSqlDatabaseStore.delete("JOB", builder.toString(), null);
    }

    public Job[] getJobsBetween(Date startDate, Date endDate,
                                ArrayList<Project> clients, Context context)
            throws ParseException {

        ArrayList<Job> jobs = new ArrayList<>();

        // Returns an empty array unless both dates are set and at least one client is given.
        if (startDate != null && endDate != null && clients != null && !clients.isEmpty()) {

            SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

            // build sql string to select all jobs between the dates specified
            // in the specified clients

            String start = "'" + ExpenseDatabaseHelper.DB_DATE_FORMAT.format(startDate) + "'";
            String end = "'" + ExpenseDatabaseHelper.DB_DATE_FORMAT.format(endDate) + "'";

            String clientIds = null;

            for (Project client : clients) {

                if (clientIds == null) {

                    // Builds a quoted, comma-separated list for the IN clause; for example ids 3
                    // and 7 give '3', '7'.
                    clientIds = "'" + client.getId().toString() + "'";

                } else {

                    clientIds += ", '" + client.getId().toString() + "'";
                }
            }

            // A job matches when its MIN_DATE lies within start and end, or when it starts on or
            // before start and its MAX_DATE reaches start. Example: for the range 10th to 20th, a
            // job running 5th to 12th passes the second test and one running 15th to 30th passes
            // the first, but one starting on the 21st matches neither. A NULL MIN_DATE fails both
            // tests.
            String where = "CLIENT_ID in (" + clientIds + ")"
                    + " and ((MIN_DATE >= " + start + " and "
                    + "MIN_DATE <= " + end + ") or ("
                    + "MIN_DATE <= " + start + " and "
                    + "MAX_DATE >= " + start + "))";

            String sql = "select * from JOB_SUMMARY"
                    + " where " + where;

            Cursor cursor = mSqlDatabaseStore.rawQuery(sql, null);

            if (cursor.moveToFirst()) {

                jobs.add(readJob(cursor, context));

                while (cursor.moveToNext()) {

                    jobs.add(readJob(cursor, context));
                }
            }
            cursor.close();
        }

        return jobs.toArray(new Job[]{});
    }
}
