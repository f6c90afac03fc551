/*
 * Row type for the custom list; isHeader separates headings from pickable rows.
 */
package com.evdetix.expensemanagercommon.custom.list;

public interface ListItem {

	public boolean isHeader();
}
