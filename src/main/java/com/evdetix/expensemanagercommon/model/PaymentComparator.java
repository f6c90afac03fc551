/*
 * Sorts Payments by date, then by id for payments on the same date, optionally by label first. The
 * reversed flag negates the final result.
 */
package com.evdetix.expensemanagercommon.model;

import java.util.Comparator;

public class PaymentComparator implements Comparator {
	
	public static final boolean ASCENDING = true;
	private boolean reversed = false;
	private boolean sortByLabel = false;

	public int compare(Object arg0, Object arg1) {
		return compareExpenses((Payment)arg0,(Payment)arg1);
	}
	
	public PaymentComparator(){
		reversed  = false;
	}

	public PaymentComparator(boolean reversed){
		this.reversed = reversed;
		this.sortByLabel = false;
	}

	/**
	 * The sortByPurpose argument sets the sortByLabel flag.
	 */
	public PaymentComparator(boolean sortByPurpose, boolean reversed){
		this.sortByLabel = sortByPurpose;
		this.reversed = reversed;
	}

	public int compareExpenses(Payment e1, Payment e2){
		int result = 0;
		if(sortByLabel){
			// String.compareTo is case-sensitive, so "Zoo" sorts before "apple"; equal labels fall
			// through to the date.
			result = e1.getLabel().compareTo(e2.getLabel());		
		}
		if(result == 0){
			result = e1.getDate().compareTo(e2.getDate());
			if(result == 0){
				// An unsaved payment (null id) sorts after a saved one, and two unsaved payments
				// tie.
				if(e1.getId() == null ||  e2.getId() == null){
					result = (e1.getId() == null ? 1 : 0) - (e2.getId() == null ? 1 : 0);
				}else if(e1.getId() > e2.getId()){
					result = 1;
				}else if(e1.getId() < e2.getId()){
					result = -1;
				}
			}
		}
		// Negation applies to the whole chain, including the id tiebreak, so when reversed unsaved
		// payments come first.
		if(reversed){
			return result * -1;
		}else{
			return result;			
		}
	}

}
