/*
 * Manages rows of the TAG table, each a DESCRIPTION inside a GROUP_ID. A group has no row of its
 * own and exists only while at least one tag row carries its name. When deleteTag leaves a group
 * with no rows, it adds a placeholder row whose description is HIDDEN_DESCRIPTION. That
 * placeholder keeps the group in getGroupIds and getAllTags, while readTag leaves it out of
 * getTagsByGroup. Text values are put into SQL after ExpenseDatabaseHelper.escapeSqlString, and
 * id-based conditions use the numeric id.
 */
package com.evdetix.expensemanagercommon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdetix.expensemanagercommon.model.NamedValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TagDao {

    public static final String EXPENSE = "Expense";
    public static final String TIME = "Time";
    public static final String MILEAGE = "Mileage";
    public static final String MERCHANT = "Merchant";
    /**
     * Marker description for the placeholder row that keeps an emptied group listed.
     */
    public static final String HIDDEN_DESCRIPTION = "______HIDDEN______";
    private static TagDao instance = null;

    private TagDao() {
    }

    public static TagDao getInstance() {
        if (instance == null) {
            instance = new TagDao();
        }
        return instance;
    }

    /**
     * Rows come sorted by DESCRIPTION and include the placeholder row. The caller owns the
     * returned cursor and must close it.
     */
    public Cursor queryTagsByGroup(Context context, String group) {
        SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        return db.query("TAG", null, "GROUP_ID='"+ ExpenseDatabaseHelper.escapeSqlString(group) +"'", null, null, null, "DESCRIPTION");
    }

    /**
     * Keys are tag ids as strings, in description order. A group that holds only the placeholder
     * yields an empty map.
     */
    public LinkedHashMap<String, NamedValue> getTagsByGroup(String group, Context context) {
        Cursor c = queryTagsByGroup(context, group);
        LinkedHashMap<String, NamedValue> map = new LinkedHashMap<String, NamedValue>();
        if (c.moveToFirst()) {
            readTag(c, map);
            while (c.moveToNext()) {
                readTag(c, map);
            }
        }
        c.close();
        return map;
    }

    private void readTag(Cursor c, LinkedHashMap<String, NamedValue> map) {
        long _id = c.getLong(c.getColumnIndex("_id"));
        String description = c.getString(c.getColumnIndex("DESCRIPTION"));
        // Calling equals on the constant means a null description is kept rather than throwing.
        if (!HIDDEN_DESCRIPTION.equals(description)) {
            String group = c.getString(c.getColumnIndex("GROUP_ID"));
            NamedValue t = new NamedValue(_id, description, group);
            map.put(String.valueOf(_id), t);
        }
    }

    public void saveTag(NamedValue tag, Context context) {
        String description = tag.getName();
        String group = tag.getValue();
        // Blank names are ignored, so "   " trims to length 0 and no row is written. The group
        // value is not checked.
        if (description == null || description.trim().length() <= 0) {
            return;
        }
        SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        // A tag is a duplicate only when both description and group match, so the same name may
        // appear in several groups.
        Cursor c = db.rawQuery("select DESCRIPTION from TAG where DESCRIPTION='"+ ExpenseDatabaseHelper.escapeSqlString(description) +"' and GROUP_ID='"+ExpenseDatabaseHelper.escapeSqlString(group)+"'", null);
        boolean tagFound = c.moveToFirst();
        if(!tagFound) {
            ContentValues vals = new ContentValues();
            vals.put("DESCRIPTION",description);
            vals.put("GROUP_ID",group);
            db.insertOrThrow("TAG", null, vals);
        }
        c.close();
    }

    public void deleteTag(NamedValue tag, Context context) {
        SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        String group = tag.getValue();
        db.delete("TAG", "DESCRIPTION='"+ExpenseDatabaseHelper.escapeSqlString(tag.getName())+"' and GROUP_ID='"+ ExpenseDatabaseHelper.escapeSqlString(group) +"'", null);
        // Counts every row left in the group, placeholder included, so a group already held by its
        // placeholder gets no second one.
        Cursor c = db.rawQuery("select count(*) from TAG where GROUP_ID = '"+ExpenseDatabaseHelper.escapeSqlString(group)+"'", null);
        // count(*) always yields one row, so the count itself decides whether the group is empty
        boolean tagFound = c.moveToFirst() && c.getInt(0) > 0;
        c.close();
        if(!tagFound) {
            addHiddenTag(group, context);
        }
    }

    public void addHiddenTag(String group, Context context) {
        // Going through saveTag means the placeholder is not inserted twice for the same group.
        saveTag(new NamedValue(HIDDEN_DESCRIPTION, group), context);
    }

    public ArrayList<String> getGroupIds(Context context) {
        ArrayList<String> groupIds = new ArrayList<String>();
        SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        Cursor c = db.rawQuery("select distinct GROUP_ID from TAG order by GROUP_ID", null);
        // moveToNext from the starting position reads the first row as well, and an empty table
        // gives an empty list.
        while (c.moveToNext()) {
            groupIds.add(c.getString(c.getColumnIndex("GROUP_ID")));
        }
        c.close();
        return groupIds;
    }

    public ArrayList<NamedValue> getAllTags(Context context) {
        ArrayList<NamedValue> groups = new ArrayList<NamedValue>();
        for(String s : getGroupIds(context)) {
            NamedValue nv = new NamedValue(s);
            groups.add(nv);
        }
        return groups;
    }

    /**
     * Unlike saveTag, this writes the name and group by id with no blank-name or duplicate check.
     */
    public void updateTag(NamedValue tag, Context context) {
        SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        ContentValues vals = new ContentValues();
        vals.put("DESCRIPTION",tag.getName());
        vals.put("GROUP_ID",tag.getValue());
        db.update("TAG", vals, "_id=" + tag.getId(), null);
    }

    public void renameGroup(String oldName, String newName, Context context) {
        SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        ContentValues vals = new ContentValues();
        vals.put("GROUP_ID",newName);
        // Moves every row of the old group, placeholder included. If newName is already a group,
        // both sets of rows end up listed under newName.
        db.update("TAG", vals, "GROUP_ID='" + ExpenseDatabaseHelper.escapeSqlString(oldName) + "'", null);
    }

    public void deleteGroup(String group, Context context) {
        SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        // Removes the placeholder too, so the group no longer appears in getGroupIds.
        db.delete("TAG", "GROUP_ID = '" + ExpenseDatabaseHelper.escapeSqlString(group) + "'", null);
    }

}
