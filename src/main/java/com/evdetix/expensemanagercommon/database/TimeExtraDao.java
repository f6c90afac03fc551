/*
 * Keeps a per-client list of text values in TIME_EXTRA_DATA, where each row holds a DESCRIPTION
 * and a CLIENT_ID. getExtraCursor is the shared query, ordered by DESCRIPTION, and getExtrasMap
 * turns its rows into NamedValue objects keyed by row id. addExtra checks for an identical
 * description for the client before inserting, so repeated calls with the same text do not add a
 * second row. Deletion works either by exact description or for all of a client's rows.
 */
package com.evdetix.expensemanagercommon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdetix.expensemanagercommon.model.NamedValue;
import com.evdetix.expensemanagercommon.model.Project;

import java.util.LinkedHashMap;

public class TimeExtraDao {

    private static TimeExtraDao instance;

    private TimeExtraDao() {
        super();
    }

    public static TimeExtraDao getInstance() {
        if (instance == null) {
            instance = new TimeExtraDao();
        }
        return instance;
    }

    /**
     * The caller owns the returned cursor and must close it; getExtrasMap closes it once it has
     * read every row.
     */
    public Cursor getExtraCursor(long clientId, Context context) {

        SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

        StringBuilder whereClause = new StringBuilder();

        whereClause.append("CLIENT_ID").append("=")
                .append(clientId);

        return mSqlDatabaseStore.query("TIME_EXTRA_DATA", null,
                whereClause.toString(), null, null, null, "DESCRIPTION");
    }

    /**
     * Keys are row ids as text, for example row 5 gives "5". Iteration follows the DESCRIPTION
     * order of the query.
     */
    public LinkedHashMap<String, NamedValue> getExtrasMap(long clientId, Context context) {

        Cursor cursor = getExtraCursor(clientId, context);

        LinkedHashMap<String, NamedValue> extras = new LinkedHashMap<>();

        if (cursor.moveToFirst()) {

            NamedValue extra = readExtra(cursor);

            extras.put(String.valueOf(extra.getId()), extra);

            while (cursor.moveToNext()) {

                extra = readExtra(cursor);

                extras.put(String.valueOf(extra.getId()), extra);
            }
        }

        cursor.close();

        return extras;
    }

    /**
     * Maps the row the cursor is on to a NamedValue; the cursor is not moved.
     */
    private NamedValue readExtra(Cursor cursor) {

        long rowid = cursor.getLong(cursor.getColumnIndex("_id"));

        String description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));

        return new NamedValue(rowid, description);
    }

    public void addExtra(String extra, long clientId, Context context) {

        // Null, empty or whitespace-only text is ignored. The check below trims nothing, and the
        // text is stored exactly as given.
        if (extra != null && extra.trim().length() > 0) {

            SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

            String sql = new StringBuilder().append("select DESCRIPTION from ")
                    .append("TIME_EXTRA_DATA")
                    .append(" where ")
                    .append("DESCRIPTION").append("='")
                    .append(ExpenseDatabaseHelper.escapeSqlString(extra))
                    .append("' and ")
                    .append("CLIENT_ID").append("=")
                    .append(clientId)
                    .toString();

            Cursor cursor = mSqlDatabaseStore.rawQuery(sql, null);

            // add extra only if it does not already exist
            if (!cursor.moveToFirst()) {

                ContentValues values = new ContentValues();

                values.put("DESCRIPTION", extra);
                values.put("CLIENT_ID", clientId);

                mSqlDatabaseStore.insertOrThrow("TIME_EXTRA_DATA", null, values);
            }

            cursor.close();
        }
    }

    public void deleteExtra(Project client, String value, Context context) {

        SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

        // Removes only rows whose text matches exactly for this client; the value is escaped
        // before it is quoted.
        String where = "CLIENT_ID=" + client.getId()
                + " and DESCRIPTION='" +
                ExpenseDatabaseHelper.escapeSqlString(value) + "'";

        mSqlDatabaseStore.delete("TIME_EXTRA_DATA", where, null);
    }

    public void deleteExtrasForClient(Project client, Context context) {

        SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

        // Removes every extra for the client in one statement. A client with no extras simply
        // deletes nothing.
        String where = "CLIENT_ID=" + client.getId();

        mSqlDatabaseStore.delete("TIME_EXTRA_DATA", where, null);
    }
}
