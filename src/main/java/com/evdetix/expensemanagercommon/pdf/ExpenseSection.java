/*
 * Turns one job's expenses into iText content: a five-column table with group header rows,
 * optional payment-method and tag summaries, and a receipts section. The receipts section embeds
 * image attachments and copies other attachments to the output folder. All options are read once
 * in the constructor from the ReportRequest. buildExpenseTable uses them to choose the sort order,
 * the group key, the column contents and which parts are attached. buildScaled recalculates the
 * job's totals before building the table, which buildExpenseTable does not do itself.
 */
package com.evdetix.expensemanagercommon.pdf;

import com.evdetix.expensemanagercommon.files.FileUtils;
import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.ExpenseComparator;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.reports.ReportRequest;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * Builds the expense and receipt sections of a job report.
 */
public class ExpenseSection {

	private Job expenseData;
	/**
	 * sourceDir is the folder receipt attachments are read from and comes from the request title;
	 * outputDir is where non-image attachments are copied.
	 */
	private String sourceDir;
	private String outputDir;
	private boolean includeReceipts;
	/**
	 * compactMode hides the Total line above the table and is also the condition under which the
	 * table is added to the content.
	 */
	private boolean compactMode;
	private boolean includeSummaries;
	private boolean groupByTag = false;
	private boolean groupByMethod = false;
	private boolean expandedColumns = false;
	/**
	 * Sets the column count of the receipt table; the constructor replaces this default of 2 with
	 * the request's getPageSize value.
	 */
	private int imagesPerRow = 2;

	/**
	 * Request getters and fields are linked here, and their names differ (for example,
	 * includeReceipts comes from isIncludeMileage), so to change which request option drives a
	 * behaviour, change this constructor.
	 */
	public ExpenseSection(Job expenses, ReportRequest reportRequest) {
		expenseData = expenses;
		sourceDir = reportRequest.getTitle();
		outputDir = reportRequest.getOutputDir();
		includeReceipts = reportRequest.isIncludeMileage();
		imagesPerRow = reportRequest.getPageSize(); // Max. number of receipt images to display per row within the PDF
		compactMode = reportRequest.isIncludeTime();
		includeSummaries = reportRequest.isSortByDate();
		groupByTag = reportRequest.isIncludeRates();
		groupByMethod = reportRequest.isIncludeTax();
		expandedColumns = reportRequest.isIncludeTotals();
	}
	
	public Paragraph buildScaled() throws DocumentException {
		expenseData.recalculateTotals();
		Paragraph content = buildExpenseTable();
		// Fixed leading 0 with a multiplier of 1, so each line is as tall as its font size.
		content.setLeading(1f, 1f);
		return content;
	}

