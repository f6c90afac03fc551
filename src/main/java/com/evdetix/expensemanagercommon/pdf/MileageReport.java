/*
 * Builds the mileage section of a job report as one Paragraph. The constructor keeps the job and
 * one request flag. createDocument refreshes the job's totals, then buildContent writes either a
 * single total line or a seven-column table. That table has one row per mileage entry and a
 * closing totals row.
 */
package com.evdetix.expensemanagercommon.pdf;

import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Mileage;
import com.evdetix.expensemanagercommon.reports.ReportRequest;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;

public class MileageReport {
	private Job job;
	/**
	 * When false only the total line is written; the value comes from the request's isIncludeTime
	 * flag.
	 */
	private boolean detailed;
	
	public MileageReport(Job j, ReportRequest req) {
		this.job = j;
		this.detailed = req.isIncludeTime();
	}
	/**
	 * recalculateTotals runs first so the total line and totals row read current figures; calling
	 * buildContent directly uses whatever totals the job last held.
	 */
	public Paragraph createDocument() throws DocumentException {
		job.recalculateTotals();
		Paragraph content = buildContent();
		// Leading is 1 point fixed plus 1 times the font size, set on the outer paragraph.
		content.setLeading(1, 1);
		return content;
	}

	public Paragraph buildContent() throws DocumentException {
		Paragraph content = new Paragraph();
		content.add(new Paragraph("Mileage:", Fonts.sectionFont));
		if(!detailed) {
			Paragraph subsection = new Paragraph("Total: ", Fonts.bodyFont);
			subsection.add(new Phrase(job.getFormattedMileageCharges(), Fonts.labelFont));
			content.add(subsection);
		}
		else {
			// Columns are date, start, end, mileage, total, notes and icon; the relative widths
			// sum to 100, so notes takes 30% of the page width and the icon column 3%.
			PdfPTable table = new PdfPTable(7);
			table.setWidthPercentage(100);
			table.setSpacingBefore(5);
			table.setWidths(new int[] {23, 12, 12, 10, 10, 30, 3});

			PdfPCell cell = new PdfPCell(new Phrase("Date", Fonts.labelFont));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Start", Fonts.labelFont));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("End", Fonts.labelFont));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Mileage", Fonts.labelFont));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Total", Fonts.labelFont));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);


			cell = new PdfPCell(new Phrase("Notes", Fonts.labelFont));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);

			// The icon column's header cell holds a ZapfDingbats glyph instead of text.
			Phrase bulletChar = new Phrase("4", Fonts.bulletFont);
			cell = new PdfPCell(bulletChar);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);

			// Marks the first row as the header so it repeats when the table breaks across pages.
			table.setHeaderRows(1);

			for(Mileage m : job.getMileageEntries()) {
				// A missing start or end reading prints as a dash; toll and parking carry the
				// formatted start and end readings.
				String toll = "-";
				Double d = m.getStartMileage();
				if(d != null) toll = m.distanceFormat.format(d);
				String parking = "-";
				d = m.getEndMileage();
				if(d != null) parking = m.distanceFormat.format(d);
				cell = new PdfPCell(new Phrase(m.getDateText(), Fonts.bodyFont));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);

				cell = new PdfPCell(new Phrase(toll, Fonts.bodyFont));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);

				cell = new PdfPCell(new Phrase(parking, Fonts.bodyFont));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);

				cell = new PdfPCell(new Phrase(m.distanceFormat.format(m.getDistance()) + " " + m.getUnit(), Fonts.bodyFont));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);

				cell = new PdfPCell(new Phrase(m.getCostLabel(), Fonts.bodyFont));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);

				// Tags come first and the note follows on a new line; null or blank values are
				// skipped, so an entry with neither gets an empty cell.
				String txt = "";
				// combine description and note
				if(m.getTags() != null && m.getTags().trim().length() > 0)
					txt = m.getTags();
				if(m.getNote() != null && m.getNote().trim().length() > 0) {
					if(txt.trim().length() > 0) txt += "\n";
					txt += m.getNote();
				}
				table.addCell(new Phrase(txt, Fonts.bodyFont));
				table.addCell("");   // icon
			}

			// Totals row: two borderless blanks under date and start, then the label, distance and
			// charge total, then two more blanks, seven cells in all.
			cell = new PdfPCell(new Phrase(""));
			cell.setBorderWidth(0);
			table.addCell(cell);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Total:", Fonts.labelFont));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			// The total distance uses the same static format and unit as the entry rows.
			cell = new PdfPCell(new Phrase(Mileage.distanceFormat.format(job.getTotalMileage()) + " " + Mileage.getUnit(), Fonts.labelFont));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(job.getFormattedMileageCharges(), Fonts.labelFont));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(""));
			cell.setBorderWidth(0);
			table.addCell(cell);
			table.addCell(cell);

			content.add(table);
		}
		return content;
	}

}
