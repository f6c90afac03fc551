/*
 * Stand-in for com.a.c.h.eh of the obfuscated PDF library the app was built with (not to be had):
 * hands every call on to OpenPDF's PdfPageEventHelper, calling a(writer, document) at the end of each page.
 */
package com.a.c.h;

import com.a.c.k;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

public class eh extends PdfPageEventHelper {
	private fm writer;
	private k document;

	/** OpenPDF hands the page event its own writer and document; keep the wrapped pair. */
	void bind(fm writer, k document) {
		this.writer = writer;
		this.document = document;
	}

	public void a(fm writer, k document) {
	}

	@Override
	public void onEndPage(PdfWriter pdfWriter, Document pdfDocument) {
		a(writer, document);
	}
}
