/*
 * Stand-in for com.a.c.h.z of the obfuscated PDF library the app was built with (not to be had):
 * hands every call on to OpenPDF's ColumnText.
 */
package com.a.c.h;

import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;

public class z {
	public static void a(PdfContentByte canvas, int alignment, Phrase phrase, float x, float y, float rotation) {
		ColumnText.showTextAligned(canvas, alignment, phrase, x, y, rotation);
	}
}
