/*
 * Stand-in for com.a.c.h_2 of the obfuscated PDF library the app was built with (not to be had):
 * hands every call on to OpenPDF's Chunk.
 */
package com.a.c;

import com.lowagie.text.Chunk;
import com.lowagie.text.Font;

public class h_2 extends Chunk {

	public h_2(String text, Font font) {
		super(text, font);
	}

	public h_2(char c) {
		super(c);
	}
}
