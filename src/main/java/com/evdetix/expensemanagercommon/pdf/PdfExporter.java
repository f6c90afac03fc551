/*
 * Writes letter-size pages to a file and stamps every page with a header and footer. export stores
 * the author, footer and header lines and opens the document, so it must run before begin, add or
 * end. end writes metadata and closes the file. The page event reads title, subtitle, headerLines,
 * footer and author as each page ends, so setTitles must be called before then.
 */
package com.evdetix.expensemanagercommon.pdf;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;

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
	
	private Document document;
	
	/**
	 * The header is split on newlines; a null or blank header leaves headerLines unset, so only
	 * the title block, footer and stamps are drawn.
	 */
	public void export(String fileName, String footer, String author, String header) throws DocumentException, FileNotFoundException {
		this.author = author;
		this.footer = footer;
		if(header != null && header.trim().length() > 0) {
			headerLines = header.split("\n");
		}
		
		writePdf(new File(fileName));
	}

	private void writePdf(File out) throws DocumentException, FileNotFoundException {
		// At least two header rows are reserved: a five-line header gives a top margin of 25 * 5 +
		// 15 = 140 points, while one or two lines give 65.
		int lineCount = headerLines != null && headerLines.length > 2 ? headerLines.length : 2; 
		document = new Document(PageSize.LETTER
				 , margin		// left side
				 , margin		// right side
				 , rowHeight * lineCount + lineSpacing		// top
				 , rowHeight * 2);	// bottom
		
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(out));
		// The box extends the text area by lineSpacing below and by lineSpacing per header line
		// above.
		Rectangle headerFooterRectangle = new Rectangle(document.left(), document.bottom() - lineSpacing, document.right(), document.top() + (lineSpacing * lineCount));
		writer.setBoxSize(Fonts.HEADER_BOX_NAME, headerFooterRectangle);
		writer.setPageEvent(new HeaderFooter());
		
		document.open(); // open the document for writing
	}
	
	public void begin() {
		document.newPage();
	}
	
	public void end() {
		// Metadata is set just before closing, from the titles set by then.
		setMetadata();
		document.close(); // close the document
	}
	
	public void add(Paragraph element) throws DocumentException {
		document.add(element);
	}
	
	public void setTitles(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}
	
	private void setMetadata() {
		// Title and subtitle are joined with no separator.
		document.addTitle(title + subtitle); // set Title
		document.addSubject(author + " reporting output."); // set Subject
		document.addKeywords(author + ", PDF"); // set Keywords
		document.addCreator("Sample Works Company"); // set Creator
		document.addAuthor("Sample Works Company"); // set Author
	}

	private class HeaderFooter extends PdfPageEventHelper {
		
	  @Override
	  public void onEndPage(PdfWriter writer,  Document document) {
		// Header lines run left-aligned down from the box top, 15 points apart, the first in the
		// title font and the rest in the footer font.
		Rectangle box = writer.getBoxSize(Fonts.HEADER_BOX_NAME);
		float y = box.getTop();
		float footerY = box.getBottom();
		float left = box.getLeft();
		float right = box.getRight();
		if(headerLines != null) {
			boolean first = true;
			for(String line: headerLines) {
				line = line + "\n";
				Font f = first ? Fonts.titleFont : Fonts.footerFont;
				ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase(line, f), left, y, 0);
				y -= lineSpacing;
				first = false;
			}
		}
		// Title and subtitle are right-aligned on the box top, with the footer text one line below
		// them.
		Phrase header = new Phrase(title, Fonts.headingFont);
		header.add(new Chunk(subtitle, Fonts.titleFont));
		ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, header, right, box.getTop(), 0);
		if(footer != null && footer.length() > 0)
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, new Phrase(footer, Fonts.footerFont), right, box.getTop() - lineSpacing, 0);
		
		// separator line below the header
		LineSeparator dl = new LineSeparator();
		// The upper rule sits 5 points above the outer document's top margin.
		dl.drawLine(writer.getDirectContent(), left, right, PdfExporter.this.document.top() + 5);

		// draw the creator stamp
		String creator = "Created by " + author + ".";
		// The creator and page-number stamps share the box bottom, and the lower rule is drawn 10
		// points above it.
		ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase(creator, Fonts.pageFont), left, footerY, 0);

		// draw the page # stamp
		ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, new Phrase("page " + writer.getPageNumber(), Fonts.pageFont), right, footerY , 0);
		dl = new LineSeparator();
		dl.drawLine(writer.getDirectContent(), left, right, footerY + 10);
	  }
	}
}
