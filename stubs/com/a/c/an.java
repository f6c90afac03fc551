/*
 * Stand-in for com.a.c.an of the obfuscated PDF library the app was built with (not to be had):
 * hands every call on to OpenPDF's Phrase.
 */
package com.a.c;

import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;

public class an extends Phrase {

	public an(String text) {
		super(text);
	}

	public an(String text, Font font) {
		super(text, font);
	}

	public boolean a(Element element) {
		return add(element);
	}
}
