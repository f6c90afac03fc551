/*
 * Stand-in for com.a.c.am of the obfuscated PDF library the app was built with (not to be had):
 * hands every call on to OpenPDF's Paragraph.
 */
package com.a.c;

import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;

public class am extends Paragraph {

	public am() {
	}

	public am(String text) {
		super(text);
	}

	public am(String text, Font font) {
		super(text, font);
	}

	public boolean a(Element element) {
		return add(element);
	}

	public void a(float fixedLeading, float multipliedLeading) {
		setLeading(fixedLeading, multipliedLeading);
	}
}
