/*
 * Builds the payments section of a job report. Three request flags decide the output: a one-line
 * total, a bulleted per-label summary, and a four-column table. The table groups payments under
 * header rows, either by label or by date. While writing rows, the loop sums converted amounts per
 * label into a map that buildSummary sorts and lists.
 */
package com.evdetix.expensemanagercommon.pdf;

import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Payment;
import com.evdetix.expensemanagercommon.model.PaymentComparator;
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
import java.util.Date;
import java.util.HashMap;

public class PaymentReport {
	private Job job;
	private boolean detailed;
	/**
	 * showSummary comes from isSortByDate and groupByName from isIncludeTotals; groupByName picks
	 * both the sort and the value that heads each group.
	 */
	private boolean showSummary;
	private boolean groupByName = false;
	
	public PaymentReport(Job j, ReportRequest req) {
		this.job = j;
		this.detailed = req.isIncludeTime();
		this.showSummary = req.isSortByDate();
		this.groupByName = req.isIncludeTotals();
	}
	
	public Paragraph createDocument() throws DocumentException {
		job.recalculateTotals();
		Paragraph content = buildContent();
		content.setLeading(1, 1);
		return content;
	}

	public Paragraph buildContent() throws DocumentException {
		Paragraph content = new Paragraph();
		content.add(new Paragraph("Payments:", Fonts.sectionFont));
		if(!detailed) {
			Paragraph subsection = new Paragraph("Total: ", Fonts.bodyFont);
			subsection.add(new Phrase(job.getFormattedPaymentCharges(), Fonts.labelFont));
			content.add(subsection);
		}
		// With no payments, nothing follows the heading except the total line when not detailed.
		int rows = job.getPayments().size();
		if(rows > 0) {
			PdfPTable table = new PdfPTable(4);
			table.setWidthPercentage(100);
			table.setSpacingBefore(5);
			if(groupByName)
				table.setWidths(new int[] {20, 25, 67, 3});
			else 
				table.setWidths(new int[] {25, 25, 62, 3});
			addTableHeader(table);
			
			HashMap<String, Double> totals = new HashMap<String, Double>();
			String name = null;
			Date date = null;
			
			// Sorting before the loop lets the label-change check below open one group per run of
			// equal labels.
			if(groupByName) {
				PaymentComparator cp = new PaymentComparator(true, false);
				Collections.sort(job.getPayments(), cp); 
			}

			// one cell is reused for the label and amount columns
			PdfPCell cell = new PdfPCell();
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				
			for(Payment e : job.getPayments()) {
				String key = e.getLabel();
				// grouped by name
				if(groupByName) {
					if(!key.equals(name)) {
						addGroupHeader(table, key);
						name = key;
					}
					cell.setPhrase(new Phrase(e.formatDate(), Fonts.bodyFont));
				} else {  // grouped by date
					// In date mode nothing is sorted here, so a new date header appears each time
					// the date differs from the preceding payment's.
					if(!e.getDate().equals(date)) {
						date = e.getDate();
						addGroupHeader(table, e.formatDate());
					}
					cell.setPhrase(new Phrase(e.getLabel(), Fonts.bodyFont));
				}
				table.addCell(cell);

				cell.setPhrase(new Phrase(e.getDisplayAmount(), Fonts.bodyFont));
				table.addCell(cell);
				
				table.addCell(new Phrase(e.getDescription(), Fonts.bodyFont));
				table.addCell("");   // icon

				// Totals are keyed by label in both modes: two Fuel payments converted to 10.0 and
				// 5.5 sum to 15.5.
				Double sum = totals.get(key);
				if(sum == null)
					totals.put(key, e.getConvertedAmount());
				else 
					totals.put(key, sum.doubleValue() + e.getConvertedAmount());
					
			}
			// The reused centred cell carries the label and payment total, then is emptied and
			// made borderless for the remaining cells.
			cell.setPhrase(new Phrase("Total:", Fonts.labelFont));
			table.addCell(cell);

			cell.setPhrase(new Phrase(job.getFormattedPaymentCharges(), Fonts.labelFont));
			table.addCell(cell);

			cell.setPhrase(new Phrase(""));
			cell.setBorderWidth(0);
			table.addCell(cell);
			table.addCell(cell);
			table.addCell(cell);

			// The summary goes before the table and needs the totals the loop gathered.
			if(showSummary) {
				content.add(buildSummary(content, totals));
			}
			// The table is built whenever there are payments, which fills totals for the summary,
			// but it is only added to the content when detailed is set.
			if(detailed) {
				content.add(new Paragraph(""));
				content.add(table);
			}
		}
		return content;
	}
	
	private void addGroupHeader(PdfPTable table, String key) {
		PdfPCell cell;
		if(key != null) {
			cell = new PdfPCell(new Phrase(key));
			cell.setColspan(5);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);
		}

	}
	/**
	 * The first column is headed Date when grouped by name and Trans otherwise, matching what each
	 * row writes there.
	 */
	private void addTableHeader(PdfPTable table) {
		PdfPCell cell;
		String firstH = groupByName ? "Date" : "Trans";
		cell = new PdfPCell(new Phrase(firstH, Fonts.labelFont));
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(Color.LIGHT_GRAY);
		table.addCell(cell);

		cell = new PdfPCell(new Phrase("Amount", Fonts.labelFont));
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(Color.LIGHT_GRAY);
		table.addCell(cell);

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
	}
	
	/**
	 * Labels are sorted alphabetically, so list order does not depend on HashMap iteration; each
	 * line is the label and its total formatted by Transaction.formatAmount.
	 */
	private List buildSummary(Paragraph content, HashMap<String, Double> totals) {
		ArrayList<String> keys = new ArrayList<String>(totals.keySet());
		Collections.sort(keys);
		List list = new List(false, 10);
		list.setListSymbol(new Chunk('\u007f'));
		for(String key : keys) {
			String line = key + " - " + Transaction.formatAmount(totals.get(key).doubleValue());
			list.add(new ListItem(new Chunk(line, Fonts.bodyFont)));
		}
		return list;
	}
}
