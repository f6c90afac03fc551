/*
 * Stand-in for com.a.c.h.d.c of the obfuscated PDF library the app was built with (not to be had):
 * hands every call on to OpenPDF's LineSeparator (pdf.draw).
 */
package com.a.c.h.d;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.draw.LineSeparator;

public class c extends LineSeparator {

	public void a(PdfContentByte canvas, float leftX, float rightX, float y) {
		drawLine(canvas, leftX, rightX, y);
	}
}
