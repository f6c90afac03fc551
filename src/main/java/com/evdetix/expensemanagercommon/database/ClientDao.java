/*
 * Data access for the CLIENT table, mapping its rows to Project objects. It is a lazily created
 * singleton with no state, and each method opens the database through
 * ExpenseDatabaseHelper.openDatabase and closes any cursor it opens. save chooses between update
 * and insert by calling exists, which loads the row through find. find can also attach the
 * client's jobs through JobDao. getClientsById builds a map ordered by name and keyed by the id as
 * a string.
 */
package com.evdetix.expensemanagercommon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdetix.expensemanagercommon.model.Project;

import java.text.ParseException;
import java.util.LinkedHashMap;

public class ClientDao {
    private static ClientDao instance = null;

    private ClientDao() {
        // Nothing to do on construct.
    }

    public static ClientDao getInstance() {
        if (ClientDao.instance == null) {
            ClientDao.instance = new ClientDao();
        }
        return ClientDao.instance;
    }

    /**
     * Returns every column sorted by NAME; the caller owns the cursor and must close it.
     */
    public Cursor queryAll(final Context context) {
        final SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        return db.query("CLIENT", null, null, null, null, null, "NAME");
    }

    public LinkedHashMap<String, Project> getClientsById(final Context context) {
        final Cursor c = queryAll(context);
        final LinkedHashMap<String, Project> clients = new LinkedHashMap<String, Project>();
        // An empty table leaves the map empty. LinkedHashMap keeps the NAME order, so ids 7
        // ("Acme") and 3 ("Beta") come out as keys "7" then "3".
        if (c.moveToFirst()) {
            Project client = toClient(c);
            clients.put(String.valueOf(client.getId()), client);
            while (c.moveToNext()) {
                client = toClient(c);
                clients.put(String.valueOf(client.getId()), client);
            }
        }
        c.close();
        return clients;
    }

    public long save(final Project client, final Context context) throws ParseException {
        // Holds the existing id for an update and is replaced by the new row id on insert.
        Long id = client.getId();
        final SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        final ContentValues row = new ContentValues();
        row.put("INCREMENT", Integer.valueOf(client.getIncrementMinutes()));
        row.put("LABEL", client.getPrefix());
        row.put("NAME", client.getName());
        row.put("RATE", client.getRate());
        // A null id, or an id with no matching row, falls through to the insert branch.
        if (this.exists(client.getId(), context)) {
            db.update("CLIENT", row, "_id=" + client.getId(), null);
        } else {
            // insertOrThrow throws SQLException on failure rather than returning -1, so setId
            // never receives -1.
            id = db.insertOrThrow("CLIENT", null, row);
            client.setId(id);
        }
        return id;
    }

    public boolean exists(final Long id, final Context context) throws ParseException {
        if (id != null) {
            // loadItems is false so that the existence check skips the job lookup.
            final Project project = find(id.longValue(), false, context);
            return project != null;
        }
        return false;
    }


    /**
     * Returns null when no row matches. When loadItems is true, it also fills in the client's
     * jobs.
     */
    public Project find(final long id, final boolean loadItems, final Context context) throws ParseException {
        final SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        final Cursor c = db.query("CLIENT", null, "_id=" + id, null, null, null, null);
        Project client = null;
        if (c.moveToFirst()) {
            client = toClient(c);
        }
        c.close();
        // Jobs are fetched only for a client that was found, and only after its cursor is closed.
        if (loadItems && client != null) {
            client.setItems(JobDao.getInstance().getJobsForClient(client, context));
        }
        return client;
    }

    public String getName(final long id, final Context context) {
        final SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        final Cursor c = db.query("CLIENT", new String[]{"NAME"}, "_id=" + id, null, null, null, null);
        String name = null;
        if (c.moveToFirst()) {
            // name stays null when the id has no row.
            name = c.getString(c.getColumnIndex("NAME"));
        }
        c.close();
        return name;
    }

    /**
     * Deletes this Client from the database.
     */
    public void delete(final Project client, final Context context) {
        final SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        // Removes the CLIENT row only; nothing here touches related jobs.
        db.delete("CLIENT", "_id=" + client.getId(), null);
    }

    /**
     * Columns are read by name from the cursor's current row, so column order in the table does
     * not matter.
     */
    private Project toClient(final Cursor c) {
        final long id = c.getLong(c.getColumnIndex("_id"));
        final String name = c.getString(c.getColumnIndex("NAME"));
        final double rate = c.getDouble(c.getColumnIndex("RATE"));
        final String prefix = c.getString(c.getColumnIndex("LABEL"));
        final int increment = c.getInt(c.getColumnIndex("INCREMENT"));
        return new Project(id, name, rate, prefix, increment);
    }
}
