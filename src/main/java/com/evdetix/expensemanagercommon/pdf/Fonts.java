/*
 * Shared Helvetica fonts in fixed sizes and styles, plus one ZapfDingbats font, used by the report
 * sections and the page header and footer, with the box name the exporter registers.
 */
package com.evdetix.expensemanagercommon.pdf;

import com.lowagie.text.Font;

public class Fonts {
	/**
	 * PdfExporter stores the header and footer rectangle on the writer under this key, and its
	 * page event reads the rectangle back with it, so both sides must use this one constant.
	 */
	protected static final String HEADER_BOX_NAME = "HeaderFooterBox";
	
	protected static final Font titleFont 		= new Font(Font.HELVETICA, 18, Font.BOLDITALIC);
	protected static final Font headingFont 	= new Font(Font.HELVETICA, 18, Font.ITALIC);
	protected static final Font subheadingFont = new Font(Font.HELVETICA, 16, Font.ITALIC);
	protected static final Font footerFont 	= new Font(Font.HELVETICA, 12, Font.ITALIC);
	protected static final Font sectionFont	= new Font(Font.HELVETICA, 16, Font.NORMAL);
	protected static final Font subsectionFont = new Font(Font.HELVETICA, 14, Font.NORMAL);
	protected static final Font bodyFont 		= new Font(Font.HELVETICA, 10, Font.NORMAL);
	protected static final Font tinyFont		= new Font(Font.HELVETICA, 9, Font.NORMAL);
	protected static final Font pageFont 		= new Font(Font.HELVETICA, 9, Font.ITALIC);
	protected static final Font labelFont 		= new Font(Font.HELVETICA, 10, Font.BOLD);
	protected static final Font bulletFont	 	= new Font(Font.ZAPFDINGBATS, 12, Font.BOLD);
	
}
