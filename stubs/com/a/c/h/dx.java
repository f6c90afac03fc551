/*
 * Stand-in for com.a.c.h.dx of the obfuscated PDF library the app was built with (not to be had):
 * hands every call on to OpenPDF's PdfPTable.
 */
package com.a.c.h;

import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

public class dx extends PdfPTable {

	public dx(int columns) {
		super(columns);
	}

	public void a(int[] widths) {
		setWidths(widths);
	}

	public void a(PdfPCell cell) {
		addCell(cell);
	}

	public void a(Phrase phrase) {
		addCell(phrase);
	}

	public void a(String text) {
		addCell(text);
	}

	public void b(float percentage) {
		setWidthPercentage(percentage);
	}

	public void e(int rows) {
		setHeaderRows(rows);
	}

	public void j(float spacing) {
		setSpacingBefore(spacing);
	}

	public void U() {
		completeRow();
	}
}
