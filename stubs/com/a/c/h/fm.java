/*
 * Stand-in for com.a.c.h.fm of the obfuscated PDF library the app was built with (not to be had):
 * hands every call on to OpenPDF's PdfWriter.
 */
package com.a.c.h;

import com.a.c.ao;
import com.a.c.k;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;

public class fm {
	private final PdfWriter writer;
	private final k document;

	private fm(PdfWriter writer, k document) {
		this.writer = writer;
		this.document = document;
	}

	public static fm a(k document, OutputStream out) {
		return new fm(PdfWriter.getInstance(document, out), document);
	}

	public void a(String boxName, ao size) {
		writer.setBoxSize(boxName, size);
	}

	public ao i(String boxName) {
		return new ao(writer.getBoxSize(boxName));
	}

	public void a(eh event) {
		event.bind(this, document);
		writer.setPageEvent(event);
	}

	public PdfContentByte F() {
		return writer.getDirectContent();
	}

	public int W() {
		return writer.getPageNumber();
	}
}
