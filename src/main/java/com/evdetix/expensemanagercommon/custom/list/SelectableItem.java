/*
 * Pickable row for the custom list holding a title and subtitle. The title is what the list screen
 * returns as its result.
 */
package com.evdetix.expensemanagercommon.custom.list;

import java.io.Serializable;

public class SelectableItem implements ListItem, Serializable {
	
	private static final long serialVersionUID = 1L;
	public final String title;
	public final String subtitle;
	
	public SelectableItem(String title, String subtitle){
		this.title = title;
		this.subtitle = subtitle;
	}

	@Override
	public boolean isHeader() {
		return false;
	}

}
