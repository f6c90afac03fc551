/*
 * Builds the time section of a job report from the job's time entries. Request flags choose a
 * one-line total or a detailed table, and within the table a four-column date layout or a
 * six-column layout with rate and charge. Rows are grouped under a header each time the label
 * changes. Hours and charges are summed per label, and in the six-column layout those sums become
 * a sorted summary list before the table.
 */
package com.evdetix.expensemanagercommon.pdf;

import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.TimeEntry;
import com.evdetix.expensemanagercommon.model.Transaction;
import com.evdetix.expensemanagercommon.reports.ReportRequest;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TimeReport {
	private Job job;
	/**
	 * detailed comes from isIncludeTime, shortSummary from isGrouped and byDate from
	 * isIncludeVoided; shortSummary only changes the summary heading.
	 */
	private boolean detailed;
	private boolean shortSummary;
	private boolean byDate;
	
	public TimeReport(Job j, ReportRequest req) {
		this.job = j;
		this.detailed = req.isIncludeTime();
		this.shortSummary = req.isGrouped();
		this.byDate = req.isIncludeVoided();
	}
	
	public Paragraph createDocument() throws DocumentException {
		job.recalculateTotals();
		Paragraph content = buildContent();
		content.setLeading(1, 1);
		return content;
	}

	public Paragraph buildContent() throws DocumentException {
		Paragraph content = new Paragraph();
		content.add(new Paragraph("Time:", Fonts.sectionFont));
		if(!detailed) {
			Paragraph subsection = new Paragraph("Total: ", Fonts.bodyFont);
			subsection.add(new Phrase(job.getFormattedTimeCharges(), Fonts.labelFont));
			content.add(subsection);
		} else {
			PdfPTable table;
			if(byDate) {
				//  Date, Hours, Notes, Icon
				table = new PdfPTable(4);
				// Both width sets sum to 100: 30+20+47+3 and 30+8+10+12+37+3.
				table.setWidths(new int[] {30, 20, 47, 3});
			}
			else {
				//                    Start, Hours, Rate, Total, Notes, Icon
				table = new PdfPTable(6);
				table.setWidths(new int[] {30, 8, 10, 12, 37, 3});
			}
			table.setWidthPercentage(100);
			table.setSpacingBefore(5);
			
			// Rate and Total headers exist only in the six-column form, keeping header, rows and
			// totals rows the same width.
			String date = byDate ? "Date" : "Start";
			PdfPCell cell = new PdfPCell(new Phrase(date, Fonts.labelFont));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Hours", Fonts.labelFont));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);

			if(!byDate) {
				cell = new PdfPCell(new Phrase("Rate", Fonts.labelFont));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(Color.LIGHT_GRAY);
				table.addCell(cell);

				cell = new PdfPCell(new Phrase("Total", Fonts.labelFont));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(Color.LIGHT_GRAY);
				table.addCell(cell);
			}

			cell = new PdfPCell(new Phrase("Notes", Fonts.labelFont));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);

			Phrase bulletChar = new Phrase("4", Fonts.bulletFont);
			cell = new PdfPCell(bulletChar);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);

			table.setHeaderRows(1);

			String lastLabel = null;
			HashMap<String, Double> hours = new HashMap<String, Double>();
			HashMap<String, Double> amounts = new HashMap<String, Double>();
			boolean running = false;
			for(TimeEntry e : job.getTimeEntries()) {
				String key = e.getLabel();
				// A label row spanning every column opens whenever the label differs from the
				// previous entry's; entries are not sorted here, so a label that reappears later
				// gets a second header.
				if(!e.getLabel().equals(lastLabel)) {
					cell = new PdfPCell(new Phrase(key));
					if(byDate) cell.setColspan(4); else cell.setColspan(6);
					cell.setBackgroundColor(Color.LIGHT_GRAY);
					table.addCell(cell);
					lastLabel = e.getLabel();
				}

				String time = "";
				// A running entry's date gets a leading asterisk, and the flag adds the
				// explanatory note after the table.
				if(e.isRunning()) {
					// Entry is running
					time = "*";
					running = true;
				}
				// The date layout shows only the date; the other shows date and time.
				String text = byDate ? time + e.formatDate() : time + e.formatDateTime();
				cell = new PdfPCell(new Phrase(text, Fonts.bodyFont));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);

				cell = new PdfPCell(new Phrase(e.formatRoundedHours(), Fonts.bodyFont));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);

				if(!byDate) {
					cell = new PdfPCell(new Phrase(e.getRateLabel(), Fonts.bodyFont));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					table.addCell(cell);

					cell = new PdfPCell(new Phrase(e.getFormattedCharge(), Fonts.bodyFont));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					table.addCell(cell);
				}

				// The description comes first and the tags follow on a new line; blank or null
				// parts are skipped.
				text = "";
				// combine description and note
				if(e.getDescription() != null && e.getDescription().trim().length() > 0)
					text = e.getDescription();
				if(e.getTags() != null && e.getTags().trim().length() > 0) {
					if(text.trim().length() > 0) text += "\n";
					text += e.getTags();
				}

				cell = new PdfPCell(new Phrase(text, Fonts.bodyFont));
				cell.setHorizontalAlignment(Element.ALIGN_LEFT);
				table.addCell(cell);
				table.addCell("");   // icon

				// Rounded hours and charges are summed per label: entries of 1.25 and 0.5 hours
				// under one label total 1.75.
				Double d =hours.get(key);
				if(d == null) {
					hours.put(key, e.getRoundedHours());
				} else
					hours.put(key, d + e.getRoundedHours());

				d = amounts.get(key);
				if(d == null)
					amounts.put(key, e.getCharge());
				else
					amounts.put(key, d + e.getCharge());
			}

			// Totals row: the label under the date column, total time under hours, then two
			// borderless blanks.
			if(byDate) {
				cell = new PdfPCell(new Phrase(""));
				cell.setBorderWidth(0);		
				cell = new PdfPCell(new Phrase("Total:", Fonts.labelFont));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);

				cell = new PdfPCell(new Phrase(job.getTotalTimeText(), Fonts.labelFont));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);

				cell = new PdfPCell(new Phrase(""));
				cell.setBorderWidth(0);
				table.addCell(cell);
				table.addCell(cell);
			}
			else {
				// Totals row: blanks under start and hours, the label under rate, the charge total
				// under total, then blanks for notes and icon.
				PdfPCell pad = new PdfPCell(new Phrase(""));
				pad.setBorderWidth(0);
				table.addCell(pad);
				table.addCell(pad);

				cell = new PdfPCell(new Phrase("Total:", Fonts.labelFont));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);

				cell = new PdfPCell(new Phrase(job.getFormattedTimeCharges(), Fonts.labelFont));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);

				pad = new PdfPCell(new Phrase(""));
				pad.setBorderWidth(0);
				table.addCell(pad);
				table.addCell(pad);


				ArrayList<String> keys = new ArrayList<String>(hours.keySet());
				Collections.sort(keys);
				// The heading uses the client's name unless shortSummary is set.
				String header = shortSummary ? "Summary:" : job.getClient().getName() + " Summary:";
				content.add(new Paragraph(header, Fonts.subsectionFont));
				List list = new List(false, 10);

				list.setListSymbol(new Chunk('\u007f'));
				for(String key : keys) {
					// Both maps hold the same keys because every entry writes to both, so
					// amounts.get never misses here.
					String line = key + " - " + TimeEntry.hoursFormat.format(hours.get(key)) + "hrs (" + Transaction.formatAmount(amounts.get(key).doubleValue()) + ")";
					list.add(new ListItem(new Chunk(line, Fonts.bodyFont)));
				}
				content.add(list);
				content.add(new Paragraph(""));
			}
			// In the six-column layout the table follows the summary and a blank paragraph.
			content.add(table);

			// The note is added only if at least one entry was running.
			if(running) {
				// line for running timer
				Paragraph runningNote = new Paragraph("* Time Entry is running", Fonts.bodyFont);
				content.add(runningNote);
			}

		}		
		return content;
	}
}
