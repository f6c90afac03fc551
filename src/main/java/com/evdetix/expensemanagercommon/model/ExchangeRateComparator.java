/*
 * Orders exchange rates by from code, then by to code, using plain String.compareTo.
 * sortAndIndexRates uses it to fix the table's iteration order.
 */
package com.evdetix.expensemanagercommon.model;

import java.util.Comparator;

public class ExchangeRateComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        ExchangeRate e1 = (ExchangeRate) o1;
        ExchangeRate e2 = (ExchangeRate) o2;
        return compareRates(e1, e2);
    }

    public int compareRates(ExchangeRate e1, ExchangeRate e2) {
        int result = e1.getFrom().compareTo(e2.getFrom());
        if(result == 0) {
            return e1.getTo().compareTo(e2.getTo());
        } else {
            return result;
        }
    }

}
