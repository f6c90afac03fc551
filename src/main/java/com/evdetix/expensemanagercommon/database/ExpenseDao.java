/*
 * Reads and writes rows of the EXPENSE table and maps them to Expense objects through one shared
 * ExpenseDao instance. save picks update or insert by loading the row by id through getExpense.
 * Every read path, whether by job, by id or through the map builder, goes through readExpense,
 * which mirrors save's column mapping and supplies fallbacks for rate and currency. getExpenses,
 * getExpenseMap and getTotal all sit on getSortedExpenses, so job lists come back in SQL DATE, _id
 * order and are then re-sorted by the comparator. Each method opens the database itself through
 * ExpenseDatabaseHelper, and the class keeps no state besides its instance.
 */
package com.evdetix.expensemanagercommon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdetix.expensemanagercommon.model.Currency;
import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.ExpenseComparator;
import com.evdetix.expensemanagercommon.model.ExchangeRate;
import com.evdetix.expensemanagercommon.model.Job;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class ExpenseDao {

    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    private static ExpenseDao instance;

    private ExpenseDao() {
        super();
    }

    public static ExpenseDao getInstance() {
        if (instance == null) {
            instance = new ExpenseDao();
        }
        return instance;
    }

    /**
     * Inserts or updates one expense row. Nothing is written when the expense or its job is
     * null, because JOB_ID comes from the job's id.
     */
    public void save(Expense expense, Context context) throws ParseException {

        if (expense != null && expense.getJob() != null) {

            SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

            ContentValues values = new ContentValues();

            values.put("JOB_ID", expense.getJob().getId());
            values.put("AMOUNT", expense.getAmount());
            // DATE is stored as text in DB_DATE_FORMAT, and readExpense parses it back with the
            // same formatter, so the two must stay in step.
            values.put("DATE", ExpenseDatabaseHelper.DB_DATE_FORMAT.format(expense.getDate()));
            values.put("NOTES", expense.getDescription());
            // The getter-to-column pairing here (description into NOTES, merchant into MERCHANT,
            // paymentMethod into TRANSACTION_TYPE) is mirrored in readExpense; change both together
            // or fields swap on reload.
            values.put("MERCHANT", expense.getMerchant());
            values.put("TRANSACTION_TYPE", expense.getPaymentMethod());
            values.put("TAG_ID", expense.getTag());
            values.put("RECEIPT_NAME", expense.getAttachmentName());
            values.put("CURRENCY_CODE", expense.getCurrency());
            values.put("CONVERSION_RATE", expense.getRate());

            // A new expense with a null id always takes the insert branch. The row id returned by
            // insertOrThrow is not stored on the expense, so the object keeps a null id after the
            // insert.
            if (exists(expense, context)) {

                // The update matches on _id alone and rewrites JOB_ID as well, so saving an
                // expense whose job has changed moves its row to that job.
                mSqlDatabaseStore.update("EXPENSE", values,
                        "_id=" + expense.getId(), null);

            } else {

                mSqlDatabaseStore.insertOrThrow("EXPENSE", null, values);
            }
        }
    }

    private boolean exists(Expense expense, Context context) throws ParseException {

        // getExpense filters on _id only; the job argument is just attached to the expense it
        // reads back.
        return expense.getId() != null && getExpense(expense.getId(), expense.getJob(), context) != null;
    }

    /**
     * Keys are the ids as strings, for example id 42 becomes "42". The LinkedHashMap iterates in
     * the comparator's order.
     */
    public LinkedHashMap<String, Expense> getExpenseMap(Job job, ExpenseComparator comparator, Context context) throws ParseException {

        ArrayList<Expense> expenses = getSortedExpenses(job, comparator, context);

        LinkedHashMap<String, Expense> expenseHashMap = new LinkedHashMap<>();

        for (Expense expense : expenses) {

            expenseHashMap.put(String.valueOf(expense.getId()), expense);
        }

        return expenseHashMap;
    }

    /**
     * A null job yields an empty list without touching the database. Collections.sort is stable,
     * so rows the comparator treats as equal keep the SQL order of DATE, then _id.
     */
    public ArrayList<Expense> getSortedExpenses(Job job, ExpenseComparator comparator, Context context)
            throws ParseException {

        ArrayList<Expense> expenses = new ArrayList<>();

        if (job != null) {

            SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

            StringBuilder builder = new StringBuilder();

            builder.append("JOB_ID").append("=")
                    .append(job.getId());

            Cursor cursor = mSqlDatabaseStore.query("EXPENSE", null,
                    builder.toString(), null, null, null,
                    "DATE, _id");

            // The first row is read before the loop because moveToNext advances past it; an empty
            // cursor leaves the list empty.
            if (cursor.moveToFirst()) {

                expenses.add(readExpense(cursor, job));

                while (cursor.moveToNext()) {

                    expenses.add(readExpense(cursor, job));
                }
            }
            cursor.close();

            Collections.sort(expenses, comparator);
        }
        return expenses;
    }

    public ArrayList<Expense> getExpenses(Job job, Context context) throws ParseException {

        // The default ordering comes from a new ExpenseComparator.
        return getSortedExpenses(job, new ExpenseComparator(), context);
    }

    /**
     * The array is sized from the count of distinct rows. The first value goes to index 0 and each
     * later row to the next index through ++i. DISTINCT groups all NULL names into one value,
     * which shows up as a single null element.
     */
    public String[] getReceiptNames(Context context) {

        SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

        Cursor cursor = mSqlDatabaseStore.rawQuery("select distinct(RECEIPT_NAME) from EXPENSE", null);

        String[] receiptNames = new String[cursor.getCount()];

        if (cursor.moveToFirst()) {

            receiptNames[0] = cursor.getString(cursor.getColumnIndex("RECEIPT_NAME"));

            int i = 0;

            while (cursor.moveToNext()) {

                receiptNames[++i] = cursor.getString(cursor.getColumnIndex("RECEIPT_NAME"));
            }
        }
        cursor.close();

        return receiptNames;
    }

    /**
     * Maps the row the cursor is on. The caller moves and closes the cursor. The given job is
     * attached as it is, not looked up from JOB_ID.
     */
    private Expense readExpense(Cursor cursor, Job job) throws ParseException {

        long rowid = cursor.getLong(cursor.getColumnIndex("_id"));
        double price = cursor.getDouble(cursor.getColumnIndex("AMOUNT"));

        String method = cursor.getString(cursor.getColumnIndex("TRANSACTION_TYPE"));
        String sDate = cursor.getString(cursor.getColumnIndex("DATE"));
        String tag = cursor.getString(cursor.getColumnIndex("TAG_ID"));
        String note = cursor.getString(cursor.getColumnIndex("NOTES"));
        String merchant = cursor.getString(cursor.getColumnIndex("MERCHANT"));
        String receiptName = cursor.getString(cursor.getColumnIndex("RECEIPT_NAME"));
        String currencyCode = cursor.getString(cursor.getColumnIndex("CURRENCY_CODE"));

        // A NULL column reads as null here; it and the -1.0 that marks no rate yet (the column's
        // default, held by rows from before currencies) fall back to 1 below.
        Double conversionRate = cursor.isNull(cursor.getColumnIndex("CONVERSION_RATE")) ?
                null : cursor.getDouble(cursor.getColumnIndex("CONVERSION_RATE"));

        // The <= 0 test also covers a stored 0.0, so it reads back as 1.0 too.
        if (conversionRate == null || conversionRate <= 0) {

            conversionRate = new Double(1);
        }

        Expense expense = new Expense();

        expense.setJob(job);
        expense.setId(Long.valueOf(rowid));
        expense.setPaymentMethod(method);

        expense.setAmount(price);
        // A DATE text the formatter cannot parse raises ParseException, which reaches every read
        // path.
        expense.setDate(ExpenseDatabaseHelper.DB_DATE_FORMAT.parse(sDate));
        expense.setTag(tag);
        expense.setDescription(note);
        expense.setMerchant(merchant);
        expense.setAttachmentName(receiptName);

        // A code that Currency.containsCode rejects becomes the base currency. The stored rate is
        // kept unchanged.
        if (currencyCode == null || !Currency.containsCode(currencyCode)) {

            currencyCode = ExchangeRate.getBaseCurrency();
        }
        expense.setCurrency(currencyCode);
        expense.setRate(conversionRate);

        return expense;
    }

    /**
     * Returns null when no row has this _id. The job only gets attached to the result.
     */
    public Expense getExpense(long rowid, Job job, Context context) throws ParseException {

        Expense expense;

        SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

        Cursor cursor = mSqlDatabaseStore.query("EXPENSE", null,
                "_id=" + rowid, null, null, null, null);

        if (cursor.moveToFirst()) {

            expense = readExpense(cursor, job);

        } else {
            expense = null;
        }
        cursor.close();

        return expense;
    }

    /**
     * Adds getConvertedAmount over the job's expenses. A null job gives 0, because getExpenses
     * then returns an empty list.
     */
    public double getTotal(Job job, Context context) throws ParseException {

        double total = 0;

        ArrayList<Expense> expenses = getExpenses(job, context);

        for (Expense expense : expenses) {

            total += expense.getConvertedAmount();
        }
        return total;
    }

    public void deleteExpense(Expense expense, Context context) {

        SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

        StringBuilder builder = new StringBuilder();

        // With a null id the clause becomes "_id=null", which matches no row in SQL.
        builder.append("_id").append("=")
                .append(expense.getId());

        mSqlDatabaseStore.delete("EXPENSE", builder.toString(), null);
    }

    public void clearReceiptName(String receiptName, Context context) {

        SQLiteDatabase mSqlDatabaseStore = ExpenseDatabaseHelper.openDatabase(context);

        // Sets RECEIPT_NAME to NULL on every expense that uses this name, not only on one job's
        // expenses. The name is passed through escapeSqlString before it is quoted into the
        // statement.
        mSqlDatabaseStore.execSQL("update EXPENSE set RECEIPT_NAME = null where RECEIPT_NAME='"
                + ExpenseDatabaseHelper.escapeSqlString(receiptName) + "'");
    }
}
