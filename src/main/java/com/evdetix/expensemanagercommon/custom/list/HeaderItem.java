/*
 * Non-selectable section heading for the custom list; it only carries its text and always reports
 * itself as a header.
 */
package com.evdetix.expensemanagercommon.custom.list;

import java.io.Serializable;

public class HeaderItem implements ListItem, Serializable {

	private static final long serialVersionUID = 1L;
	private final String text;

	public HeaderItem(String text){
		this.text = text;
	}

	public String getText(){
		return this.text;
	}

	public boolean isHeader(){
		return true;
	}
}
