/*
 * Data access for the CURRENCY table, as a lazily created singleton whose methods each open the
 * database through ExpenseDatabaseHelper. toCurrency maps rows to Currency objects, and save
 * writes the same columns back, keyed by CODE rather than _id. sync reconciles the stored table
 * with a caller's list using contains, and so Currency.equals. It first deletes stored currencies
 * that are not flagged active and are absent from the list. It then saves listed currencies that
 * are not yet stored.
 */
package com.evdetix.expensemanagercommon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdetix.expensemanagercommon.model.Currency;

import java.util.ArrayList;

public class CurrencyDao {
    private static CurrencyDao instance = null;

    private CurrencyDao() {
        // Nothing to do on construct.
    }

    public static CurrencyDao getInstance() {
        if (CurrencyDao.instance == null) {
            CurrencyDao.instance = new CurrencyDao();
        }
        return CurrencyDao.instance;
    }

    /**
     * Returns all rows ordered by CODE; an empty table gives an empty list.
     */
    public ArrayList<Currency> getAll(final Context context) {
        final SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        final Cursor c = db.query("CURRENCY", null, null, null, null, null, "CODE");
        final ArrayList<Currency> currencies = new ArrayList<Currency>();
        if (c.moveToFirst()) {
            Currency cur = toCurrency(c);
            currencies.add(cur);
            while (c.moveToNext()) {
                cur = toCurrency(c);
                currencies.add(cur);
            }
        }
        c.close();
        return currencies;
    }

    private Currency toCurrency(final Cursor c) {
        final long id = c.getLong(c.getColumnIndex("_id"));
        final String code = c.getString(c.getColumnIndex("CODE"));
        // Column names differ from the model: SYMBOL feeds name, DESCRIPTION feeds country and
        // CUSTOM feeds the active flag.
        final String name = c.getString(c.getColumnIndex("SYMBOL"));
        final String country = c.getString(c.getColumnIndex("DESCRIPTION"));
        // Any positive CUSTOM value counts as active.
        final boolean active = c.getInt(c.getColumnIndex("CUSTOM")) > 0;
        return new Currency(id, code, name, country, active);
    }

    public void save(final Currency cur, final Context context) {
        final SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        final ContentValues row = new ContentValues();
        row.put("CODE", cur.getCode());
        row.put("SYMBOL", cur.getName());
        row.put("DESCRIPTION", cur.getCountry());
        // SQLite stores a Boolean from ContentValues as 1 or 0, which matches the > 0 test in
        // toCurrency.
        row.put("CUSTOM", Boolean.valueOf(cur.isActive()));
        final String where = "CODE=?";
        // String.valueOf turns a null code into the text "null", so the lookup never binds a null
        // argument.
        final String[] whereArgs = new String[]{String.valueOf(cur.getCode())};
        final Cursor c = db.rawQuery("select " + "CODE" + " from " + "CURRENCY" + " where " + where, whereArgs);
        // A row with this code already present means update; otherwise insert. Through this method
        // one code is never inserted twice.
        if (c.moveToFirst()) {
            db.update("CURRENCY", row, where, whereArgs);
        } else {
            db.insertOrThrow("CURRENCY", null, row);
        }
        c.close();
    }

    /**
     * Deletes this Currency from the database.
     */
    public void delete(final Currency cur, final Context context) {
        final SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        db.delete("CURRENCY", "CODE=?", new String[]{String.valueOf(cur.getCode())});
    }

    public void sync(final ArrayList<Currency> currencies, final Context context) {
        final ArrayList<Currency> saved = getAll(context);
        for (final Currency currency : saved) {
            // Rows flagged active are kept even when they are missing from the list.
            if (!currency.isActive() && !currencies.contains(currency)) {
                delete(currency, context);
            }
        }
        for (final Currency currency : currencies) {
            // Currencies that are already stored are skipped, so changes to their fields are not
            // written here.
            if (!saved.contains(currency)) {
                save(currency, context);
            }
        }
    }

    public Currency findByCode(final String code, final Context context) {
        final SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        final Cursor c = db.query("CURRENCY", null, "CODE== ?", new String[]{String.valueOf(code)}, null, null, "CODE");
        Currency item = null;
        if (c.moveToFirst()) {
            // item stays null when no row has this code.
            item = toCurrency(c);
        }
        c.close();
        return item;
    }
}
