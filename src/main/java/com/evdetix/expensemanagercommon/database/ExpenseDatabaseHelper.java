/*
 * Keeps the app's SQLite schema and its chain of migrations, and hands callers a writable database
 * from one shared SQLiteOpenHelper. openDatabase creates that helper on first use and retries once
 * after a one-second pause if opening fails. The open is what makes Android call onCreate for a
 * new file, or onUpgrade when the stored version is below DATABASE_VERSION. onCreate runs the
 * create*Sql builders for every table and the job summary view and seeds a default client.
 * onUpgrade runs, in ascending order, each block whose threshold is at least the old version, so a
 * database several versions behind is brought forward step by step, with private row helpers
 * rewriting dates and durations one row at a time.
 */
package com.evdetix.expensemanagercommon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evdetix.expensemanagercommon.model.DateRange;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Project;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Instances come only from openDatabase, which keeps one in sharedInstance. The name and version
 * passed to the superclass decide which database file is opened and whether onCreate or onUpgrade
 * runs on the first writable access.
 */
public class ExpenseDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Table and column names used by the SQL builders here and by queries elsewhere. Changing a
     * value changes the SQL this class emits but not the columns of an existing database, so any
     * such change needs a matching onUpgrade step as well as an edit to the create*Sql builder.
     */
    public static final String EXPENSE_TABLE = "EXPENSE";
    public static final String EXPENSE_ID = "_id";
    public static final String EXPENSE_NOTES = "NOTES";
    public static final String EXPENSE_AMOUNT = "AMOUNT";
    public static final String EXPENSE_DATE = "DATE";
    public static final String EXPENSE_JOB_ID = "JOB_ID";
    public static final String EXPENSE_TAG_ID = "TAG_ID";
    public static final String EXPENSE_TRANSACTION_TYPE = "TRANSACTION_TYPE";
    public static final String EXPENSE_RECEIPT_NAME = "RECEIPT_NAME";
    public static final String EXPENSE_CURRENCY_CODE = "CURRENCY_CODE";
    public static final String EXPENSE_CONVERSION_RATE = "CONVERSION_RATE";
    public static final String EXPENSE_MERCHANT = "MERCHANT";

    /**
     * Created by onCreate; step 16 adds GROUP_ID to tables from older versions.
     */
    public static final String TAG_TABLE = "TAG";
    /**
     * Tag rows use the same _id key name as expenses.
     */
    public static final String TAG_ID = EXPENSE_ID;
    public static final String TAG_GROUP_ID = "GROUP_ID";
    public static final String TAG_DESCRIPTION = "DESCRIPTION";

    /**
     * Mileage shares the DATE, NOTES and JOB_ID names with EXPENSE; the job summary view keeps
     * them apart by table alias.
     */
    public static final String MILEAGE_TABLE = "MILEAGE";
    public static final String MILEAGE_ID = EXPENSE_ID;
    public static final String MILEAGE_DATE = "DATE";
    public static final String MILEAGE_DISTANCE = "DISTANCE";
    public static final String MILEAGE_START = "START";
    public static final String MILEAGE_END = "END";
    public static final String MILEAGE_TAGS = "TAGS";
    public static final String MILEAGE_NOTES = "NOTES";
    public static final String MILEAGE_JOB_ID = "JOB_ID";

    /**
     * Created by onCreate and by step 12, and joined by the job summary view for its date range.
     */
    public static final String PAYMENT_TABLE = "PAYMENT";

    /**
     * File name given to SQLiteOpenHelper; a different value would open or create a separate
     * database.
     */
    public static final String DATABASE_NAME = "eTracker_db";

    /**
     * Created by onCreate and by step 3; each row pairs a CLIENT_ID with a description.
     */
    public static final String TIME_EXTRA_DATA_TABLE = "TIME_EXTRA_DATA";
    public static final String TIME_EXTRA_DATA_ID = "_id";
    public static final String TIME_EXTRA_DATA_CLIENT_ID = "CLIENT_ID";
    public static final String TIME_EXTRA_DATA_DESCRIPTION = "DESCRIPTION";

    /**
     * Table that step 18 empties into CURRENCY and then drops.
     */
    public static final String CUSTOM_CURRENCY_TABLE = "CUSTOM_CURRENCY";
    public static final String CUSTOM_CURRENCY_ID = "_id";
    public static final String CUSTOM_CURRENCY_CODE = "CODE";
    public static final String CUSTOM_CURRENCY_SYMBOL = "SYMBOL";
    public static final String CUSTOM_CURRENCY_COUNTRY_NAME = "COUNTRY_NAME";

    /**
     * CUSTOM marks the rows that step 18 copied over from CUSTOM_CURRENCY.
     */
    public static final String CURRENCY_TABLE = "CURRENCY";
    public static final String CURRENCY_ID = "_id";
    public static final String CURRENCY_CODE = "CODE";
    public static final String CURRENCY_SYMBOL = "SYMBOL";
    public static final String CURRENCY_DESCRIPTION = "DESCRIPTION";
    public static final String CURRENCY_CUSTOM = "CUSTOM";

    /**
     * The helper that openDatabase returns databases from; openDatabase replaces it after a failed
     * open.
     */
    private static ExpenseDatabaseHelper sharedInstance = null;

    /**
     * PAYMENT carries the same currency code and conversion rate columns as EXPENSE.
     */
    public static final String PAYMENT_ID = "_id";
    public static final String PAYMENT_DATE = "DATE";
    public static final String PAYMENT_AMOUNT = "AMOUNT";
    public static final String PAYMENT_TYPE = "TYPE";
    public static final String PAYMENT_NOTES = "NOTES";
    public static final String PAYMENT_JOB_ID = "JOB_ID";
    public static final String PAYMENT_CURRENCY_CODE = "CURRENCY_CODE";
    public static final String PAYMENT_CONVERSION_RATE = "CONVERSION_RATE";

    /**
     * START, END and LAST_START hold timestamps as text. Steps 6 and 10 rewrite them between the
     * formats declared below, and step 8 derives DURATION_MINS from START and END.
     */
    public static final String TIME_TABLE = "TIME";
    public static final String TIME_ID = "_id";
    public static final String TIME_JOB_ID = "JOB_ID";
    public static final String TIME_START = "START";
    public static final String TIME_LAST_START = "LAST_START";
    public static final String TIME_END = "END";
    public static final String TIME_DURATION_MINS = "DURATION_MINS";
    public static final String TIME_RUNNING = "RUNNING";
    public static final String TIME_NOTE = "NOTE";
    public static final String TIME_RATE = "RATE";
    public static final String TIME_TAGS = "TAGS";
    public static final String TIME_EXTRA_DATA = "EXTRA_DATA";

    /**
     * Both onCreate and step 3 seed this table with one row through insertDefaultClient.
     */
    public static final String CLIENT_TABLE = "CLIENT";
    public static final String CLIENT_TABLE_ID = "_id";
    public static final String CLIENT_NAME = "NAME";
    public static final String CLIENT_RATE = "RATE";
    public static final String CLIENT_LABEL = "LABEL";
    public static final String CLIENT_INCREMENT = "INCREMENT";

    /**
     * Stamped on the database once onCreate or onUpgrade returns. The last block in onUpgrade
     * handles oldVersion <= 18, so 19 is the version a fully upgraded database ends at. Raising
     * this needs a new block for the old value and the same change in the create*Sql builders,
     * because a fresh install runs onCreate only.
     */
    public static final int DATABASE_VERSION = 19;

    /**
     * The JOB layout is defined once in createJobTableSql and reused by every rebuild;
     * JOB_TIME_RUNNING is first filled by step 12 from TIME.RUNNING.
     */
    public static final String JOB_TABLE = "JOB";
    public static final String JOB_ID = "_id";
    public static final String JOB_NAME = "NAME";
    public static final String JOB_PURPOSE = "PURPOSE";
    public static final String JOB_CLIENT_ID = "CLIENT_ID";
    public static final String JOB_TOTAL = "TOTAL";
    public static final String JOB_TOTAL_PAYMENTS = "TOTAL_PAYMENTS";
    public static final String JOB_MILEAGE_RATE = "MILEAGE_RATE";
    public static final String JOB_STATE = "STATE";
    public static final String JOB_DUE_DATE = "DUE_DATE";
    public static final String JOB_TIME_RUNNING = "TIME_RUNNING";
    public static final String JOB_HIDDEN = "HIDDEN";

    /**
     * MIN_DATE and MAX_DATE are the view's extra columns: the earliest and latest activity date
     * found for each job.
     */
    public static final String JOB_SUMMARY_VIEW = "JOB_SUMMARY";
    public static final String JOB_SUMMARY_MIN_DATE = "MIN_DATE";
    public static final String JOB_SUMMARY_MAX_DATE = "MAX_DATE";

    /**
     * Rates are keyed by the ordered pair of these two codes.
     */
    public static final String EXCHANGE_RATE_TABLE = "EXCHANGE_RATE";
    public static final String FROM_CURRENCY_CODE_COLUMN = "FROM_CURRENCY_CODE";
    public static final String TO_CURRENCY_CODE_COLUMN = "TO_CURRENCY_CODE";
    public static final String EXCHANGE_RATE_COLUMN = "EXCHANGE_RATE";

    /**
     * SHORT_DATE_FORMAT and DATE_TIME_FORMAT are what step 6 reads. DB_TIMESTAMP_FORMAT is what
     * step 6 writes and step 10 reads, and DB_TIMESTAMP_ZONE_FORMAT is what step 10 writes.
     * DB_DATE_FORMAT matches the 10-character yyyy-MM-dd prefix that step 11 keeps. Each uses the
     * default locale and time zone, so month names and the Z offset depend on the device.
     */
    public static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("MMM dd, yyyy");
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
    public static final SimpleDateFormat DB_TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    public static final SimpleDateFormat DB_TIMESTAMP_ZONE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
    public static final SimpleDateFormat DB_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * Private, so openDatabase is the only way in; the null argument selects SQLite's default
     * cursor factory.
     */
    private ExpenseDatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Asks the shared helper for a writable database, which is the moment Android creates or
     * upgrades the schema. If that throws, it sleeps one second, builds a fresh helper and tries
     * once more; a second failure is thrown to the caller. An interrupted sleep is ignored and the
     * retry still happens. The returned database belongs to the shared helper, so repeated calls
     * get the same open database.
     */
    public static SQLiteDatabase openDatabase(Context appCtx) {
        SQLiteDatabase retVal = null;
        if (sharedInstance == null) {
            sharedInstance = new ExpenseDatabaseHelper(appCtx);
            try {
                retVal = sharedInstance.getWritableDatabase();
            } catch (Exception e1) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    //do nothing.
                }
                sharedInstance = new ExpenseDatabaseHelper(appCtx);
                retVal = sharedInstance.getWritableDatabase();
            }
        } else {
            try {
                retVal = sharedInstance.getWritableDatabase();
            } catch (Exception e1) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    //do nothing.
                }
                // Closing the old helper closes any database it still holds before a new helper
                // opens the file again.
                sharedInstance.close();
                sharedInstance = new ExpenseDatabaseHelper(appCtx);
                retVal = sharedInstance.getWritableDatabase();
            }
        }
        return retVal;
    }

    /**
     * Doubles each single quote so the text can sit inside a '...' SQL literal: it's becomes
     * it''s. Null stays null.
     */
    public static String escapeSqlString(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDb) {
        sqliteDb.execSQL(createJobTableSql());
        sqliteDb.execSQL(createExchangeRateTableSql());
        sqliteDb.execSQL(createExpenseTableSql());
        sqliteDb.execSQL(createTagTableSql());
        sqliteDb.execSQL(createMileageTableSql());
        sqliteDb.execSQL(createPaymentTableSql());
        sqliteDb.execSQL(createTimeTableSql());
        sqliteDb.execSQL(createClientTableSql());
        sqliteDb.execSQL(createTimeExtraDataTableSql());
        sqliteDb.execSQL(createCustomCurrencyTableSql());
        sqliteDb.execSQL(createJobSummaryViewSql());
        sqliteDb.execSQL(createCurrencyTableSql());

        // Needs CLIENT to exist, so it runs after the table statements.
        insertDefaultClient(sqliteDb);
    }

    /**
     * Latest JOB layout, shared by onCreate and the rebuilds in steps 2, 13 and 15. Columns a
     * rebuild does not copy take the defaults given here: client 1, totals 0.00, mileage rate
     * 0.51, hidden and time-running 0, and state Job.Status.ACTIVE.
     */
    private String createJobTableSql() {
        return "CREATE TABLE " + JOB_TABLE + " ("
                + JOB_ID + " INTEGER PRIMARY KEY,"
                + JOB_NAME + " TEXT NOT NULL,"
                + JOB_TOTAL + " REAL NOT NULL DEFAULT 0.00,"
                + JOB_TOTAL_PAYMENTS + "  REAL NOT NULL DEFAULT 0.00,"
                + JOB_CLIENT_ID + " INTEGER NOT NULL DEFAULT 1,"
                + JOB_MILEAGE_RATE + " REAL NOT NULL DEFAULT 0.51,"
                + JOB_PURPOSE + " TEXT,"
                + JOB_STATE + " TEXT NOT NULL DEFAULT " + Job.Status.ACTIVE + ","
                + JOB_DUE_DATE + " TEXT,"
                + JOB_TIME_RUNNING + " INTEGER NOT NULL DEFAULT 0,"
                + JOB_HIDDEN + " INTEGER NOT NULL DEFAULT 0"
                + ");";
    }

    /**
     * Writes the client with key Project.defaultId, name Default, rate 100.0, label WO# and
     * increment 15. Both the key and NAME are unique, so it can run only once per CLIENT table;
     * each caller runs it right after creating that table.
     */
    private void insertDefaultClient(SQLiteDatabase sqliteDb) {
        sqliteDb.execSQL("insert into " + CLIENT_TABLE + " (" + CLIENT_TABLE_ID + ", "
                + CLIENT_NAME + ", "
                + CLIENT_RATE + ", "
                + CLIENT_LABEL + ", "
                + CLIENT_INCREMENT + ") values ("
                + String.valueOf(Project.defaultId) + ", 'Default', 100.0, 'WO#', 15);");
    }

    /**
     * Adds one tag with an _id chosen by SQLite. SQLiteDatabase.insert reports failure by
     * returning -1 instead of throwing, and that result is not checked here.
     */
    private void insertTag(SQLiteDatabase sqliteDb, String description, String groupId) {
        ContentValues cv = new ContentValues();
        cv.put(TAG_DESCRIPTION, description);
        cv.put(TAG_GROUP_ID, groupId);
        sqliteDb.insert(TAG_TABLE, null, cv);
    }

    /**
     * ContentValues binds the Boolean as the integer 1 or 0, which is what the BOOLEAN column
     * holds.
     */
    private void insertCurrency(SQLiteDatabase sqliteDb, String code, String description, String symbol, boolean isCustom) {
        ContentValues cv = new ContentValues();
        cv.put(CURRENCY_CODE, code);
        cv.put(CURRENCY_DESCRIPTION, description);
        cv.put(CURRENCY_SYMBOL, symbol);
        cv.put(CURRENCY_CUSTOM, Boolean.valueOf(isCustom));

        sqliteDb.insert(CURRENCY_TABLE, null, cv);
    }

    /**
     * Returns one line per sqlite_master entry in the form type|name|tbl_name|rootpage|sql. It
     * yields an empty string when there are no entries.
     */
    public static String dumpSchema(Context ctx) {
        StringBuilder sb = new StringBuilder();
        // Goes through openDatabase, so calling this can itself trigger onCreate or onUpgrade.
        SQLiteDatabase db = openDatabase(ctx);
        String sqliteMasterDumpSql = "select type, name, tbl_name, rootpage, sql from sqlite_master;";
        Cursor dump = db.rawQuery(sqliteMasterDumpSql, null);
        // moveToFirst is false on an empty result, which skips the loop and leaves sb empty.
        if (dump.moveToFirst()) {
            sb.append(formatSchemaRow(dump));
            while (dump.moveToNext()) {
                sb.append(formatSchemaRow(dump));
            }
        }
        // Only the cursor is closed; the database stays open because it belongs to the shared
        // helper.
        dump.close();
        return sb.toString();
    }

    /**
     * Reads columns by name, so it relies on the names in the select above. A NULL sql, which
     * sqlite_master holds for automatic indexes, prints as the text null.
     */
    private static String formatSchemaRow(Cursor dump) {
        String type = dump.getString(dump.getColumnIndex("type"));
        String name = dump.getString(dump.getColumnIndex("name"));
        String tblName = dump.getString(dump.getColumnIndex("tbl_name"));
        int rootPage = dump.getInt(dump.getColumnIndex("rootpage"));
        String sql = dump.getString(dump.getColumnIndex("sql"));
        return type + "|" + name + "|" + tblName + "|" + rootPage + "|" + sql + "\n";
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDb, int oldVersion, int newVersion) {
        Log.w("Expense Mgmt Suite", "Upgrading database from version " + oldVersion + " to " + newVersion);
        // Version 1 databases gain RECEIPT_NAME, which step 2 then copies into the rebuilt
        // EXPENSE.
        if (oldVersion <= 1) {
            sqliteDb.execSQL("ALTER TABLE " + EXPENSE_TABLE + " ADD COLUMN " + EXPENSE_RECEIPT_NAME + " TEXT;");
        }

        // Replaces TRIP with JOB, and rebuilds EXPENSE and MILEAGE by rename, create, copy and
        // drop. The create statements are the current ones, so these tables already hold columns
        // that steps 4, 5, 12 and 16 later try to add. Columns that are not copied take their
        // defaults.
        if (oldVersion <= 2) {
            sqliteDb.execSQL(createJobTableSql());
            // TRIP keys are kept as JOB keys, so the TRIP_ID values copied below as JOB_ID still
            // point at the right job.
            sqliteDb.execSQL("insert into " + JOB_TABLE + " (_id, NAME, TOTAL, PURPOSE) select _id, TRIP_NAME, TOTAL, PURPOSE from TRIP;");
            sqliteDb.execSQL("DROP TABLE TRIP;");

            sqliteDb.execSQL("alter table " + EXPENSE_TABLE + " rename to " + EXPENSE_TABLE + "_OLD;");
            sqliteDb.execSQL(createExpenseTableSql());

            // TRIP_ID becomes JOB_ID and CASH_OR_CREDIT becomes TRANSACTION_TYPE; the currency
            // columns take their defaults and MERCHANT stays NULL.
            sqliteDb.execSQL("insert into " + EXPENSE_TABLE + " (_id, NOTES, AMOUNT, DATE, JOB_ID, TAG_ID, TRANSACTION_TYPE, RECEIPT_NAME) select _id, NOTES, AMOUNT, DATE, TRIP_ID, TAG_ID, CASH_OR_CREDIT, RECEIPT_NAME from " + EXPENSE_TABLE + "_OLD;");
            sqliteDb.execSQL("DROP TABLE " + EXPENSE_TABLE + "_OLD;");

            sqliteDb.execSQL("alter table " + MILEAGE_TABLE + " rename to " + MILEAGE_TABLE + "_OLD;");
            sqliteDb.execSQL(createMileageTableSql());

            // TRIP_ID becomes JOB_ID, while START, END and TAGS of the new layout stay NULL.
            sqliteDb.execSQL("insert into " + MILEAGE_TABLE + " (_id, DATE, DISTANCE, NOTES, JOB_ID) select _id, DATE, DISTANCE, NOTES, TRIP_ID from " + MILEAGE_TABLE + "_OLD;");
            sqliteDb.execSQL("DROP TABLE " + MILEAGE_TABLE + "_OLD;");
        }

        // Creates the time-tracking and client tables with their current layouts and seeds the
        // default client.
        if (oldVersion <= 3) {
            sqliteDb.execSQL(createTimeTableSql());
            sqliteDb.execSQL(createClientTableSql());
            sqliteDb.execSQL(createTimeExtraDataTableSql());
            insertDefaultClient(sqliteDb);
        }

        // Each add has its own try, so one duplicate column, as left by the step 2 rebuild, does
        // not stop the others; a failure is only logged.
        if (oldVersion <= 4) {
            //add column to hold Mileage Rate.
            try {
                // Uses the same 0.51 default as createJobTableSql, so rebuilt and altered tables
                // agree.
                sqliteDb.execSQL("alter table " + JOB_TABLE + " add column MILEAGE_RATE real not null default 0.51;");
            } catch (Exception e) {
                Log.e("ExpenseIt"
                        , "Upgrading database from version " + oldVersion + " to " + newVersion
                                + "\nFailed to add MILEAGE_RATE to " + JOB_TABLE + "."
                        , e);
            }
            //add column to hold Start.
            try {
                sqliteDb.execSQL("alter table " + MILEAGE_TABLE + " add column START integer;");
            } catch (Exception e) {
                Log.e("ExpenseIt"
                        , "Upgrading database from version " + oldVersion + " to " + newVersion
                                + "\nFailed to add START to " + MILEAGE_TABLE + "."
                        , e);
            }
            //add column to hold End.
            try {
                sqliteDb.execSQL("alter table " + MILEAGE_TABLE + " add column END integer;");
            } catch (Exception e) {
                Log.e("ExpenseIt"
                        , "Upgrading database from version " + oldVersion + " to " + newVersion
                                + "\nFailed to add END to " + MILEAGE_TABLE + "."
                        , e);
            }
        }

        if (oldVersion <= 5) {
            //version 5 adds multi-currency support
            sqliteDb.beginTransaction();
            try {
                // These adds are allowed to fail, since the step 2 rebuild already gives EXPENSE
                // both currency columns.
                try {
                    // Both adds share one try, so if the first fails the second is not attempted.
                    sqliteDb.execSQL("alter table " + EXPENSE_TABLE + " add column " + EXPENSE_CURRENCY_CODE + " text not null default USD;");
                    sqliteDb.execSQL("alter table " + EXPENSE_TABLE + " add column " + EXPENSE_CONVERSION_RATE + " real not null default -1.0;");
                } catch(SQLiteException e){
                }
                // The rate table is created in the same transaction as the column adds.
                sqliteDb.execSQL(createExchangeRateTableSql());
                sqliteDb.setTransactionSuccessful();
            } finally {
                sqliteDb.endTransaction();
            }
        }

        // Converts stored dates so that text order follows time order, which the summary view's
        // min and max depend on. EXPENSE and MILEAGE go from SHORT_DATE_FORMAT (MMM dd, yyyy) to
        // DB_TIMESTAMP_FORMAT with a 00:00:00.000 time. TIME START and END come from
        // DATE_TIME_FORMAT. Rows that do not parse keep their old text.
        if (oldVersion <= 6) { //change date format in expense, mileage & time tables
            sqliteDb.beginTransaction();
            try {
                //reformat date for expenses.
                Cursor expenses = sqliteDb.rawQuery("select _id, date from " + EXPENSE_TABLE + ";", null);
                if (expenses.moveToFirst()) {
                    reformatExpenseDate(expenses, sqliteDb, SHORT_DATE_FORMAT, DB_TIMESTAMP_FORMAT);
                    while (expenses.moveToNext()) {
                        reformatExpenseDate(expenses, sqliteDb, SHORT_DATE_FORMAT, DB_TIMESTAMP_FORMAT);
                    }
                }
                expenses.close();
                //reformat date for mileage.
                Cursor mileages = sqliteDb.rawQuery("select _id, date from " + MILEAGE_TABLE + ";", null);
                if (mileages.moveToFirst()) {
                    reformatMileageDate(mileages, sqliteDb, SHORT_DATE_FORMAT, DB_TIMESTAMP_FORMAT);
                    while (mileages.moveToNext()) {
                        reformatMileageDate(mileages, sqliteDb, SHORT_DATE_FORMAT, DB_TIMESTAMP_FORMAT);
                    }
                }
                mileages.close();

                //reformat start/end dates for time.
                Cursor timeEntries = sqliteDb.rawQuery("select _id, start, end from " + TIME_TABLE + ";", null);
                if (timeEntries.moveToFirst()) {
                    // false because the query above does not select LAST_START.
                    reformatTimeRow(timeEntries, sqliteDb, DATE_TIME_FORMAT, DB_TIMESTAMP_FORMAT, false);
                    while (timeEntries.moveToNext()) {
                        reformatTimeRow(timeEntries, sqliteDb, DATE_TIME_FORMAT, DB_TIMESTAMP_FORMAT, false);
                    }
                }
                timeEntries.close();

                sqliteDb.setTransactionSuccessful();
            } finally {
                sqliteDb.endTransaction();
            }
        }

        if (oldVersion <= 7) { //add custom currency table.
            sqliteDb.beginTransaction();
            try {
                sqliteDb.execSQL(createCustomCurrencyTableSql());
                sqliteDb.setTransactionSuccessful();
            } finally {
                sqliteDb.endTransaction();
            }
        }

        if (oldVersion <= 8) { //add additional time columns: LAST_START, DURATION_MINS and RUNNING
            sqliteDb.beginTransaction();
            try {
                // These adds are allowed to fail, since step 3 already creates TIME with them.
                try {
                    sqliteDb.execSQL("alter table " + TIME_TABLE + " add column " + TIME_LAST_START + " TEXT;");
                    sqliteDb.execSQL("alter table " + TIME_TABLE + " add column " + TIME_DURATION_MINS + " INTEGER NOT NULL DEFAULT 0;");
                    sqliteDb.execSQL("alter table " + TIME_TABLE + " add column " + TIME_RUNNING + " INTEGER NOT NULL DEFAULT 0;");
                } catch(SQLiteException e){
                }
                //now calculate duration_mins for existing time durations.
                Cursor c = sqliteDb.rawQuery("select _id, START, END from " + TIME_TABLE + ";", null);
                if (c.moveToFirst()) {
                    updateTimeDurations(c, sqliteDb);
                    while (c.moveToNext()) {
                        updateTimeDurations(c, sqliteDb);
                    }
                }
                c.close();

                sqliteDb.setTransactionSuccessful();
            } finally {
                sqliteDb.endTransaction();
            }
        }

        // Takes the reciprocal of every rate: 0.8 becomes 1.25, and the default -1.0 stays -1.0
        // because 1.0/-1.0 is -1.0.
        if (oldVersion <= 9) { //invert the conversion rates.
            sqliteDb.beginTransaction();
            try {
                sqliteDb.execSQL("update " + EXPENSE_TABLE + " set " + EXPENSE_CONVERSION_RATE + " = 1.0/" + EXPENSE_CONVERSION_RATE + ";");

                sqliteDb.setTransactionSuccessful();
            } finally {
                sqliteDb.endTransaction();
            }
        }

        // Appends a time zone to every stored timestamp. Values in DB_TIMESTAMP_FORMAT are
        // rewritten in DB_TIMESTAMP_ZONE_FORMAT, which adds the device's current offset, such as
        // -0500, after the milliseconds. This reads what step 6 wrote, so the two steps must stay
        // in this order.
        if (oldVersion <= 10) { //change date format in expense, mileage, and time tables
            sqliteDb.beginTransaction();
            try {
                //reformat date for expenses.
                Cursor expenses = sqliteDb.rawQuery("select _id, date from " + EXPENSE_TABLE + ";", null);
                if (expenses.moveToFirst()) {
                    reformatExpenseDate(expenses, sqliteDb, DB_TIMESTAMP_FORMAT, DB_TIMESTAMP_ZONE_FORMAT);
                    while (expenses.moveToNext()) {
                        reformatExpenseDate(expenses, sqliteDb, DB_TIMESTAMP_FORMAT, DB_TIMESTAMP_ZONE_FORMAT);
                    }
                }
                expenses.close();
                //reformat date for mileage.
                Cursor mileages = sqliteDb.rawQuery("select _id, date from " + MILEAGE_TABLE + ";", null);
                if (mileages.moveToFirst()) {
                    reformatMileageDate(mileages, sqliteDb, DB_TIMESTAMP_FORMAT, DB_TIMESTAMP_ZONE_FORMAT);
                    while (mileages.moveToNext()) {
                        reformatMileageDate(mileages, sqliteDb, DB_TIMESTAMP_FORMAT, DB_TIMESTAMP_ZONE_FORMAT);
                    }
                }
                mileages.close();

                //reformat start/end dates for time.
                Cursor timeEntries = sqliteDb.rawQuery("select _id, start, end, LAST_START from " + TIME_TABLE + ";", null);
                if (timeEntries.moveToFirst()) {
                    reformatTimeRow(timeEntries, sqliteDb, DB_TIMESTAMP_FORMAT, DB_TIMESTAMP_ZONE_FORMAT, true);
                    while (timeEntries.moveToNext()) {
                        reformatTimeRow(timeEntries, sqliteDb, DB_TIMESTAMP_FORMAT, DB_TIMESTAMP_ZONE_FORMAT, true);
                    }
                }
                timeEntries.close();

                sqliteDb.setTransactionSuccessful();
            } finally {
                sqliteDb.endTransaction();
            }
        }

        // Keeps only the first 10 characters of each EXPENSE and MILEAGE date: the yyyy-MM-dd part
        // of the step 10 format, matching DB_DATE_FORMAT. TIME keeps full timestamps, and the
        // summary view cuts its TIME values to 10 characters so they compare with these.
        if (oldVersion <= 11) { //change date format in expense and mileage tables.
            sqliteDb.beginTransaction();
            try {
                //reformat date for expenses.
                Cursor expenses = sqliteDb.rawQuery("select _id, date from " + EXPENSE_TABLE + ";", null);
                if (expenses.moveToFirst()) {
                    truncateExpenseDate(expenses, sqliteDb);
                    while (expenses.moveToNext()) {
                        truncateExpenseDate(expenses, sqliteDb);
                    }
                }
                expenses.close();
                //reformat date for mileage.
                Cursor mileages = sqliteDb.rawQuery("select _id, date from " + MILEAGE_TABLE + ";", null);
                if (mileages.moveToFirst()) {
                    truncateMileageDate(mileages, sqliteDb);
                    while (mileages.moveToNext()) {
                        truncateMileageDate(mileages, sqliteDb);
                    }
                }
                mileages.close();
                sqliteDb.setTransactionSuccessful();
            } finally {
                sqliteDb.endTransaction();
            }
        }

        if (oldVersion <= 12) { //add payment table and job-summary view. adds state, due date, hidden, payment total and time-running columns to job table.
            sqliteDb.beginTransaction();
            try {
                // PAYMENT must exist before the view created later in this block, since the view
                // joins it.
                sqliteDb.execSQL(createPaymentTableSql());

                // These adds are allowed to fail, since step 2 already creates JOB with them.
                try {
                    sqliteDb.execSQL("alter table " + JOB_TABLE + " add column " + JOB_STATE + " TEXT NOT NULL DEFAULT " + Job.Status.ACTIVE + ";");
                    sqliteDb.execSQL("alter table " + JOB_TABLE + " add column " + JOB_DUE_DATE + " TEXT;");
                    sqliteDb.execSQL("alter table " + JOB_TABLE + " add column " + JOB_HIDDEN + " INTEGER NOT NULL DEFAULT 0;");
                    sqliteDb.execSQL("alter table " + JOB_TABLE + " add column " + JOB_TOTAL_PAYMENTS + "  TEXT NOT NULL DEFAULT 0.00;");
                    sqliteDb.execSQL("alter table " + JOB_TABLE + " add column " + JOB_TIME_RUNNING + " INTEGER NOT NULL DEFAULT 0;");
                } catch(SQLiteException e){
                }

                // Derives the new JOB flag from TIME: a job is marked running when any of its
                // entries has RUNNING = 1, and every other job keeps the default 0.
                sqliteDb.execSQL("update " + JOB_TABLE
                        + " set " + JOB_TIME_RUNNING + " = 1 where " + JOB_ID
                        + " in (select " + TIME_JOB_ID + " from " + TIME_TABLE
                        + " where " + TIME_RUNNING + " = 1);");

                sqliteDb.execSQL(createJobSummaryViewSql());

                sqliteDb.setTransactionSuccessful();
            } finally {
                sqliteDb.endTransaction();
            }
        }

        // Renaming JOB or MILEAGE while the view exists makes SQLite point the view at the _OLD
        // table, which is then dropped, so the view is left out while steps 13 to 15 rebuild them.
        if (oldVersion <= 15) {
            sqliteDb.execSQL("DROP VIEW IF EXISTS " + JOB_SUMMARY_VIEW + ";");
        }

        // Rebuilds JOB into the createJobTableSql layout, copying every column by name.
        if (oldVersion <= 13) { //recreate job table.
            sqliteDb.beginTransaction();
            try {
                recreateJobTable(sqliteDb);

                sqliteDb.setTransactionSuccessful();
            } finally {
                sqliteDb.endTransaction();
            }
        }

        if (oldVersion <= 14) { //reorder columns to place START and END before NOTE on mileage table.
            sqliteDb.beginTransaction();
            try {
                String mileageTmpTableName = MILEAGE_TABLE + "_OLD";

                sqliteDb.execSQL("alter table " + MILEAGE_TABLE + " rename to " + mileageTmpTableName + ";");
                sqliteDb.execSQL(createMileageTableSql());

                // The copy names START and END, which step 4 or the step 2 rebuild must have
                // added; TAGS is left NULL.
                sqliteDb.execSQL("insert into " + MILEAGE_TABLE + " (_id, DATE, DISTANCE, START, END, NOTES, JOB_ID) "
                        + "select _id, DATE, DISTANCE, START, END, NOTES, JOB_ID from " + mileageTmpTableName + ";");
                sqliteDb.execSQL("DROP TABLE " + mileageTmpTableName + ";");

                sqliteDb.setTransactionSuccessful();
            } finally {
                sqliteDb.endTransaction();
            }
        }

        // A second rebuild, run for databases at 14 or 15; older ones pass through both rebuilds.
        if (oldVersion <= 15) { //recreate job table again.
            sqliteDb.beginTransaction();
            try {
                recreateJobTable(sqliteDb);

                sqliteDb.setTransactionSuccessful();
            } finally {
                sqliteDb.endTransaction();
            }
        }

        // The view is recreated only after the last rebuild of JOB and MILEAGE, so it reads the
        // new tables.
        if (oldVersion <= 15) {
            sqliteDb.execSQL(createJobSummaryViewSql());
        }

        if (oldVersion <= 16) { //support for tagging.
            sqliteDb.beginTransaction();
            try {
                //update tag table to support tag grouping
                sqliteDb.execSQL("alter table " +TAG_TABLE + " add column " + TAG_GROUP_ID+ " TEXT;");
                // Every tag present before this step goes into the Expense group.
                sqliteDb.execSQL("update " + TAG_TABLE + " set " +TAG_GROUP_ID+" = 'Expense';");

                //update time table tags; a failure here is ignored.
                try {
                    // This ADD COLUMN is allowed to fail, since step 3 already creates TIME with
                    // TAGS.
                    sqliteDb.execSQL("alter table " + TIME_TABLE + " add column " + TIME_TAGS + " TEXT;");
                } catch(SQLiteException e){
                }

                //update mileage table tags; a failure here is ignored.
                try {
                    // This ADD COLUMN is allowed to fail, since the step 14 rebuild already gives
                    // MILEAGE a TAGS column.
                    sqliteDb.execSQL("alter table " + MILEAGE_TABLE + " add column " + MILEAGE_TAGS+ " TEXT;");
                } catch(SQLiteException e){
                }

                //insert default tags into tag table (expense, time, mileage)
                insertTag(sqliteDb, "Walmart", "Merchant");
                insertTag(sqliteDb, "McDonalds", "Merchant");
                insertTag(sqliteDb, "Maintenance", "Time");
                insertTag(sqliteDb, "Emergency Call", "Time");
                insertTag(sqliteDb, "To Airport", "Mileage");
                insertTag(sqliteDb, "From Airport", "Mileage");

                //update expense table; a failure here is ignored, since the step 2 rebuild already
                //gives EXPENSE a MERCHANT column.
                try {
                    sqliteDb.execSQL("alter table " + EXPENSE_TABLE + " add column " + EXPENSE_MERCHANT + " TEXT;");
                } catch(SQLiteException e){
                }
                sqliteDb.setTransactionSuccessful();
            } finally {
                sqliteDb.endTransaction();
            }
        }

        // Maps the old lowercase codes to uppercase ones. The comparison is exact, so any other
        // value, including a mixed-case one, is left unchanged.
        if (oldVersion <= 17) { //fix transaction types.
            sqliteDb.beginTransaction();
            try {
                //old values are cash, visa, mastercard, american_express, discover, other
                sqliteDb.execSQL("update " + EXPENSE_TABLE + " set " + EXPENSE_TRANSACTION_TYPE + " = 'CASH' where " + EXPENSE_TRANSACTION_TYPE + " = 'cash';");
                sqliteDb.execSQL("update " + EXPENSE_TABLE + " set " + EXPENSE_TRANSACTION_TYPE + " = 'AMEX' where " + EXPENSE_TRANSACTION_TYPE + " = 'american_express';");
                sqliteDb.execSQL("update " + EXPENSE_TABLE + " set " + EXPENSE_TRANSACTION_TYPE + " = 'DISC' where " + EXPENSE_TRANSACTION_TYPE + " = 'discover';");
                sqliteDb.execSQL("update " + EXPENSE_TABLE + " set " + EXPENSE_TRANSACTION_TYPE + " = 'MC' where " + EXPENSE_TRANSACTION_TYPE + " = 'mastercard';");
                sqliteDb.execSQL("update " + EXPENSE_TABLE + " set " + EXPENSE_TRANSACTION_TYPE + " = 'VISA' where " + EXPENSE_TRANSACTION_TYPE + " = 'visa';");
                sqliteDb.execSQL("update " + EXPENSE_TABLE + " set " + EXPENSE_TRANSACTION_TYPE + " = 'OTHER' where " + EXPENSE_TRANSACTION_TYPE + " = 'other';");

                sqliteDb.setTransactionSuccessful();
            } finally {
                sqliteDb.endTransaction();
            }
        }

        // Merges custom currencies into the new CURRENCY table. Each CUSTOM_CURRENCY row is copied
        // with COUNTRY_NAME as DESCRIPTION and CUSTOM set to true, and then the old table is
        // dropped.
        if (oldVersion <= 18) { //set-up currency table
            sqliteDb.beginTransaction();
            try {
                sqliteDb.execSQL(createCurrencyTableSql());

                //move data from custom currency table to currency table
                Cursor customCurrencyCursor = sqliteDb.query(CUSTOM_CURRENCY_TABLE, null, null, null, null, null, null);
                if (customCurrencyCursor.moveToFirst()) {
                    insertCurrency(sqliteDb
                            , customCurrencyCursor.getString(customCurrencyCursor.getColumnIndex(CUSTOM_CURRENCY_CODE))
                            , customCurrencyCursor.getString(customCurrencyCursor.getColumnIndex(CUSTOM_CURRENCY_COUNTRY_NAME))
                            , customCurrencyCursor.getString(customCurrencyCursor.getColumnIndex(CUSTOM_CURRENCY_SYMBOL))
                            , true);
                    while (customCurrencyCursor.moveToNext()) {
                        insertCurrency(sqliteDb
                                , customCurrencyCursor.getString(customCurrencyCursor.getColumnIndex(CUSTOM_CURRENCY_CODE))
                                , customCurrencyCursor.getString(customCurrencyCursor.getColumnIndex(CUSTOM_CURRENCY_COUNTRY_NAME))
                                , customCurrencyCursor.getString(customCurrencyCursor.getColumnIndex(CUSTOM_CURRENCY_SYMBOL))
                                , true);
                    }
                }
                customCurrencyCursor.close();

                //get rid of custom currency table
                sqliteDb.execSQL("drop table " + CUSTOM_CURRENCY_TABLE);

                sqliteDb.setTransactionSuccessful();
            } finally {
                sqliteDb.endTransaction();
            }
        }


    }

    /**
     * Rename, create, copy, drop: brings JOB to the createJobTableSql layout while keeping each
     * row and its _id. Every column named in the copy must exist in the old table, which steps 2,
     * 4 and 12 ensure, and both callers run after JOB_SUMMARY has been dropped.
     */
    private void recreateJobTable(SQLiteDatabase sqliteDb) {
        String jobTmpTableName = JOB_TABLE + "_OLD";

        sqliteDb.execSQL("alter table " + JOB_TABLE + " rename to " + jobTmpTableName + ";");
        sqliteDb.execSQL(createJobTableSql());

        sqliteDb.execSQL("insert into " + JOB_TABLE + " ("
                + JOB_ID + ", "
                + JOB_NAME + ", "
                + JOB_TOTAL +", "
                + JOB_TOTAL_PAYMENTS + ", "
                + JOB_CLIENT_ID + ", "
                + JOB_MILEAGE_RATE + ", "
                + JOB_PURPOSE + ", "
                + JOB_STATE + ", "
                + JOB_DUE_DATE + ", "
                + JOB_TIME_RUNNING + ", "
                + JOB_HIDDEN + ") select "
                + JOB_ID + ", "
                + JOB_NAME + ", "
                + JOB_TOTAL +", "
                + JOB_TOTAL_PAYMENTS + ", "
                + JOB_CLIENT_ID + ", "
                + JOB_MILEAGE_RATE + ", "
                + JOB_PURPOSE + ", "
                + JOB_STATE + ", "
                + JOB_DUE_DATE + ", "
                + JOB_TIME_RUNNING + ", "
                + JOB_HIDDEN +  " from " + jobTmpTableName + ";");
        // The renamed copy is dropped only after every row has been copied into the new JOB.
        sqliteDb.execSQL("DROP TABLE " + jobTmpTableName + ";");
    }

    /**
     * A row where START or END does not parse is skipped, and its duration stays 0. END can be
     * NULL (no end yet), and such a row is skipped as well.
     */
    private void updateTimeDurations(Cursor c, SQLiteDatabase sqliteDb) {
        int id = c.getInt(c.getColumnIndex(TIME_ID));
        String start = c.getString(c.getColumnIndex(TIME_START));
        String end = c.getString(c.getColumnIndex(TIME_END));
        if (end == null) {
            return;
        }

        try {
            // Both values must be in DB_TIMESTAMP_FORMAT, as written by step 6.
            Date dStart = DB_TIMESTAMP_FORMAT.parse(start);
            Date dEnd = DB_TIMESTAMP_FORMAT.parse(end);
            Calendar cStart = Calendar.getInstance();
            cStart.setTime(dStart);
            Calendar cEnd = Calendar.getInstance();
            cEnd.setTime(dEnd);
            // DateRange turns the pair into the minute count stored in DURATION_MINS.
            DateRange dr = new DateRange(cStart, cEnd);
            // LAST_START gets the START text exactly as stored.
            sqliteDb.execSQL("update " + TIME_TABLE
                    + " set " + TIME_LAST_START + "='" + start + "'"
                    + ", " + TIME_DURATION_MINS + "=" + dr.getDurationMinutes()
                    + " where " + TIME_ID + "=" + id);
        } catch (ParseException e) {
            //do nothing for now.
        }

    }

    /**
     * Keeps the first 10 characters, the yyyy-MM-dd part of either timestamp format. The stored
     * value must be at least 10 characters long, since substring throws otherwise and the
     * exception ends the upgrade.
     */
    private void truncateExpenseDate(Cursor expenses, SQLiteDatabase sqliteDb) {
        int id = expenses.getInt(expenses.getColumnIndex(EXPENSE_ID));
        String date = expenses.getString(expenses.getColumnIndex(EXPENSE_DATE));
        String truncatedDate = date.substring(0, 10);

        sqliteDb.execSQL("update " + EXPENSE_TABLE + " set " + EXPENSE_DATE + " = '" + truncatedDate + "' where " + EXPENSE_ID + " = " + id);
    }

    /**
     * Same truncation as truncateExpenseDate, applied to MILEAGE.DATE.
     */
    private void truncateMileageDate(Cursor mileages, SQLiteDatabase sqliteDb) {
        int id = mileages.getInt(mileages.getColumnIndex(MILEAGE_ID));
        String date = mileages.getString(mileages.getColumnIndex(MILEAGE_DATE));
        String truncatedDate = date.substring(0, 10);

        sqliteDb.execSQL("update " + MILEAGE_TABLE + " set " + MILEAGE_DATE + " = '" + truncatedDate + "' where " + MILEAGE_ID + " = " + id);
    }

    /**
     * Parses DATE with fromFormat and writes it back with toFormat; on a ParseException the row
     * keeps its old text. SimpleDateFormat.parse need not consume the whole string, so text with
     * extra characters after a matching date still converts.
     */
    private void reformatExpenseDate(Cursor expenses, SQLiteDatabase sqliteDb, SimpleDateFormat fromFormat, SimpleDateFormat toFormat) {
        int id = expenses.getInt(expenses.getColumnIndex(EXPENSE_ID));
        String date = expenses.getString(expenses.getColumnIndex(EXPENSE_DATE));

        try {
            Date dt = fromFormat.parse(date);
            String newDate = toFormat.format(dt);
            sqliteDb.execSQL("update " + EXPENSE_TABLE + " set " + EXPENSE_DATE + " = '" + newDate + "' where " + EXPENSE_ID + " = " + id);
        } catch (ParseException pe) {
            //do nothing for now.
        }
    }

    /**
     * Same conversion as reformatExpenseDate, applied to MILEAGE.DATE.
     */
    private void reformatMileageDate(Cursor mileages, SQLiteDatabase sqliteDb, SimpleDateFormat fromFormat, SimpleDateFormat toFormat) {
        int id = mileages.getInt(mileages.getColumnIndex(MILEAGE_ID));
        String date = mileages.getString(mileages.getColumnIndex(MILEAGE_DATE));
        try {
            Date dt = fromFormat.parse(date);
            String newDate = toFormat.format(dt);
            sqliteDb.execSQL("update " + MILEAGE_TABLE + " set " + MILEAGE_DATE + " = '" + newDate + "' where " + MILEAGE_ID + " = " + id);
        } catch (ParseException pe) {
            //do nothing for now.
        }
    }

    /**
     * Nothing is updated unless START and END, and LAST_START when formatLastStart is set, all
     * parse. So if any one of them fails, the whole row stays as it was. A NULL END or LAST_START
     * (no end yet) stays NULL while the rest is reformatted.
     */
    private void reformatTimeRow(Cursor timeEntries, SQLiteDatabase sqliteDb, SimpleDateFormat fromFormat, SimpleDateFormat toFormat, boolean formatLastStart) {
        int id = timeEntries.getInt(timeEntries.getColumnIndex(TIME_ID));
        String start = timeEntries.getString(timeEntries.getColumnIndex(TIME_START));
        String end = timeEntries.getString(timeEntries.getColumnIndex(TIME_END));

        try {
            Date dStart = fromFormat.parse(start);
            Date dEnd = end == null ? null : fromFormat.parse(end);
            // The column is read only when asked for, since the step 6 query does not include it.
            String lastStart = formatLastStart ? timeEntries.getString(timeEntries.getColumnIndex(TIME_LAST_START)) : null;
            if(lastStart != null){
                Date dLastStart = fromFormat.parse(lastStart);
                sqliteDb.execSQL("update " + TIME_TABLE + " set " + TIME_LAST_START + " = '" + toFormat.format(dLastStart) + "' where " + TIME_ID + " = " + id);
            }
            sqliteDb.execSQL("update " + TIME_TABLE + " set " + TIME_START + " = '" + toFormat.format(dStart) + "' where " + TIME_ID + " = " + id);
            if(dEnd != null){
                sqliteDb.execSQL("update " + TIME_TABLE + " set " + TIME_END + " = '" + toFormat.format(dEnd) + "' where " + TIME_ID + " = " + id);
            }
        } catch (ParseException pe) {
            //do nothing for now.
        }
    }

    /**
     * Each row ties a required description to a CLIENT_ID.
     */
    private String createTimeExtraDataTableSql() {
        return "CREATE TABLE " + TIME_EXTRA_DATA_TABLE + " ("
                + TIME_EXTRA_DATA_ID + " INTEGER PRIMARY KEY,"
                + TIME_EXTRA_DATA_CLIENT_ID + " INTEGER NOT NULL,"
                + TIME_EXTRA_DATA_DESCRIPTION + " TEXT NOT NULL);";
    }


    /**
     * END and LAST_START may be NULL while an entry has no end. DURATION_MINS and RUNNING default
     * to 0, and RATE has no default, so every insert must supply one.
     */
    private String createTimeTableSql() {
        return "CREATE TABLE " + TIME_TABLE + " ("
                + TIME_ID + " INTEGER PRIMARY KEY,"
                + TIME_JOB_ID + " INTEGER NOT NULL,"
                + TIME_START + " TEXT NOT NULL,"
                + TIME_LAST_START + " TEXT,"
                + TIME_END + " TEXT,"
                + TIME_DURATION_MINS + " INTEGER NOT NULL DEFAULT 0,"
                + TIME_RUNNING + " INTEGER NOT NULL DEFAULT 0,"
                + TIME_TAGS + " TEXT,"
                + TIME_NOTE + " TEXT,"
                + TIME_RATE + " REAL NOT NULL,"
                + TIME_EXTRA_DATA + " TEXT);";
    }

    /**
     * NAME is UNIQUE, so two clients cannot share a name, and INCREMENT has no default.
     */
    private String createClientTableSql() {
        return "CREATE TABLE " + CLIENT_TABLE + " ("
                + CLIENT_TABLE_ID + " INTEGER PRIMARY KEY,"
                + CLIENT_NAME + " TEXT NOT NULL UNIQUE,"
                + CLIENT_RATE + " REAL NOT NULL,"
                + CLIENT_LABEL + " TEXT,"
                + CLIENT_INCREMENT + " INTEGER NOT NULL);";
    }

    /**
     * Builds one row per job with its earliest and latest activity date. Four grouped subqueries
     * each left-join JOB to one of EXPENSE, MILEAGE, PAYMENT and TIME and take that table's min
     * and max date. UNION stacks them, and the outer group by keeps the overall min and max. The
     * job columns are identical in all four rows of a job, so taking them from any row is
     * consistent. min and max skip NULL, so a job with no activity gets NULL for both, and every
     * comparison is on text.
     */
    private String createJobSummaryViewSql() {
        // Example: expense dates on days 3 and 9 of a month and one payment on day 12 give
        // MIN_DATE day 3 and MAX_DATE day 12. A TIME row contributes its START to the min but its
        // END to the max, so an entry with a NULL END adds nothing to MAX_DATE.
        return "CREATE VIEW IF NOT EXISTS " + JOB_SUMMARY_VIEW + " "
                + "AS select " + JOB_ID + ", " + JOB_CLIENT_ID + ", " + JOB_NAME + ", " + JOB_TOTAL + ", " + JOB_TOTAL_PAYMENTS + ", " + JOB_MILEAGE_RATE + ", " + JOB_PURPOSE + ", " + JOB_STATE + ", " + JOB_DUE_DATE + ", " + JOB_HIDDEN + ", " + JOB_TIME_RUNNING + ", min(" + JOB_SUMMARY_MIN_DATE + ") " + JOB_SUMMARY_MIN_DATE + ", max(" + JOB_SUMMARY_MAX_DATE + ") " + JOB_SUMMARY_MAX_DATE + " "
                + "from (SELECT "
                + "a." + JOB_ID + " as " + JOB_ID + ", "
                + "a." + JOB_CLIENT_ID + " as " + JOB_CLIENT_ID + ", "
                + "a." + JOB_NAME + " as " + JOB_NAME + ", "
                + "a." + JOB_TOTAL + " as " + JOB_TOTAL + ", "
                + "a." + JOB_TOTAL_PAYMENTS + " as " + JOB_TOTAL_PAYMENTS + ", "
                + "a." + JOB_MILEAGE_RATE + " as " + JOB_MILEAGE_RATE + ", "
                + "a." + JOB_PURPOSE + " as " + JOB_PURPOSE + ", "
                + "a." + JOB_STATE + " as " + JOB_STATE + ", "
                + "a." + JOB_DUE_DATE + " as " + JOB_DUE_DATE + ", "
                + "a." + JOB_HIDDEN + " as " + JOB_HIDDEN + ", "
                + "a." + JOB_TIME_RUNNING + " as " + JOB_TIME_RUNNING + ", "
                + "min(b." + EXPENSE_DATE + ") " + JOB_SUMMARY_MIN_DATE + ", "
                + "max(b." + EXPENSE_DATE + ") " + JOB_SUMMARY_MAX_DATE + " "
                + "from " + JOB_TABLE + " a left outer join " + EXPENSE_TABLE + " b on a." + JOB_ID + " = b." + EXPENSE_JOB_ID + " group by a." + JOB_ID + " "
                + "union "
                + "SELECT "
                + " a." + JOB_ID + " as " + JOB_ID + ", "
                + "a." + JOB_CLIENT_ID + " as " + JOB_CLIENT_ID + ", "
                + "a." + JOB_NAME + " as " + JOB_NAME + ", "
                + "a." + JOB_TOTAL + " as " + JOB_TOTAL + ", "
                + "a." + JOB_TOTAL_PAYMENTS + " as " + JOB_TOTAL_PAYMENTS + ", "
                + "a." + JOB_MILEAGE_RATE + " as " + JOB_MILEAGE_RATE + ", "
                + "a." + JOB_PURPOSE + " as " + JOB_PURPOSE + ", "
                + "a." + JOB_STATE + " as " + JOB_STATE + ", "
                + "a." + JOB_DUE_DATE + " as " + JOB_DUE_DATE + ", "
                + "a." + JOB_HIDDEN + " as " + JOB_HIDDEN + ", "
                + "a." + JOB_TIME_RUNNING + " as " + JOB_TIME_RUNNING + ", "
                + "min(b." + MILEAGE_DATE + ") " + JOB_SUMMARY_MIN_DATE + ", "
                + "max(b." + MILEAGE_DATE + ") " + JOB_SUMMARY_MAX_DATE + " "
                + "from " + JOB_TABLE + " a left outer join " + MILEAGE_TABLE + " b on a." + JOB_ID + " = b." + MILEAGE_JOB_ID + " group by a." + JOB_ID + " "
                + "union "
                + "SELECT "
                + " a." + JOB_ID + " as " + JOB_ID + ", "
                + "a." + JOB_CLIENT_ID + " as " + JOB_CLIENT_ID + ", "
                + "a." + JOB_NAME + " as " + JOB_NAME + ", "
                + "a." + JOB_TOTAL + " as " + JOB_TOTAL + ", "
                + "a." + JOB_TOTAL_PAYMENTS + " as " + JOB_TOTAL_PAYMENTS + ", "
                + "a." + JOB_MILEAGE_RATE + " as " + JOB_MILEAGE_RATE + ", "
                + "a." + JOB_PURPOSE + " as " + JOB_PURPOSE + ", "
                + "a." + JOB_STATE + " as " + JOB_STATE + ", "
                + "a." + JOB_DUE_DATE + " as " + JOB_DUE_DATE + ", "
                + "a." + JOB_HIDDEN + " as " + JOB_HIDDEN + ", "
                + "a." + JOB_TIME_RUNNING + " as " + JOB_TIME_RUNNING + ", "
                + "min(b." + PAYMENT_DATE + ") " + JOB_SUMMARY_MIN_DATE + ", "
                + "max(b." + PAYMENT_DATE + ") " + JOB_SUMMARY_MAX_DATE + " "
                + "from " + JOB_TABLE + " a left outer join " + PAYMENT_TABLE + " b on a." + JOB_ID + " = b." + PAYMENT_JOB_ID + " group by a." + JOB_ID + " "
                + "union "
                + "SELECT "
                + " a." + JOB_ID + " as " + JOB_ID + ", "
                + "a." + JOB_CLIENT_ID + " as " + JOB_CLIENT_ID + ", "
                + "a." + JOB_NAME + " as " + JOB_NAME + ", "
                + "a." + JOB_TOTAL + " as " + JOB_TOTAL + ", "
                + "a." + JOB_TOTAL_PAYMENTS + " as " + JOB_TOTAL_PAYMENTS + ", "
                + "a." + JOB_MILEAGE_RATE + " as " + JOB_MILEAGE_RATE + ", "
                + "a." + JOB_PURPOSE + " as " + JOB_PURPOSE + ", "
                + "a." + JOB_STATE + " as " + JOB_STATE + ", "
                + "a." + JOB_DUE_DATE + " as " + JOB_DUE_DATE + ", "
                + "a." + JOB_HIDDEN + " as " + JOB_HIDDEN + ", "
                + "a." + JOB_TIME_RUNNING + " as " + JOB_TIME_RUNNING + ", "
                + "substr(min(b." + TIME_START + "), 1, 10) " + JOB_SUMMARY_MIN_DATE + ", "
                + "substr(max(b." + TIME_END + "), 1, 10) " + JOB_SUMMARY_MAX_DATE + " "
                + "from " + JOB_TABLE + " a left outer join " + TIME_TABLE + " b on a." + JOB_ID + " = b." + TIME_JOB_ID + " group by a." + JOB_ID + " "
                + ") group by " + JOB_ID
                + ";";
    }

    /**
     * One rate per ordered pair: a second row for the same from and to codes violates the primary
     * key, while the reverse pair is a separate row.
     */
    private String createExchangeRateTableSql() {
        return "CREATE TABLE " + EXCHANGE_RATE_TABLE + " ("
                + FROM_CURRENCY_CODE_COLUMN + " TEXT NOT NULL,"
                + TO_CURRENCY_CODE_COLUMN + " TEXT NOT NULL,"
                + EXCHANGE_RATE_COLUMN + " REAL NOT NULL,"
                + "PRIMARY KEY(" + FROM_CURRENCY_CODE_COLUMN + ", " + TO_CURRENCY_CODE_COLUMN + "));";
    }

    /**
     * Layout used by onCreate and by the step 2 rebuild. CURRENCY_CODE defaults to USD and
     * CONVERSION_RATE to -1.0 when a row does not give them.
     */
    private String createExpenseTableSql() {
        return "CREATE TABLE " + EXPENSE_TABLE + " ("
                + EXPENSE_ID + " INTEGER PRIMARY KEY,"
                + EXPENSE_JOB_ID + " INTEGER NOT NULL,"
                + EXPENSE_AMOUNT + " REAL NOT NULL,"
                + EXPENSE_DATE + " TEXT NOT NULL,"
                + EXPENSE_TRANSACTION_TYPE + " TEXT NOT NULL,"
                + EXPENSE_NOTES + " TEXT,"
                + EXPENSE_MERCHANT + " TEXT,"
                + EXPENSE_TAG_ID + " INTEGER NOT NULL,"
                + EXPENSE_CURRENCY_CODE + " TEXT NOT NULL DEFAULT USD,"
                + EXPENSE_CONVERSION_RATE + " REAL NOT NULL DEFAULT -1.0,"
                + EXPENSE_RECEIPT_NAME + " TEXT"
                + ");";
    }

    /**
     * GROUP_ID may be NULL; step 16 sets it to Expense for older tags.
     */
    private String createTagTableSql() {
        return "CREATE TABLE " + TAG_TABLE + " ("
                + TAG_ID + " INTEGER PRIMARY KEY,"
                + TAG_GROUP_ID+" TEXT,"
                + TAG_DESCRIPTION + " TEXT NOT NULL"
                + ");";
    }

    /**
     * START and END sit before NOTES, the order step 14 rebuilds to. Both are optional, while
     * DATE, DISTANCE and JOB_ID are required.
     */
    private String createMileageTableSql() {
        return "CREATE TABLE " + MILEAGE_TABLE + " ("
                + MILEAGE_ID + " INTEGER PRIMARY KEY,"
                + MILEAGE_DATE + " TEXT NOT NULL,"
                + MILEAGE_DISTANCE + " REAL NOT NULL,"
                + MILEAGE_START + " REAL,"
                + MILEAGE_END + " REAL,"
                + MILEAGE_NOTES + " TEXT,"
                + MILEAGE_TAGS+ " TEXT,"
                + MILEAGE_JOB_ID + " INTEGER NOT NULL"
                + ");";
    }

    /**
     * Carries the same currency defaults as EXPENSE, USD and -1.0.
     */
    private String createPaymentTableSql() {
        return "CREATE TABLE " + PAYMENT_TABLE + " ("
                + PAYMENT_ID + " INTEGER PRIMARY KEY,"
                + PAYMENT_DATE + " TEXT NOT NULL,"
                + PAYMENT_AMOUNT + " REAL NOT NULL,"
                + PAYMENT_TYPE + " TEXT NOT NULL,"
                + PAYMENT_NOTES + " TEXT,"
                + PAYMENT_CURRENCY_CODE + " TEXT NOT NULL DEFAULT USD,"
                + PAYMENT_CONVERSION_RATE + " REAL NOT NULL DEFAULT -1.0,"
                + PAYMENT_JOB_ID + " INTEGER NOT NULL"
                + ");";
    }

    /**
     * Step 18 copies each row into CURRENCY as a custom entry and then drops this table.
     */
    private String createCustomCurrencyTableSql() {
        return "CREATE TABLE " + CUSTOM_CURRENCY_TABLE + " ("
                + CUSTOM_CURRENCY_ID + " INTEGER PRIMARY KEY,"
                + CUSTOM_CURRENCY_CODE + " TEXT NOT NULL,"
                + CUSTOM_CURRENCY_COUNTRY_NAME + " TEXT NOT NULL,"
                + CUSTOM_CURRENCY_SYMBOL + " TEXT NOT NULL"
                + ");";
    }

    /**
     * CUSTOM defaults to false, so rows inserted without it count as non-custom.
     */
    private String createCurrencyTableSql() {
        return "CREATE TABLE " + CURRENCY_TABLE + " ("
                + CURRENCY_ID + " INTEGER PRIMARY KEY,"
                + CURRENCY_CODE + " TEXT NOT NULL,"
                + CURRENCY_DESCRIPTION + " TEXT NOT NULL,"
                + CURRENCY_CUSTOM + " BOOLEAN NOT NULL DEFAULT FALSE,"
                + CURRENCY_SYMBOL + " TEXT NOT NULL"
                + ");";
    }

}
