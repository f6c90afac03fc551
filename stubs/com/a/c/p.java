/*
 * Stand-in for com.a.c.p of the obfuscated PDF library the app was built with (not to be had):
 * hands every call on to OpenPDF's Font.
 */
package com.a.c;

import com.lowagie.text.Font;

public class p extends Font {

	/** Font families; OpenPDF numbers them as ints. */
	public enum a_2 {
		HELVETICA(Font.HELVETICA), ZAPFDINGBATS(Font.ZAPFDINGBATS);

		final int id;

		a_2(int id) {
			this.id = id;
		}
	}

	public p(a_2 family, float size, int style) {
		super(family.id, size, style);
	}
}
