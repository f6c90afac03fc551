package com.evdetix.expensemanagercommon.pdf;

import com.a.c.p;

public class Fonts {
	/**
	 * Name under which the exporter registers the header and footer box and the page handler looks
	 * it up; both sides must use the same string.
	 */
	protected static final String HEADER_BOX_NAME = "HeaderFooterBox";
	
	protected static final p titleFont 		= new p(p.a_2.HELVETICA, 18, 3);
	protected static final p headingFont 	= new p(p.a_2.HELVETICA, 18, 2);
	protected static final p subheadingFont = new p(p.a_2.HELVETICA, 16, 2);
	protected static final p footerFont 	= new p(p.a_2.HELVETICA, 12, 2);
	protected static final p sectionFont	= new p(p.a_2.HELVETICA, 16, 0);
	protected static final p subsectionFont = new p(p.a_2.HELVETICA, 14, 0);
	protected static final p bodyFont 		= new p(p.a_2.HELVETICA, 10, 0);
	protected static final p tinyFont		= new p(p.a_2.HELVETICA, 9, 0);
	protected static final p pageFont 		= new p(p.a_2.HELVETICA, 9, 2);
	protected static final p labelFont 		= new p(p.a_2.HELVETICA, 10, 1);
	/**
	 * Draws the icon glyph in the header column of each report table.
	 */
	protected static final p bulletFont	 	= new p(p.a_2.ZAPFDINGBATS, 12, 1);
	
}
