package com.evdetix.expensemanagercommon.model;

import java.util.Comparator;

/**
 * Orders expenses by an optional key, then by date, then by id. Elements must be Expense or
 * compare throws ClassCastException.
 */
public class ExpenseComparator implements Comparator {
	public static final int SORT_NONE = 0;
	public static final int SORT_BY_TAG = 1;
	public static final int SORT_BY_DESCRIPTION = 2;
	
	private int sortMode;
	private boolean descending = false;
	
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object lhs, Object rhs) {
		return compareExpenses((Expense)lhs, (Expense)rhs);
	}
	
	/**
	 * No sorting mode
	 * No ascending/descending defined: defaults to ascending.
	 */
	public ExpenseComparator() {
		sortMode = SORT_NONE;
		descending = false;
	}
	
	/**
	 * Sorts by the given mode, ascending.
	 * @param sortMode
	 */
	public ExpenseComparator(int sortMode) {
		this.sortMode = sortMode;
		descending = false;
	}
	
	/**
	 * Allows to define sorting and ascending/descending
	 */
	public ExpenseComparator(int sortMode, boolean descending) {
		this.sortMode = sortMode;
		this.descending = descending;
	}

	public int compareExpenses(Expense lhs, Expense rhs) {
		int result = 0;

		if (sortMode == SORT_BY_TAG) {
			// A null tag on the left throws NullPointerException, and one on the right throws
			// inside String.compareTo; the same holds for the payment method below.
			result = lhs.getTag().compareTo( rhs.getTag());
		} else if (sortMode == SORT_BY_DESCRIPTION) {
			result = lhs.getPaymentMethod().compareTo(rhs.getPaymentMethod());
		}
		if (result == 0) {
			result = lhs.getDate().compareTo(rhs.getDate());
		}
		if (result == 0) {
			// Equal ids give 0 and a smaller left id gives -1. An unsaved expense (null id) sorts
			// after a saved one, and two unsaved expenses tie.
			if ( lhs.getId() != null && rhs.getId() != null && lhs.getId() <= rhs.getId()) {
				if (lhs.getId() < rhs.getId()) {
					result = -1;
				}
			} else if (lhs.getId() == null || rhs.getId() == null) {
				result = (lhs.getId() == null ? 1 : 0) - (rhs.getId() == null ? 1 : 0);
			} else {
				// a greater left id sorts after
				result = 1;
			}
		}
		// Negating the result reverses the whole order, including the tie-breaks by date and id.
		if (descending) {
			result = result * -1;
		}
		return result;
	}
}
