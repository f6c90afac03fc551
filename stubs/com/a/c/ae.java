/*
 * Stand-in for com.a.c.ae of the obfuscated PDF library the app was built with (not to be had):
 * hands every call on to OpenPDF's List.
 */
package com.a.c;

import com.lowagie.text.List;

public class ae extends List {

	public ae(boolean numbered, float symbolIndent) {
		super(numbered, symbolIndent);
	}

	public void a(h_2 symbol) {
		setListSymbol(symbol);
	}

	public boolean a(ag item) {
		return add(item);
	}
}