	/**
	 * Builds a section that displays expense data in a tabular format.
	 * @return - A constructed PDF section containing the expense table.
	 * @throws DocumentException
	 */
	public Paragraph buildExpenseTable() throws DocumentException {
		Paragraph content = new Paragraph();

		/*
		 * Build the expense table.
		 */
		content.add(new Paragraph("Expenses:", Fonts.sectionFont));

		if (! compactMode) {
			Paragraph subsection = new Paragraph("Total: ", Fonts.bodyFont);
			subsection.add(new Phrase(expenseData.getFormattedExpenseCharges(), Fonts.labelFont));
			content.add(subsection);
		}

		if (! expenseData.getExpenses().isEmpty()) {

			/*
			 * Build a table.
			 */
			PdfPTable table = new PdfPTable(5);
			table.setWidthPercentage(100f);
			table.setSpacingBefore(5f);

			int[] widths = null;
			// Both width sets add up to 115; expanded columns take width from the first and notes
			// columns and give it to the fourth column, 14 instead of 9.
			if (expandedColumns) {
				widths = new int[] { 23, 25, 50, 14, 3 };
			} else {
				widths = new int[] { 25, 25, 53, 9, 3 };
			}
			table.setWidths(widths);

			addColumnHeaders(table);

			/*
			 * Track expense totals by payment method and tag.
			 */
			HashMap<String, Double> descriptionGroups = new HashMap<>();
			HashMap<String, Double> tagGroups = new HashMap<>();

			/*
			 * Sort expenses according to the selected grouping.
			 */
			if (groupByMethod) {
				Collections.sort(expenseData.getExpenses(), new ExpenseComparator(1));
			} else if (expandedColumns) {
				Collections.sort(expenseData.getExpenses(), new ExpenseComparator(2));
			}

			// One centered cell is reused for the first two columns; its phrase is reset before
			// each addCell.
			PdfPCell cell = new PdfPCell();
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);

			Date latestDate = null;
			String latestMethod = null;
			String latestTag = null;
			for (Expense expense : expenseData.getExpenses()) {
				String tag = expense.getTag();
				String paymentMethod = expense.getPaymentMethod();

				// A header row is added whenever the group key differs from the previous
				// expense's: the date in tag mode, the tag in method mode, otherwise the payment
				// method. Payment methods Cash, Cash, Card give headers before the first and third
				// rows only, so grouping relies on the sort placing equal keys side by side.
				if (groupByTag) {
					if (! expense.getDate().equals(latestDate)) {
						latestDate = expense.getDate();
						addGroupHeader(table, expense.formatDate());
					}

				} else if (groupByMethod) {
					if (! expense.getTag().equals(latestTag)) {
						latestTag = expense.getTag();
						addGroupHeader(table, expense.getTag());
					}

				} else if (! paymentMethod.equals(latestMethod)) {
					latestMethod = paymentMethod;
					addGroupHeader(table, paymentMethod);
				}

				// The first column and the group column swap by mode: tag mode shows the tag and
				// getPaymentMethod; method mode shows the date and getPaymentMethod; the default
				// shows the date and the tag.
				String date = null;
				String group = null;
				if (groupByTag) {
					date = tag;
					group = paymentMethod;

				} else if (groupByMethod) {
					date = expense.formatDate();
					group = paymentMethod;

				} else {
					date = expense.formatDate();
					group = tag;
				}

				cell.setPhrase(new Phrase(date, Fonts.bodyFont));
				table.addCell(cell);

				cell.setPhrase(new Phrase(expense.getDisplayAmount(), Fonts.bodyFont));
				table.addCell(cell);
				
				// Merchant and description are joined with a newline only when both are non-blank:
				// "Cafe" and "Lunch" give "Cafe\nLunch", and two blanks give an empty notes cell.
				String text = "";
				if (expense.getMerchant() != null && expense.getMerchant().trim().length() > 0) {
					text = expense.getMerchant();
				}
				if (expense.getDescription() != null && expense.getDescription().trim().length() > 0) {
					
					if (text.trim().length() > 0)
					{
						text += "\n";
					}
					
					text += expense.getDescription();
				}
				

				table.addCell(new Phrase(text, Fonts.bodyFont));

				// Each data row adds five cells to match the five columns. The header's Notes cell
				// spans two columns, so this group text appears under Notes.
				table.addCell(new Phrase(group, Fonts.tinyFont));
				table.addCell("");

				/*
				 * Update the expense payment method and tag totals.
				 */
				Double totalAmount = descriptionGroups.get(paymentMethod);
				if (totalAmount == null) {
					descriptionGroups.put(paymentMethod, expense.getConvertedAmount());
				} else {
					descriptionGroups.put(paymentMethod, totalAmount + expense.getConvertedAmount());
				}

				totalAmount = tagGroups.get(tag);
				if (totalAmount == null) {
					tagGroups.put(tag, expense.getConvertedAmount());
				} else {
					tagGroups.put(tag, totalAmount + expense.getConvertedAmount());
				}
			}

			/*
			 * Add the total.
			 */
			cell.setPhrase(new Phrase("Total:", Fonts.labelFont));
			table.addCell(cell);
			cell.setPhrase(new Phrase(expenseData.getFormattedExpenseCharges(), Fonts.labelFont));
			table.addCell(cell);
			cell.setPhrase(new Phrase(""));
			cell.setBorderWidth(0f);
			table.addCell(cell);
			table.addCell(cell);
			table.addCell(cell);
			
			// Each summary builder adds a blank paragraph and its own heading to content, then
			// returns only the list, which is added here; both summaries come before the table.
			if (includeSummaries) {
				content.add(buildPaymentSummary(content, descriptionGroups));
				content.add(buildTagSummary(content, tagGroups));
			}
			
			if (compactMode) {
				content.add(new Paragraph(""));
				content.add(table);
			}
		}

