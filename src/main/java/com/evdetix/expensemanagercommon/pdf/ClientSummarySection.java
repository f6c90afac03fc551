/*
 * Builds one iText paragraph that summarizes a project: its name, rate label and total, then a
 * jobs table with one row per job, or a notice when the project has none. buildSummary puts the
 * heading lines together and calls addJobsTable between blank spacer paragraphs. Building the
 * table calls recalculateTotals on every job before its row is written.
 */
package com.evdetix.expensemanagercommon.pdf;

import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Project;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;

public class ClientSummarySection {
	
	private Project project;

	public ClientSummarySection(Project project) {
		this.project = project;
	}
	
	public Paragraph buildSummary() throws DocumentException {
		Paragraph content = new Paragraph();
		
		content.add(new Paragraph("Summary: " + project.getName(), Fonts.sectionFont));
		
		Paragraph subsection = new Paragraph("Current Rate: ", Fonts.bodyFont);
		subsection.add(new Paragraph(project.getRateLabel(), Fonts.bodyFont));
		content.add(subsection);

		subsection = new Paragraph("Total: ", Fonts.bodyFont);
		subsection.add(new Phrase(project.getTotalDisplay(), Fonts.labelFont));
		content.add(subsection);

		content.add(new Paragraph(" "));
		addJobsTable(content);
		content.add(new Paragraph(" "));

		return content;
	}


	private void addJobsTable(Paragraph content) throws DocumentException {
		
		content.add(new Paragraph("Jobs:", Fonts.sectionFont));

		/*
		 * Verify that there are jobs associated with this client.
		 */
		if (project.getItems().isEmpty()) {
			content.add(new Paragraph("There are no jobs associated with this client.", Fonts.bodyFont));
		
		} else {
			// Seven columns: six labelled headers and a narrow blank last column. The relative
			// widths 17+31+13×4+3 add up to 103, and setWidths scales them to fill the full table
			// width.
			PdfPTable table = new PdfPTable(7);
			table.setWidthPercentage(100f);
			int[] widths = new int[] { 17, 31, 13, 13, 13, 13, 3 };
			table.setWidths(widths);

			PdfPCell cell = new PdfPCell(new Phrase("Job", Fonts.labelFont));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Purpose", Fonts.labelFont));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase("Total", Fonts.labelFont));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Time", Fonts.labelFont));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase("Mileage", Fonts.labelFont));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase("Expenses", Fonts.labelFont));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);

			Phrase bulletChar = new Phrase("4", Fonts.bulletFont);
			cell = new PdfPCell(bulletChar);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);
			// The first row is marked as a header, so iText repeats it when the table breaks
			// across pages.
			table.setHeaderRows(1);
			
			// Rows follow the order of the project's items. Each row adds exactly seven cells, the
			// last one blank, so every row lines up with the header.
			for (Job item : project.getItems()) {
				
				/*
				 * Recalculate individual totals before displaying.
				 */
				item.recalculateTotals();
				
				table.addCell(new Phrase(item.getName(), Fonts.bodyFont));
				table.addCell(new Phrase(item.getPurpose(), Fonts.bodyFont));
				table.addCell(new Phrase(item.getFormattedTotalCharges(), Fonts.bodyFont));
				table.addCell(new Phrase(item.getFormattedTimeCharges(), Fonts.bodyFont));
				table.addCell(new Phrase(item.getFormattedMileageCharges(), Fonts.bodyFont));
				table.addCell(new Phrase(item.getFormattedExpenseCharges(), Fonts.bodyFont));
				table.addCell("");
			}
			
			content.add(table);
		}
	}
}
