/*
 * A running count and sum for one named category, with the total shown behind the base currency
 * symbol. Equality and hashCode use only the name, so tallies with the same name match whatever
 * their counts or totals.
 */
package com.evdetix.expensemanagercommon.model;

public class Tally {

    private int count;
    private double total;
    private String name;

    public Tally(String name) {
        this.name = name;
    }

    /**
     * Count and total change independently, so callers that track both must call increment and
     * add.
     */
    public void increment() {
        count = count + 1;
    }

    public void add(double amount) {
        total = total + amount;
    }

    public String getName() {
        return name;
    }

    public String getCountText() {
        return String.valueOf(count);
    }

    public double getTotal() {
        return total;
    }

    public String getTotalText() {
        return ExchangeRate.getBaseSymbol() + Expense.amountFormat.format(total);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Tally other = (Tally) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

}
