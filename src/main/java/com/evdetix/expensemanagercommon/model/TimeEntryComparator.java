package com.evdetix.expensemanagercommon.model;

import java.util.Comparator;

public class TimeEntryComparator implements Comparator<TimeEntry> {

	public static final int SORT_NONE = 0;
	public static final int SORT_BY_LABEL = 1;
	private int sortField = SORT_BY_LABEL;
	private boolean reverse = false;

	public TimeEntryComparator(){
		this.sortField = SORT_BY_LABEL;
		this.reverse = false;
	}

	public TimeEntryComparator(int sort, boolean reverse){

		this.sortField = sort;
		this.reverse = reverse;
	}

	@Override
	public int compare(TimeEntry lhs, TimeEntry rhs) {

		return compareEntries(lhs, rhs);
	}

	public int compareEntries(TimeEntry lhs, TimeEntry rhs){

		int ret = 0;
		if (this.sortField == SORT_BY_LABEL){

			// Labels must be non-null when sorting by label.
			ret = lhs.getLabel().compareTo(rhs.getLabel());
		}


		//When the fields are equal, fall back in order of date and then id.
		if (ret == 0){

			ret = lhs.getDate().compareTo(rhs.getDate());

			if (ret == 0){

				// Ties on label and date are settled by id; an unsaved entry (null id) sorts after a
				// saved one, and two unsaved entries tie.
				if (lhs.getId() != null && rhs.getId() != null){

					if (lhs.getId() > rhs.getId())
						ret = 1;
					else if (lhs.getId() < rhs.getId())
						ret = -1;
				}
				else
					ret = (lhs.getId() == null ? 1 : 0) - (rhs.getId() == null ? 1 : 0);
			}
		}

		// Reversing flips the whole result, tie-breakers included.
		ret =  this.reverse ? ret * -1 : ret;
		return ret;
	}
}