		return content;
	}

	/**
	 * A null label adds no header row; every header cell spans all five columns.
	 */
	private void addGroupHeader(PdfPTable table, String label) {
		if (label != null) {
			PdfPCell cell = new PdfPCell(new Phrase(label));
			cell.setColspan(5);
			cell.setBackgroundColor(Color.LIGHT_GRAY);
			table.addCell(cell);
		}
	}

	private void addColumnHeaders(PdfPTable table) {
		String col1Name = groupByTag ? "Tag" : "Date";
		
		PdfPCell cell = new PdfPCell(new Phrase(col1Name, Fonts.labelFont));
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(Color.LIGHT_GRAY);
		table.addCell(cell);

		cell = new PdfPCell(new Phrase("Amount", Fonts.labelFont));
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(Color.LIGHT_GRAY);
		table.addCell(cell);

		cell = new PdfPCell(new Phrase("Notes", Fonts.labelFont));
		cell.setColspan(2);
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

	private List buildTagSummary(Paragraph content, HashMap<String,Double> tagGroups) {
		// Keys are sorted in natural String order, which is case-sensitive, so capitalised tags
		// come before lowercase ones.
		java.util.List<String> tagList = new ArrayList<String>(tagGroups.keySet());
		Collections.sort(tagList);

		content.add(new Paragraph(""));
		content.add(new Paragraph("Tag Summary:", Fonts.subsectionFont));

		List list = new List(false, 10f);
		Chunk item = new Chunk('\u007f');
		list.setListSymbol(item);
		
		for (String tag : tagList) {
			String line = tag + " - " + Expense.formatAmount(tagGroups.get(tag).doubleValue());
			item = new Chunk(line, Fonts.bodyFont);
			list.add(new ListItem(item));
		}
		
		return list;
	}

	private List buildPaymentSummary(Paragraph content, HashMap<String, Double> descriptionGroups) {
		java.util.List<String> descriptionList = new ArrayList<String>(descriptionGroups.keySet());
		Collections.sort(descriptionList);

		content.add(new Paragraph(""));
		content.add(new Paragraph("Payment Method Summary:", Fonts.subsectionFont));

		List list = new List(false, 10f);
		Chunk item = new Chunk('\u007f');
		list.setListSymbol(item);
		
		for (String description : descriptionList) {
			String line = description + " - " + Expense.formatAmount(descriptionGroups.get(description).doubleValue());
			item = new Chunk(line, Fonts.bodyFont);
			list.add(new ListItem(item));
		}
		
		return list;
	}

	/**
	 * Include attached receipts, if necessary, by embedding the image into the
	 * PDF document.
	 * 
	 * @return - A constructed PDF section that embeds receipt images into the
	 *           document.
	 */
	public Paragraph buildReceipts() {
		Paragraph content = new Paragraph();

		// Without includeReceipts this method returns an empty paragraph.
		if (includeReceipts) {
			content.add(new Paragraph("Receipts: ", Fonts.sectionFont));
			content.add(new Paragraph());

			if (expenseData.getExpenses().isEmpty()) {
				content.add(new Paragraph("There are no expenses, therefore no receipts, associated with this job.", Fonts.bodyFont));

			} else {
				/*
				 * Display attached receipts.
				 */
				boolean hasImages = false;
				// Images fill the table left to right, imagesPerRow to a row: with 2 per row,
				// three images make one full row and a half row, which completeRow pads with empty
				// cells.
				PdfPTable table = new PdfPTable(imagesPerRow);
				table.setWidthPercentage(100f);
				table.setSpacingBefore(5f);

				/*
				 * Embed all images into the PDF and copy all non-image files
				 * (e.g.
				 * .pdf, .doc, .xls, etc.) to the PDF folder.
				 */
				for (Expense expense : expenseData.getExpenses()) {
					if (expense.getAttachmentName() != null) {
						try {
							if (FileUtils.isImage(expense.getAttachmentName())) {
								// Images are loaded by path from sourceDir; any other attachment
								// is copied to outputDir under the same name, and FileOutputStream
								// overwrites a file already there.
								Image image = Image.getInstance(sourceDir + "/" + expense.getAttachmentName());
								PdfPCell cell = new PdfPCell(image, true);
								cell.setPadding(2f);
								table.addCell(cell);

								hasImages = true;

							} else {
								File srcFile = new File(sourceDir, expense.getAttachmentName());
								File dstFile = new File(outputDir, expense.getAttachmentName());

								FileUtils.copyFile(srcFile.getAbsoluteFile(),
										       dstFile.getAbsoluteFile());
							}
						} catch (Exception e) {
							// TODO: log troublesome receipts.
						}
					}
				}

				// hasImages becomes true only after an image cell has been added, so a job whose
				// attachments are all non-images, or all failed, gets the explanatory text instead
				// of an empty table.
				if (hasImages) {
					table.completeRow();
					content.add(table);
				} else {
					content.add(new Paragraph(
							"There are no receipt images embedded within this report; however, there may be attached receipts outside of the report.",
							Fonts.bodyFont));
				}
			}
		}

		return content;
	}
}
