/*
 * Stores and loads rows of the PAYMENT table for one job at a time through a single, lazily
 * created instance. savePayment chooses between update and insert by reading the row back with
 * getPayment. Every read goes through readPayment, so the currency and rate defaults are applied
 * the same way for single and bulk loads. queryPayments loads the rows whose JOB_ID matches the
 * job and sorts them in memory with the caller's comparator. getPaymentMap keeps that sorted order
 * by filling a LinkedHashMap.
 */
package com.evdetix.expensemanagercommon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdetix.expensemanagercommon.model.Currency;
import com.evdetix.expensemanagercommon.model.ExchangeRate;
import com.evdetix.expensemanagercommon.model.Payment;
import com.evdetix.expensemanagercommon.model.PaymentComparator;
import com.evdetix.expensemanagercommon.model.Job;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class PaymentDao {

    private static PaymentDao instance = null;

    private PaymentDao() {
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static PaymentDao getInstance() {
        if (instance == null) {
            instance = new PaymentDao();
        }
        return instance;
    }

    public void savePayment(Payment p, Context context) throws ParseException {
        SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        ContentValues vals = new ContentValues();
        // The date is written with DB_DATE_FORMAT and readPayment parses it with the same format,
        // so both sides must keep agreeing.
        vals.put("DATE", ExpenseDatabaseHelper.DB_DATE_FORMAT.format(p.getDate()));
        vals.put("AMOUNT", p.getAmount());
        vals.put("TYPE", p.getLabel());
        vals.put("NOTES", p.getDescription());
        vals.put("JOB_ID", p.getAccount().getId());
        vals.put("CURRENCY_CODE", p.getCurrency());
        vals.put("CONVERSION_RATE", p.getRate());
        // If the id names a row that still exists, that row is overwritten. Otherwise a new row is
        // inserted and the database assigns its id.
        if (paymentExists(p, context)) {
            db.update("PAYMENT", vals, "_id=" + p.getId(), null);
        } else {
            db.insertOrThrow("PAYMENT", null, vals);
        }
    }

    private boolean paymentExists(Payment p, Context context) throws ParseException {
        // A null id means the payment was never saved. A non-null id whose row has since been
        // deleted also counts as missing, so saving it inserts a fresh row.
        return p.getId() != null && getPayment(p.getId(), p.getAccount(), context) != null;
    }

    /**
     * Keys are the ids as strings, so id 42 becomes "42". Iteration follows the comparator's order
     * because the map keeps insertion order.
     */
    public LinkedHashMap<String, Payment> getPaymentMap(Job job, PaymentComparator orderByDate, Context context) throws ParseException {
        ArrayList<Payment> list = queryPayments(job, orderByDate, context);
        LinkedHashMap<String, Payment> map = new LinkedHashMap<String, Payment>();
        for(Payment p : list) {
            map.put(String.valueOf(p.getId()), p);
        }
        return map;
    }

    public ArrayList<Payment> getPayments(Job job, Context context) throws ParseException {
        return queryPayments(job, new PaymentComparator(), context);
    }

    public ArrayList<Payment> queryPayments(Job job, PaymentComparator orderByDate, Context context) throws ParseException {
        SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        // The query gives no ORDER BY, so row order is left to SQLite, and the sort below is what
        // fixes the order callers see.
        Cursor c = db.query("PAYMENT", null, "JOB_ID="+job.getId(), null, null, null, null);
        ArrayList<Payment> list = new ArrayList<Payment>();
        // moveToFirst returns false when the job has no rows, which leaves the list empty.
        if (c.moveToFirst()) {
            list.add(readPayment(c, job));
            while (c.moveToNext()) {
                list.add(readPayment(c, job));
            }
        }
        c.close();
        Collections.sort(list, orderByDate);
        return list;
    }

    /**
     * The Job passed in is attached to the payment as is; the row's JOB_ID column is not read
     * back.
     */
    private Payment readPayment(Cursor c, Job accountName) throws ParseException {
        long _id = c.getLong(c.getColumnIndex("_id"));
        String date = c.getString(c.getColumnIndex("DATE"));
        double amount = c.getDouble(c.getColumnIndex("AMOUNT"));
        String type = c.getString(c.getColumnIndex("TYPE"));
        String notes = c.getString(c.getColumnIndex("NOTES"));
        String currency = c.getString(c.getColumnIndex("CURRENCY_CODE"));
        Double rate = c.isNull(c.getColumnIndex("CONVERSION_RATE"))? null: c.getDouble(c.getColumnIndex("CONVERSION_RATE"));
        Payment p = new Payment();
        p.setAccount(accountName);
        p.setId(_id);
        p.setDate(ExpenseDatabaseHelper.DB_DATE_FORMAT.parse(date));
        p.setAmount(amount);
        p.setLabel(type);
        p.setDescription(notes);
        // A null or unrecognised code falls back to the base currency, so a stored code that
        // Currency.containsCode rejects loads as ExchangeRate.getBaseCurrency().
        p.setCurrency(currency != null && Currency.containsCode(currency) ? currency : ExchangeRate.getBaseCurrency());
        // A NULL column reads as null, so it becomes 1.
        p.setRate(rate == null? 1d: rate.doubleValue());
        return p;
    }

    /**
     * Returns null when no row has the id. The account argument is attached without being checked
     * against the row's JOB_ID.
     */
    public Payment getPayment(long id, Job account, Context context) throws ParseException {
        SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        Cursor c = db.query("PAYMENT", null, "_id="+id, null, null, null, null);
        Payment p = null;
        if (c.moveToFirst()) {
            p = readPayment(c, account);
        }
        c.close();
        return p;
    }

    /**
     * Deleting an id with no row simply removes nothing.
     */
    public void deletePayment(Payment p, Context context) {
        SQLiteDatabase db = ExpenseDatabaseHelper.openDatabase(context);
        db.delete("PAYMENT", "_id="+p.getId(), null);
    }

}
