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
	private boolean detailed;
	
	public MileageReport(Job j, ReportRequest req) {
		this.job = j;
		this.detailed = req.isIncludeTime();
	}
	public Paragraph createDocument() throws DocumentException {
		// Totals are recalculated first, so the summary line and the table total match the
		// entries.
		job.recalculateTotals();
		Paragraph a = buildContent();
		a.setLeading(1, 1);
		return a;
	}

	public Paragraph buildContent() throws DocumentException {
		Paragraph a = new Paragraph();
		a.add(new Paragraph("Mileage:", Fonts.sectionFont));
		if(!detailed) {
			Paragraph c = new Paragraph("Total: ", Fonts.bodyFont);
			c.add(new Phrase(job.getFormattedMileageCharges(), Fonts.labelFont));
			a.add(c);
		}
		else {
			// Seven columns: date, toll, parking, mileage, cost, notes and an icon. Headers and
			// rows must add cells in this order, or the columns shift.
			PdfPTable table = new PdfPTable(7);
			table.setWidthPercentage(100);
			table.setSpacingBefore(5);
			// Relative widths for the seven columns; they add up to 100.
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

			Phrase t4 = new Phrase("4", Fonts.bulletFont);
			cell = new PdfPCell(t4);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);

			// One header row repeats on each page.
			table.setHeaderRows(1);

			PdfPCell c;
			for(Mileage m : job.getMileageEntries()) {
				String toll = "-";
				Double d = m.getTollCost();
				// Tolls and parking are shown as "-" when missing, and formatted with the distance
				// format when present.
				if(d != null) toll = m.distanceFormat.format(d);
				String parking = "-";
				d = m.getParkingCost();
				if(d != null) parking = m.distanceFormat.format(d);
				c = new PdfPCell(new Phrase(m.getDateText(), Fonts.bodyFont));
				c.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(c);

				c = new PdfPCell(new Phrase(toll, Fonts.bodyFont));
				c.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(c);

				c = new PdfPCell(new Phrase(parking, Fonts.bodyFont));
				c.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(c);

				c = new PdfPCell(new Phrase(m.distanceFormat.format(m.getDistance()) + " " + m.getUnit(), Fonts.bodyFont));
				c.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(c);

				c = new PdfPCell(new Phrase(m.getCostLabel(), Fonts.bodyFont));
				c.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(c);

				String txt = "";
				// combine description and note
				if(m.getDescription() != null && m.getDescription().trim().length() > 0)
					txt = m.getDescription();
				if(m.getNote() != null && m.getNote().trim().length() > 0) {
					// A newline is inserted only when both a description and a note are present.
					if(txt.trim().length() > 0) txt += "\n";
					txt += m.getNote();
				}
				table.addCell(new Phrase(txt, Fonts.bodyFont));
				table.addCell("");   // icon
			}

			// One blank cell with no border is added twice, so the totals row lines up under the
			// mileage and total columns.
			c = new PdfPCell(new Phrase(""));
			c.setBorderWidth(0);
			table.addCell(c);
			table.addCell(c);

			c = new PdfPCell(new Phrase("Total:", Fonts.labelFont));
			c.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(c);

			c = new PdfPCell(new Phrase(Mileage.distanceFormat.format(job.getTotalMileage()) + " " + Mileage.getUnit(), Fonts.labelFont));
			c.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(c);

			c = new PdfPCell(new Phrase(job.getFormattedMileageCharges(), Fonts.labelFont));
			c.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(c);

			// Two trailing blank cells fill out the seven-column totals row.
			c = new PdfPCell(new Phrase(""));
			c.setBorderWidth(0);
			table.addCell(c);
			table.addCell(c);

			a.add(table);
		}
		return a;
	}

}
