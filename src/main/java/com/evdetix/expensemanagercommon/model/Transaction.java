/*
 * Abstract base for money entries: an amount in some currency, a date, a description, and a rate
 * relating that currency to the base. Subclasses fill the fields through initialize, which
 * supplies defaults before populate parses the date and checks the currency code. Display methods
 * show the amount with its own currency's symbol and add the converted base amount for other
 * currencies. isDateInRange tests inclusive bounds.
 */
package com.evdetix.expensemanagercommon.model;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class Transaction extends BaseEntity {

    private static final long serialVersionUID = 953451585195056668L;
    /**
     * Shared by populate for parsing and formatDate for output, so stored date text must follow
     * this pattern.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy");
    public static final DecimalFormat amountFormat = new DecimalFormat("0.00");

    protected double amount;
    protected String description;
    protected Date date;
    protected String currency;
    protected double rate;

    /***************************** Initialization **********************************/

    protected void initialize(String dateText, double amt, String desc, String currencyCd, Double rateEntered) throws ParseException {
        if(currencyCd == null){
            currencyCd = ExchangeRate.DEFAULT_CURRENCY;
        }
        if(rateEntered == null){
            rateEntered = 1d;
        }
        populate(amt, dateText, desc, currencyCd, rateEntered);
    }

    /*************************** Formatting Methods *******************************/

    public static String formatAmount(double amount) {
        return ExchangeRate.getBaseSymbol() + amountFormat.format(amount);
    }

    public String getDescription() {
        return description;
    }

    public Date getDate() {
        return date;
    }

    public String getCurrency() {
        return currency;
    }

    public String formatDate() {
        return Transaction.dateFormat.format(date);
    }

    public double getAmount() {
        return amount;
    }

    /*************************** Amount Formatting Methods *********************************/

    public String getDisplayAmount() {
        // For example, 20 at rate 0.8 in a currency other than the base shows that currency's
        // symbol and 20.00, followed by the base symbol and 25.00 in parentheses.
        String result = getSymbolizedAmount();
        if(!isDefaultCurrency()) {
            result += "(" + formatRoundedAmount() + ")";
        }
        return result;
    }

    /**
     * An exact, case-sensitive match against the current base code.
     */
    public boolean isDefaultCurrency() {
        return currency.equals(ExchangeRate.getBaseCurrency());
    }

    /**
     * Falls back to "$" only when the whole code map is absent.
     */
    public String getSymbolizedAmount() {
        String cur = Currency.getCodeToName() != null ? Currency.getCodeToName().get(currency) : "$";
        return cur + getFormattedAmount();
    }

    public String formatRoundedAmount() {
        return formatAmount(getConvertedAmount());
    }

    public String getFormattedAmount() {
        return amountFormat.format(amount);
    }

    public SimpleDateFormat getDateFormat() {
        return Transaction.dateFormat;
    }

/*************************** Business Logic Methods *****************************/

    protected void populate(double amount, String dateText, String description, String currencyCode, double rate) throws ParseException {
        this.amount = amount;
        this.date = Transaction.dateFormat.parse(dateText);
        this.description = description;
        // An unknown code is replaced by the current base currency, not kept as given.
        if(Currency.containsCode(currencyCode)) {
            this.currency = currencyCode;
        } else {
            currency = ExchangeRate.getBaseCurrency();
        }
        this.rate = rate;
    }

    /**
     * Divides the amount by the rate, then rounds to cents, so 20 at rate 0.8 gives 25.0.
     */
    public double getConvertedAmount() {
            return round(amount/rate, 2);
    }

    /**
     * Scales by 10^places, rounds with Math.round and scales back, so 1.006 becomes 100.6, then
     * 101, then 1.01. Halves round toward positive infinity, so -0.125 gives -0.12. Negative
     * places throw IllegalArgumentException.
     */
    public static double round(double source, int decimalPlaces) {
        if (decimalPlaces < 0) {
            throw new IllegalArgumentException();
        }
        long factor = (long)Math.pow(10, decimalPlaces);
        source = source * factor;
        long tmp = Math.round(source);
        return (double)tmp / factor;
    }

    public double getRate() {
        return rate;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    /**
     * All fields here have setters, so changing any of them changes the hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(amount);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(rate);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((currency == null) ? 0 : currency.hashCode());
        result = prime * result + ((date == null) ? 0 : date.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        Transaction other = (Transaction) obj;
        if (Double.doubleToLongBits(amount) != Double.doubleToLongBits(other.amount))
            return false;
        if (Double.doubleToLongBits(rate) != Double.doubleToLongBits(other.rate))
            return false;
        if (currency == null) {
            if (other.currency != null)
                return false;
        } else if (!currency.equals(other.currency))
            return false;
        if (date == null) {
            if (other.date != null)
                return false;
        } else if (!date.equals(other.date))
            return false;
        if (description == null) {
            if (other.description != null)
                return false;
        } else if (!description.equals(other.description))
            return false;
        return true;
    }

    /************** Date Range Methods *****************/

    public boolean isDateInRange(Date start, Date end) {
        // Both bounds are inclusive, because only dates strictly after end or strictly before
        // start are rejected. The comparison is to the millisecond, so an end at midnight leaves
        // out later times that day.
        if(date.after(end)) {
            return false;
        } else if(date.before(start)) {
            return false;
        } else {
            return true;
        }
    }
}
