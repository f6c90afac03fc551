/*
 * A billable project holding a name, an hourly rate, a prefix string, an increment in minutes and
 * a list of jobs. It can be built from typed values or from text fields. It formats its rate and
 * its job total behind the base currency symbol. equals and hashCode combine the base entity's
 * result with every field of this class, including the job list.
 */
package com.evdetix.expensemanagercommon.model;

import android.content.Context;

import com.evdetix.expensemanagercommon.database.ClientDao;
import com.evdetix.expensemanagercommon.database.TimeExtraDao;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

public class Project extends BaseEntity {

    private static final long serialVersionUID = 7186118989370375555L;
    public static final DecimalFormat amountFormat = new DecimalFormat("0.00");

    /**
     * Id given to the project made by createDefault. It is public and mutable, so changing it
     * affects later defaults.
     */
    public static long defaultId = 1;

    private String name;
    private double rate;
    private String prefix;
    private int incrementMinutes;
    private ArrayList<Job> items = new ArrayList<Job>();

    // Constructors

    public Project() {
    }

    /**
     * assign does not touch the id, so it is set separately afterwards.
     */
    public Project(long id, String name, double rate, String prefix, int increment) {
        this.assign(name, rate, prefix, increment);
        this.id = id;
    }

    public Project(String name, double rate, String prefix, int increment) {
        this.assign(name, rate, prefix, increment);
    }

    public Project(String name, String rateLabel, String prefix, String increment) {
        setFromText(name, rateLabel, prefix, increment);
    }

    /**
     * Blank rate or increment text becomes 0. A comma is swapped for a dot, so "12,5" parses as
     * 12.5. The increment must be a plain integer with no surrounding spaces, since only the blank
     * check trims it. Text that is not a number throws NumberFormatException before any field is
     * set.
     */
    public void setFromText(String name, String rateLabel, String prefix, String incrementText) {
        double rate;
        if(rateLabel.trim().length() > 0) {
            rate = new Double(rateLabel.replace(',', '.')).doubleValue();
        } else {
            rate = 0;
        }
        int increment;
        if(incrementText.trim().length() > 0) {
            increment = new Integer(incrementText).intValue();
        } else {
            increment = 0;
        }
        this.assign(name, rate, prefix, increment);
    }

    private void assign(String name, double rate, String prefix, int increment) {
        this.name = name;
        this.rate = rate;
        this.prefix = prefix;
        this.incrementMinutes = increment;
    }

    public static Project createDefault() {
        // Gives a rate of 100 and an increment of 15 minutes under the shared default id.
        return new Project(Project.defaultId, "Default", 100, "WO#", 15);
    }

    // Properties

    public String getName() {
        return name;
    }

    public double getRate() {
        return rate;
    }

    public String formatRate() {
        return amountFormat.format(rate);
    }

    /**
     * A rate of 100 shows as the base symbol, then "100.00 per hour".
     */
    public String getRateLabel() {
        return ExchangeRate.getBaseSymbol() + formatRate() + " per hour";
    }

    public String getPrefix() {
        return prefix;
    }

    public int getIncrementMinutes() {
        return incrementMinutes;
    }

    // Database Operations

    public void saveAll(Context context) throws ParseException {
        for(Job extra : items) {
            extra.save(context);
        }
        TimeExtraDao.getInstance().deleteExtrasForClient(this, context);
        ClientDao.getInstance().delete(this, context);
    }

    public void delete(Context context) throws ParseException {
        ClientDao.getInstance().save(this, context);
    }

    public ArrayList<Job> getItems() {
        return items;
    }

    // Business Logic

    public void setItems(ArrayList<Job> items) {
        this.items = items;
    }

    /**
     * Sums each job's total charges and formats the sum with Expense.amountFormat behind the base
     * symbol. An empty list sums to 0.
     */
    public String getTotalDisplay() {
        double sum = 0;
        for(Job job : items) {
            sum += job.getTotalCharges();
        }
        return ExchangeRate.getBaseSymbol() + Expense.amountFormat.format(sum);
    }

    public String getIncrementLabel() {
        // For example, 15 gives "15 mins".
        return incrementMinutes + " mins";
    }

    /**
     * The hash covers the job list and every field, so changing any of them changes the hash. A
     * project held in a hash-based collection must not be modified while it is there.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((prefix == null) ? 0 : prefix.hashCode());
        result = prime * result + incrementMinutes;
        result = prime * result + ((items == null) ? 0 : items.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        long temp;
        temp = Double.doubleToLongBits(rate);
        result = prime * result + (int) (temp ^ (temp >>> 32));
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
        Project other = (Project) obj;
        if (prefix == null) {
            if (other.prefix != null)
                return false;
        } else if (!prefix.equals(other.prefix))
            return false;
        if (incrementMinutes != other.incrementMinutes)
            return false;
        if (items == null) {
            if (other.items != null)
                return false;
        } else if (!items.equals(other.items))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        // Comparing bit patterns makes NaN equal to NaN and keeps 0.0 apart from -0.0.
        if (Double.doubleToLongBits(rate) != Double.doubleToLongBits(other.rate))
            return false;
        return true;
    }

}
