/*
 * Orders jobs by one primary key, then an optional secondary date key, then name, then id. The
 * caller picks the keys by passing field names, and these are matched with equals against the
 * category, status, date, start-date and end-date names given to the constructor, so those five
 * must be non-null. compare casts both arguments to Job, and compareDates supplies the null-date
 * ordering used by every date key.
 */
package com.evdetix.expensemanagercommon.model;

import java.util.Comparator;
import java.util.Date;

public class JobComparator implements Comparator {
	private String sortField;
	private boolean primaryAscending;
	private String secondarySortField;
	private boolean secondaryAscending;
	private String categorySortField;
	private String statusSortField;
	private String dateSortField;
	private String startDateSortField;
	private String endDateSortField;
	
	@Override
	public int compare(Object o1, Object o2) {
		return compareJobs((Job) o1, (Job) o2);
	}
	
	public JobComparator(String sort, boolean primaryAscending, String secondarySortField, boolean secondaryAscending, 
			String categoryField, String statusField, String dateField, String startDateField, String endDateField) {
		this.sortField = sort;
		this.primaryAscending = primaryAscending;
		this.secondarySortField = secondarySortField;
		this.secondaryAscending = secondaryAscending;
		this.categorySortField = categoryField;
		this.statusSortField = statusField;
		this.dateSortField = dateField;
		this.startDateSortField = startDateField;
		this.endDateSortField = endDateField;
	}
	
	/**
	 * A primary name that matches none of the three known fields leaves the comparison at 0 and
	 * falls through to the secondary key. Category compares client names and treats a missing
	 * client as a tie. Status follows enum declaration order: ACTIVE, BILLED, OVERDUE, PAID. Names
	 * must be non-null for the name tie-break.
	 */
	public int compareJobs(Job s1, Job s2) {
		if (s1 == null || s2 == null) {
			return 1;
		}
		// if sorting by category first
		int comparison = 0;
		if (this.categorySortField.equals(this.sortField)) {
			if (s1.getClient() != null && s2.getClient() != null) {
				comparison = s1.getClient().getName().compareTo(s2.getClient().getName());
			}
			else {
				comparison = 0;
			}
		}
		else if (this.dateSortField.equals(this.sortField)) {		
			comparison = compareDates(s1.getDate(), s2.getDate(), this.primaryAscending); 
		}
		else if (this.statusSortField.equals(this.sortField)) {
			if (s1.getStatus() != null && s2.getStatus() != null) {
				comparison = s1.getStatus().compareTo(s2.getStatus());
			}
			else {
				comparison = 0;
			}
		}
		
		// invert the primary order when not ascending
		if (!this.primaryAscending) {
			comparison = comparison* -1;
		}
		if (comparison == 0) { // check secondary field
			if (this.dateSortField.equals(this.secondarySortField)) {
				comparison = compareDates(s1.getDate(), s2.getDate(), this.secondaryAscending);
			}
			else if (this.startDateSortField.equals(this.secondarySortField)) {
				comparison = compareDates(s1.getStartDate(), s2.getStartDate(), this.secondaryAscending);
			}
			else if (this.endDateSortField.equals(this.secondarySortField)) {
				comparison = compareDates(s1.getEndDate(), s2.getEndDate(), this.secondaryAscending);
			}
			// This negation pairs with compareDates' own use of the flag: when descending, a null
			// first date gets -1 there and is flipped to 1 here, so jobs without that date sort
			// last in both directions.
			if (!this.secondaryAscending) {
				comparison = comparison* -1;
			}
		}
		if (comparison == 0) { // if still equal, compare by name
			comparison = s1.getName().compareTo(s2.getName());
		}
		if (comparison == 0) { // if still equal, compare by ID
			// An unsaved job (null id) sorts after a saved one, and two unsaved jobs tie. Equal ids
			// leave the result at 0.
			if (s1.getId() == null || s2.getId() == null) {
				comparison = (s1.getId() == null ? 1 : 0) - (s2.getId() == null ? 1 : 0);
			}
			else if (s1.getId() > s2.getId()) {
				comparison = 1;
			}
			else if (s1.getId() < s2.getId()) {
				comparison = -1;
			}
		}
		return comparison;		
	}
	
	/**
	 * Non-null dates compare chronologically and are left for the caller to negate. A null date
	 * sorts after a non-null one when ascending and before it otherwise, which the caller's
	 * negation turns back into last.
	 */
	private int compareDates(Date d1, Date d2, boolean ascending) {
		int comparison;
		if (d1 == null) {
			if (d2 == null) {
				comparison = 0;
			}
			else {
				comparison = ascending ? 1 : -1;
			}
		}
		else {
			if (d2 == null) {
				comparison = ascending ? -1 : 1;
			}
			else {
				comparison = d1.compareTo(d2);
			}
		}
		return comparison;					
	}
}
