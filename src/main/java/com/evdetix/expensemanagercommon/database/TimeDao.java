/*
 * Stores and loads rows of the TIME table for one job at a time through a single, lazily created
 * instance. saveTime updates the row when its id still exists. Otherwise it inserts one and writes
 * the new row id back onto the entry, so the next save of the same object updates instead of
 * inserting again. readTime rebuilds each entry through the TimeEntry constructor, and queryTimes
 * sorts a job's entries in memory with the caller's comparator. getTimeMap and getTotalAmount both
 * build on that sorted list.
 */
package com.evdetix.expensemanagercommon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.TimeEntry;
import com.evdetix.expensemanagercommon.model.TimeEntryComparator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;

public class TimeDao {

    private static TimeDao instance = null;

    private TimeDao() {
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static TimeDao getInstance() {
        if (instance == null) {
            instance = new TimeDao();
        }
        return instance;
    }

    public void saveTime(TimeEntry p, Context context) throws ParseException {
        SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        ContentValues vals = new ContentValues();
        // Start, last start and end are written with the zone-aware timestamp format, so readTime
        // must parse with the same format. A null last start or end is stored as NULL, as readTime
        // allows.
        vals.put("START", ExpenseDatabaseHelper.DB_TIMESTAMP_ZONE_FORMAT.format(p.getDate()));
        vals.put("LAST_START", p.getStartTime() == null? null: ExpenseDatabaseHelper.DB_TIMESTAMP_ZONE_FORMAT.format(p.getStartTime()));
        vals.put("END", p.getEndTime() == null? null: ExpenseDatabaseHelper.DB_TIMESTAMP_ZONE_FORMAT.format(p.getEndTime()));
        vals.put("DURATION_MINS", p.getMinutes());
        // Running is stored as 1 or 0, and readTime treats only the value 1 as running.
        vals.put("RUNNING", p.isRunning() ? 1 : 0);
        vals.put("NOTE", p.getDescription());
        vals.put("TAGS", p.getTags());
        vals.put("RATE", p.getRate());
        vals.put("EXTRA_DATA", p.getLabel());
        vals.put("JOB_ID", p.getJob().getId());
        if (timeExists(p, context)) {
            db.update("TIME", vals, "_id=" + p.getId(), null);
        } else {
            // Storing the assigned id keeps the entry in step with its row for later updates and
            // deletes.
            p.setId(db.insertOrThrow("TIME", null, vals));
        }
    }

    private boolean timeExists(TimeEntry p, Context context) throws ParseException {
        // A null id means the entry was never saved. An id whose row was deleted also counts as
        // missing, so saving it inserts a new row and replaces the id.
        return p.getId() != null && getTime(p.getId(), p.getJob(), context) != null;
    }

    /**
     * Keys are ids as strings, for example 7 becomes "7". Insertion order keeps the comparator's
     * order.
     */
    public LinkedHashMap<String, TimeEntry> getTimeMap(Job job, TimeEntryComparator orderByDate, Context context) throws ParseException {
        ArrayList<TimeEntry> expenseList = queryTimes(job, orderByDate, context);
        LinkedHashMap<String, TimeEntry> expenseMap = new LinkedHashMap<String, TimeEntry>();
        for(TimeEntry e : expenseList) {
            expenseMap.put(String.valueOf(e.getId()), e);
        }
        return expenseMap;
    }

    public ArrayList<TimeEntry> getTimes(Job job, Context context) throws ParseException {
        return queryTimes(job, new TimeEntryComparator(), context);
    }

    public ArrayList<TimeEntry> queryTimes(Job job, TimeEntryComparator orderByDate, Context context) throws ParseException {
        SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        // No ORDER BY is given, so the sort below is what fixes the order returned.
        Cursor c = db.query("TIME", null, "JOB_ID="+job.getId(), null, null, null, null);
        ArrayList<TimeEntry> list = new ArrayList<TimeEntry>();
        // moveToFirst is false when the job has no rows, leaving the list empty.
        if (c.moveToFirst()) {
            list.add(readTime(c, job));
            while (c.moveToNext()) {
                list.add(readTime(c, job));
            }
        }
        c.close();
        Collections.sort(list, orderByDate);
        return list;
    }

    private TimeEntry readTime(Cursor c, Job accountName) throws ParseException {
        long _id = c.getLong(c.getColumnIndex("_id"));
        String startStr = c.getString(c.getColumnIndex("START"));
        String lastStartStr = c.getString(c.getColumnIndex("LAST_START"));
        String endStr = c.getString(c.getColumnIndex("END"));
        int durationMins = c.getInt(c.getColumnIndex("DURATION_MINS"));
        String note = c.getString(c.getColumnIndex("NOTE"));
        String tags = c.getString(c.getColumnIndex("TAGS"));
        boolean running = c.getInt(c.getColumnIndex("RUNNING")) == 1;
        double rate = c.getDouble(c.getColumnIndex("RATE"));
        String extraData = c.getString(c.getColumnIndex("EXTRA_DATA"));
        
        // Each timestamp is parsed only when present, so a NULL column yields a null Date rather
        // than a parse attempt.
        Date start = startStr == null? null: ExpenseDatabaseHelper.DB_TIMESTAMP_ZONE_FORMAT.parse(startStr);
        Date lastStart = lastStartStr == null? null: ExpenseDatabaseHelper.DB_TIMESTAMP_ZONE_FORMAT.parse(lastStartStr);
        Date end = endStr == null? null: ExpenseDatabaseHelper.DB_TIMESTAMP_ZONE_FORMAT.parse(endStr);
        
        // The job comes from the caller; the row's JOB_ID is not read back.
        TimeEntry p = new TimeEntry(accountName, start, lastStart, end, durationMins, note, tags, rate, extraData, running);
        p.setId(_id);
        
        return p;
    }

    /**
     * Returns null when no row has the id. The job argument is attached without being checked
     * against the row.
     */
    public TimeEntry getTime(long id, Job account, Context context) throws ParseException {
        SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        Cursor c = db.query("TIME", null, "_id="+id, null, null, null, null);
        TimeEntry p = null;
        if (c.moveToFirst()) {
            p = readTime(c, account);
        }
        c.close();
        return p;
    }

    /**
     * Sums getCharge over every entry of the job. A job with no entries gives 0, and charges of
     * 12.5 and 30 give 42.5.
     */
    public double getTotalAmount(Job job, Context context) throws ParseException {
        ArrayList<TimeEntry> times = getTimes(job, context);
        double total = 0;
        for(TimeEntry t : times) {
            total += t.getCharge();
        }
        return total;
    }

    public void deleteTime(TimeEntry p, Context context) {
        SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        // Deleting an id with no row simply removes nothing.
        db.delete("TIME", "_id="+p.getId(), null);
    }

}
