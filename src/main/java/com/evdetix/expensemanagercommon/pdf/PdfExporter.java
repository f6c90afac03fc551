package com.evdetix.expensemanagercommon.pdf;

import com.a.c.al;
import com.a.c.am;
import com.a.c.an;
import com.a.c.ao;
import com.a.c.h.d.c;
import com.a.c.h.eh;
import com.a.c.h.fm;
import com.a.c.h.z;
import com.a.c.h_2;
import com.a.c.k;
import com.a.c.l;
import com.a.c.p;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class PdfExporter {
	private static float margin 			= 50f;
	private static float lineSpacing		= 15f;
	private static float rowHeight			= 25f;
	
	private String title;
	private String subtitle;
	private String[] headerLines;
	private String footer;
	
	private String author;
	
	private k document;
	
	public void export(String fileName, String footer, String author, String header) throws l, FileNotFoundException {
		this.author = author;
		this.footer = footer;
		if(header != null && header.trim().length() > 0) {
			headerLines = header.split("\n");
		}
		
		writePdf(new File(fileName));
	}

	private void writePdf(File out) throws l, FileNotFoundException {
		// The top margin grows with the number of header lines, never below two rows; three header
		// lines give 25 * 3 + 15 = 90.
		int lineCount = headerLines != null && headerLines.length > 2 ? headerLines.length : 2; 
		document = new k(al.a
				 , margin		// left side
				 , margin		// right side
				 , rowHeight * lineCount + lineSpacing		// top
				 , rowHeight * 2);	// bottom
		
		fm writer = fm.a(document, new FileOutputStream(out));
		// The box spans the page between the margins, from just under the top edge down to the
		// body top plus one line spacing per header line, so header text and the footer stamps
		// share it.
		ao headerFooterRectangle = new ao(document.l(), document.o() - lineSpacing, document.m(), document.n() + (lineSpacing * lineCount));
		writer.a(Fonts.HEADER_BOX_NAME, headerFooterRectangle);
		// The event handler is registered before the document is opened, so the first page gets a
		// header and footer too.
		writer.a(new HeaderFooter());
		
		document.a(); // open the document for writing
	}
	
	/**
	 * Valid only after export, since document is created there; calling it earlier throws a
	 * NullPointerException.
	 */
	public void begin() {
		document.b();
	}
	
	public void end() {
		// Metadata is set just before closing, from the titles set by then.
		setMetadata();
		document.c(); // close the document
	}
	
	public void add(am element) throws l {
		document.a(element);
	}
	
	public void setTitles(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}
	
	private void setMetadata() {
		// With no titles set, the title becomes the text "nullnull".
		document.a(title + subtitle); // set Title
		document.b(author + " reporting output."); // set Subject
		document.c(author + ", PDF"); // set Keywords
		document.d("Sample Works Company"); // set Creator
		document.e("Sample Works Company"); // set Author
	}

	/**
	 * Draws the header lines, the titles, the separator lines and the creator and page stamps each
	 * time it is called for a page, reading the shared box by name.
	 */
	private class HeaderFooter extends eh {
		
	  @Override
	  public void a(fm writer,  k document) {
		ao box = writer.i(Fonts.HEADER_BOX_NAME);
		float y = box.as();
		float footerY = box.at();
		float left = box.ap();
		float right = box.aq();
		if(headerLines != null) {
			boolean first = true;
			for(String line: headerLines) {
				line = line + "\n";
				// Only the first header line uses the larger title font; the rest use the footer
				// font.
				p f = first ? Fonts.titleFont : Fonts.footerFont;
				z.a(writer.F(), 0, new an(line, f), left, y, 0);
				y -= lineSpacing;
				first = false;
			}
		}
		an header = new an(title, Fonts.headingFont);
		header.a(new h_2(subtitle, Fonts.titleFont));
		// Titles and footer are aligned at the right edge, while header lines start at the left
		// edge of the same box top.
		z.a(writer.F(), 2, header, right, box.as(), 0);
		if(footer != null && footer.length() > 0)
			z.a(writer.F(), 2, new an(footer, Fonts.footerFont), right, box.as() - lineSpacing, 0);
		
		// separator line below the header
		c dl = new c();
		// The line sits 5 points above the body's top margin, under the header block.
		dl.a(writer.F(), left, right, PdfExporter.this.document.n() + 5);

		// draw the creator stamp
		String creator = "Created by " + author + ".";
		z.a(writer.F(), 0, new an(creator, Fonts.pageFont), left, footerY, 0);

		// draw the page # stamp
		z.a(writer.F(), 2, new an("page " + writer.W(), Fonts.pageFont), right, footerY , 0);
		dl = new c();
		// A second line sits 10 points above the footer stamps.
		dl.a(writer.F(), left, right, footerY + 10);
	  }
	}
}
