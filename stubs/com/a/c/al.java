/*
 * Stand-in for com.a.c.al of the obfuscated PDF library the app was built with (not to be had):
 * hands every call on to OpenPDF's PageSize.
 */
package com.a.c;

import com.lowagie.text.PageSize;

public class al {
	public static final ao a = new ao(PageSize.LETTER);
}
