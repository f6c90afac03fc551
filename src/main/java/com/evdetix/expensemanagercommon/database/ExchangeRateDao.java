/*
 * Data access for EXCHANGE_RATE rows, each identified by a pair of source and target currency
 * codes that keyClause turns into a where clause. save upserts after checking exists with that
 * clause, while getRatesByFromCode and loadRates read every rate for one source code. syncRates
 * aligns the table with a source code and a list of selected currencies. It drops rows for other
 * source codes, prunes unused rates that are not set, and adds placeholder rows for newly selected
 * currencies.
 */
package com.evdetix.expensemanagercommon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdetix.expensemanagercommon.model.Currency;
import com.evdetix.expensemanagercommon.model.ExchangeRate;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ExchangeRateDao {
    private static ExchangeRateDao instance = null;

    private ExchangeRateDao() {
        // Nothing to do on construct.
    }

    public static ExchangeRateDao getInstance() {
        if (ExchangeRateDao.instance == null) {
            ExchangeRateDao.instance = new ExchangeRateDao();
        }
        return ExchangeRateDao.instance;
    }

    public void save(final ExchangeRate rate, final Context context) {
        final SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        final ContentValues row = new ContentValues();
        row.put("FROM_CURRENCY_CODE", rate.getFrom());
        row.put("TO_CURRENCY_CODE", rate.getTo());
        row.put("EXCHANGE_RATE", rate.getRate());
        // The same clause drives both the existence test and the update, so the update touches
        // only this pair's row.
        final String where = keyClause(rate);
        if (exists(rate, context)) {
            db.update("EXCHANGE_RATE", row, where, null);
        } else {
            // insertOrThrow throws on failure instead of returning -1.
            db.insertOrThrow("EXCHANGE_RATE", null, row);
        }
    }

    private boolean exists(final ExchangeRate rate, final Context context) {
        final SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        final Cursor c = db.rawQuery("select * from " + "EXCHANGE_RATE" + " where " + keyClause(rate), null);
        // True when at least one row matches the pair.
        final boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    public LinkedHashMap<String, ExchangeRate> getRatesByFromCode(final String from, final Context context) {
        final ArrayList<ExchangeRate> rates = loadRates(from, context);
        final LinkedHashMap<String, ExchangeRate> saved = new LinkedHashMap<String, ExchangeRate>();
        for (final ExchangeRate exchangeRate : rates) {
            // Keyed by ExchangeRate.getKey in query order; a later rate with the same key replaces
            // the earlier one.
            saved.put(exchangeRate.getKey(), exchangeRate);
        }
        return saved;
    }

    private ArrayList<ExchangeRate> loadRates(final String from, final Context context) {
        final SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        // There is no ORDER BY, so row order is whatever SQLite returns.
        final Cursor c = db.query("EXCHANGE_RATE", null, "FROM_CURRENCY_CODE=?", new String[]{String.valueOf(from)}, null, null, null);
        final ArrayList<ExchangeRate> rates = new ArrayList<ExchangeRate>();
        if (c.moveToFirst()) {
            ExchangeRate rate = toRate(c);
            rates.add(rate);
            while (c.moveToNext()) {
                rate = toRate(c);
                rates.add(rate);
            }
        }
        c.close();
        return rates;
    }

    public void syncRates(final ArrayList<Currency> currencies, final String from, final Context context) {
        final SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        // Rows whose source code is not from are removed first, so only rates from that code
        // remain for the steps below.
        db.delete("EXCHANGE_RATE", "FROM_CURRENCY_CODE!=?", new String[]{String.valueOf(from)});
        final ArrayList<ExchangeRate> saved = loadRates(from, context);
        final ArrayList<String> selected = new ArrayList<String>();
        for (final Currency cur : currencies) {
            selected.add(cur.getCode());
        }
        final ArrayList<String> saved_codes = new ArrayList<String>();
        for (final ExchangeRate r : saved) {
            saved_codes.add(r.getTo());
            // A rate is deleted only when all three tests hold: its target is not selected,
            // Currency.isCodeActive is false for it, and its rate is not positive. A rate of 0.0
            // to an unselected, inactive code is removed, while 1.25 is kept.
            if (!selected.contains(r.getTo()) && !Currency.isCodeActive(r.getTo()) && !(r.getRate() > 0)) {
                delete(r, context);
            }
        }
        // Each selected currency without a stored rate gets a new row.
        for (final Currency cur : currencies) {
            if (!saved_codes.contains(cur.getCode())) {
                // The placeholder takes its source code from ExchangeRate.getBaseCurrency() and
                // holds INVALID_RATE until a rate is set.
                final ExchangeRate r = new ExchangeRate(ExchangeRate.getBaseCurrency(), cur.getCode(), ExchangeRate.INVALID_RATE);
                save(r, context);
            }
        }
    }

    private ExchangeRate toRate(final Cursor c) {
        final String from = c.getString(c.getColumnIndex("FROM_CURRENCY_CODE"));
        final String to = c.getString(c.getColumnIndex("TO_CURRENCY_CODE"));
        final double rate = c.getDouble(c.getColumnIndex("EXCHANGE_RATE"));
        return new ExchangeRate(from, to, rate);
    }

    /**
     * Deletes this ExchangeRate from the database.
     */
    public void delete(final ExchangeRate rate, final Context context) {
        final SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        db.delete("EXCHANGE_RATE", keyClause(rate), null);
    }

    private String keyClause(final ExchangeRate rate) {
        // Each code passes through ExpenseDatabaseHelper.escapeSqlString before quoting. From
        // "USD" and to "EUR" give FROM_CURRENCY_CODE='USD' and TO_CURRENCY_CODE='EUR'.
        return "FROM_CURRENCY_CODE='" + ExpenseDatabaseHelper.escapeSqlString(rate.getFrom()) + "' and TO_CURRENCY_CODE='"
                + ExpenseDatabaseHelper.escapeSqlString(rate.getTo()) + "'";
    }
}
