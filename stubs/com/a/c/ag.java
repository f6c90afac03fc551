/*
 * Stand-in for com.a.c.ag of the obfuscated PDF library the app was built with (not to be had):
 * hands every call on to OpenPDF's ListItem.
 */
package com.a.c;

import com.lowagie.text.ListItem;

public class ag extends ListItem {

	public ag(h_2 chunk) {
		super(chunk);
	}
}
