/*
 * Sorts Currency objects by their toString label, country, code and name in one case-sensitive
 * string comparison; other argument types throw ClassCastException.
 */
package com.evdetix.expensemanagercommon.model;

import java.util.Comparator;

public class CurrencyLabelComparator implements Comparator{

	public int compare(Object arg0, Object arg1) {
		return compareByLabel((Currency)arg0,(Currency)arg1);
	}
	
	public int compareByLabel(Currency a1, Currency a2){
		return a1.toString().compareTo(a2.toString());
	}


}
