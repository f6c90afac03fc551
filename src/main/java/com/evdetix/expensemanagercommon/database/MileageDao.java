/*
 * Saves and loads Mileage entries in the MILEAGE table, one row per entry linked to a job through
 * JOB_ID. save picks update or insert by looking up the id through getMileageEntry. Every row read
 * goes through readMileage, which mirrors the columns save writes. List and map readers sort in
 * memory with MileageDateComparator. getMileageTotal works in SQL, adding up DISTANCE for a job
 * and multiplying by the job's rate.
 */
package com.evdetix.expensemanagercommon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Mileage;
import com.evdetix.expensemanagercommon.model.MileageDateComparator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class MileageDao {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MileageDao instance;

    private MileageDao() {
        super();
    }

    public static MileageDao getInstance() {
        if (instance == null) {
            instance = new MileageDao();
        }
        return instance;
    }

    public void save(Mileage mileage, Context context) throws ParseException {

        // There is no null check here: the mileage, its date and its job must all be set, since
        // all three are read before the exists check.
        SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

        ContentValues values = new ContentValues();

        values.put("DATE", ExpenseDatabaseHelper.DB_DATE_FORMAT.format(mileage.getDate()));
        values.put("DISTANCE", mileage.getDistance());
        // The START and END columns hold the odometer readings at the start and the end;
        // readMileage reads them back the same way.
        values.put("START", mileage.getStartMileage());
        values.put("END", mileage.getEndMileage());
        values.put("NOTES", mileage.getNote());
        values.put("TAGS", mileage.getTags());
        values.put("JOB_ID", mileage.getJob().getId());

        // An entry with a null id is inserted. The new row id is not copied back onto the object.
        if (exists(mileage, context)) {

            // Matches on _id only and rewrites JOB_ID too, so a changed job moves the row.
            mSqlDatabaseStore.update("MILEAGE", values,
                    "_id=" + mileage.getId(), null);

        } else {

            mSqlDatabaseStore.insertOrThrow("MILEAGE", null, values);
        }
    }

    private boolean exists(Mileage mileage, Context context) throws ParseException {

        // Looks up by _id only; the job argument is just attached to the entry read back.
        return mileage.getId() != null && getMileageEntry(mileage.getId(), mileage.getJob(), context) != null;
    }

    public LinkedHashMap<String, Mileage> getMileageMap(Job vehicle, MileageDateComparator sortingComparator, Context context) throws ParseException {

        ArrayList<Mileage> mileageEntries = getSortedMileage(vehicle, sortingComparator, context);

        LinkedHashMap<String, Mileage> mileageHashMap = new LinkedHashMap<>();

        for (Mileage mileageEntry : mileageEntries) {

            // Keys are ids as strings in comparator order, for example id 9 gives "9".
            String key = String.valueOf(mileageEntry.getId());

            mileageHashMap.put(key, mileageEntry);
        }
        return mileageHashMap;
    }

    public ArrayList<Mileage> getMileage(Job category, Context context) throws ParseException {

        // The default ordering comes from a new MileageDateComparator.
        return getSortedMileage(category, new MileageDateComparator(), context);
    }

    public ArrayList<Mileage> getSortedMileage(Job vehicle, MileageDateComparator comparator, Context context) throws ParseException {

        SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

        // The job must be non-null. There is no ORDER BY, so the final order comes entirely from
        // the comparator.
        Cursor cursor = mSqlDatabaseStore.query("MILEAGE", null,
                "JOB_ID=" + vehicle.getId(), null, null, null, null);

        ArrayList<Mileage> mileageEntries = new ArrayList<>();

        if (cursor.moveToFirst()) {

            mileageEntries.add(readMileage(cursor, vehicle));

            while (cursor.moveToNext()) {

                mileageEntries.add(readMileage(cursor, vehicle));
            }
        }
        cursor.close();

        Collections.sort(mileageEntries, comparator);

        return mileageEntries;
    }

    private Mileage readMileage(Cursor cursor, Job category) throws ParseException {

        long rowid = cursor.getLong(cursor.getColumnIndex("_id"));

        // A NULL distance reads as 0.0, while the start and end readings keep NULL as null.
        Double miles = cursor.getDouble(cursor.getColumnIndex("DISTANCE"));

        Double startMileage = cursor.isNull(cursor.getColumnIndex("START")) ?
                null : cursor.getDouble(cursor.getColumnIndex("START"));
        Double endMileage = cursor.isNull(cursor.getColumnIndex("END")) ?
                null : cursor.getDouble(cursor.getColumnIndex("END"));

        String sDate = cursor.getString(cursor.getColumnIndex("DATE"));
        String note = cursor.getString(cursor.getColumnIndex("NOTES"));
        String tags = cursor.getString(cursor.getColumnIndex("TAGS"));

        Mileage mileageEntry = new Mileage();

        mileageEntry.setJob(category);
        mileageEntry.setId(Long.valueOf(rowid));
        // A DATE text the formatter cannot parse raises ParseException to the caller.
        mileageEntry.setDate(ExpenseDatabaseHelper.DB_DATE_FORMAT.parse(sDate));
        mileageEntry.setDistance(miles);
        mileageEntry.setStartMileage(startMileage);
        mileageEntry.setEndMileage(endMileage);
        mileageEntry.setNote(note);
        mileageEntry.setTags(tags);

        return mileageEntry;
    }

    /**
     * Returns null when no row has this _id; the job is only attached to the result.
     */
    public Mileage getMileageEntry(long rowid, Job category, Context context) throws ParseException {

        Mileage mileageEntry;

        SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

        Cursor cursor = mSqlDatabaseStore.query("MILEAGE", null,
                "_id=" + rowid, null, null, null, null);

        if (cursor.moveToFirst()) {

            mileageEntry = readMileage(cursor, category);

        } else {
            mileageEntry = null;
        }
        cursor.close();

        return mileageEntry;
    }

    // determine the mileage reimbursement total for the job and return it
    public double getMileageTotal(Job vehicle, Context context) {

        SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

        // sum() over zero rows still returns one row holding NULL, which getDouble reads as 0, so
        // a job without entries gets 0 through the first branch. Example: a summed distance of
        // 120.5 at rate 0.5 gives 60.25.
        double mileageTotal;
        // generate select sql statement for selecting the total mileage for the specified job
        String selectSql = "select sum(DISTANCE) from MILEAGE where "
                + "JOB_ID=" + vehicle.getId();

        // execute the select statement
        Cursor cursor = mSqlDatabaseStore.rawQuery(selectSql, null);

        // if there is at least a row in the cursor
        if (cursor.moveToFirst()) {

            // mileage rate used for calculating reimbursement
            double rate = vehicle.getRate();

            // calculate reimbursement value for the mileage count
            mileageTotal = cursor.getDouble(0) * rate;

        } else {

            // if the cursor did not have any records, set
            // the mileage total to its default value 0
            mileageTotal = 0;
        }

        // close the cursor
        cursor.close();

        return mileageTotal;
    }

    public void deleteMileage(Mileage mileageEntry, Context context) {

        SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

        StringBuilder builder = new StringBuilder();

        // With a null id the clause becomes "_id=null", which matches no row.
        builder.append("_id").append("=")
                .append(mileageEntry.getId());

        mSqlDatabaseStore.delete("MILEAGE", builder.toString(), null);
    }
}
