/*
 * Stand-in for com.a.c.h.ds of the obfuscated PDF library the app was built with (not to be had):
 * hands every call on to OpenPDF's PdfPCell.
 */
package com.a.c.h;

import com.a.c.v;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;

import java.awt.Color;

public class ds extends PdfPCell {

	public ds() {
	}

	public ds(Phrase phrase) {
		super(phrase);
	}

	public ds(v image, boolean fit) {
		super(image.image(), fit);
	}

	public void a(int alignment) {
		setHorizontalAlignment(alignment);
	}

	public void a(Color color) {
		setBackgroundColor(color);
	}

	public void a(Phrase phrase) {
		setPhrase(phrase);
	}

	public void c(int colspan) {
		setColspan(colspan);
	}

	public void e(float padding) {
		setPadding(padding);
	}

	public void x(float width) {
		setBorderWidth(width);
	}
}
