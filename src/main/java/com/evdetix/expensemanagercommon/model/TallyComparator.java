/*
 * Orders tallies by name with String.compareTo. The order is reversed when built with descending
 * true, and the no-argument constructor gives ascending order. A null name throws
 * NullPointerException.
 */
package com.evdetix.expensemanagercommon.model;

import java.util.Comparator;

public class TallyComparator implements Comparator {

    private boolean descending = false;

    @Override
    public int compare(Object arg0, Object arg1) {
        Tally a = (Tally) arg0;
        Tally b = (Tally) arg1;
        return compareByName(a, b);
    }

    public TallyComparator() {
        this.descending = false;
    }

    public TallyComparator(boolean descending) {
        this.descending = descending;
    }

    public int compareByName(Tally a, Tally b) {
        int result = a.getName().compareTo(b.getName());
        if(descending) {
            return result * -1;
        } else {
            return result;
        }
    }

}
