package com.evdetix.expensemanagercommon.model;

import java.util.Comparator;

/**
 * Orders Mileage by date, then by id; reversed flips the sign of the result.
 */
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
			// When either id is null the result is 1 both ways, so unsaved entries never compare
			// equal and the ordering is not symmetric.
			if (m1.getId() == null || m2.getId() == null) {
				result = 1;
			} else if (m1.getId() > m2.getId()) {
				result = 1;
			} else if (m1.getId() < m2.getId()) {
				result = -1;
			}
		}
		if (reversed) {
			return result * -1;
		} else {
			return result;
		}
	}
}
