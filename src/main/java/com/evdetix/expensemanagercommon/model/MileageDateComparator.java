/*
 * Sorts Mileage entries by date and breaks ties by id, so entries on the same day keep a stable
 * order; the reversed flag flips the final result, which puts the newest first.
 */
package com.evdetix.expensemanagercommon.model;

import java.util.Comparator;

public class MileageDateComparator implements Comparator {
	private boolean reversed = false;

	public int compare(Object m1, Object m2) {
		return compareByDate((Mileage) m1, (Mileage) m2);
	}

	public MileageDateComparator() {
		this.reversed = false;
	}

	public MileageDateComparator(boolean reversed) {
		this.reversed = reversed;

	}

	public int compareByDate(Mileage m1, Mileage m2) {
		int result = m1.getDate().compareTo(m2.getDate());
		if (result == 0) {
			// An unsaved entry (null id) sorts after a saved one, and two unsaved entries tie.
			if (m1.getId() == null || m2.getId() == null) {
				result = (m1.getId() == null ? 1 : 0) - (m2.getId() == null ? 1 : 0);
			} else if (m1.getId() > m2.getId()) {
				result = 1;
			} else if (m1.getId() < m2.getId()) {
				result = -1;
			}
		}
		// Negation also flips the id tiebreak, so when reversed an unsaved entry sorts before
		// saved ones.
		if (reversed) {
			return result * -1;
		} else {
			return result;
		}
	}
}
