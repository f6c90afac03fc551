package com.evdetix.expensemanagercommon.pdf;

import com.a.c.ae;
import com.a.c.ag;
import com.a.c.am;
import com.a.c.an;
import com.a.c.e_2;
import com.a.c.h.ds;
import com.a.c.h.dx;
import com.a.c.h_2;
import com.a.c.l;
import com.a.c.v;
import com.evdetix.expensemanagercommon.files.FileUtils;
import com.evdetix.expensemanagercommon.model.Expense;
import com.evdetix.expensemanagercommon.model.ExpenseComparator;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.reports.ReportRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the expense and receipt sections of a job report.
 */
public class ExpenseSection {

	private Job expenseData;
	private String sourceDir;
	private String outputDir;
	private boolean includeReceipts;
	private boolean compactMode;
	private boolean includeSummaries;
	private boolean groupByTag = false;
	private boolean groupByMethod = false;
	private boolean expandedColumns = false;
	private int imagesPerRow = 2;

	/**
	 * Options are read once here; later changes to the request have no effect on this section.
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
	
	/**
	 * buildExpenseTable does not recalculate totals itself, so callers of it must do so first, as
	 * this method does.
	 */
	public am buildScaled() throws l {
		expenseData.recalculateTotals();
		am content = buildExpenseTable();
		content.a(1f, 1f);
		return content;
	}

	/**
	 * Builds a section that displays expense data in a tabular format.
	 * @return - A constructed PDF section containing the expense table.
	 * @throws l
	 */
	public am buildExpenseTable() throws l {
		am content = new am();

		/*
		 * Build the expense table.
		 */
		content.a(new am("Expenses:", Fonts.sectionFont));

		if (! compactMode) {
			am subsection = new am("Total: ", Fonts.bodyFont);
			subsection.a(new an(expenseData.getFormattedExpenseCharges(), Fonts.labelFont));
			content.a(subsection);
		}

		// With no expenses, only the heading and, outside compactMode, the total are produced.
		if (! expenseData.getExpenses().isEmpty()) {

			/*
			 * Build a table.
			 */
			dx table = new dx(5);
			table.b(100f);
			table.j(5f);

			int[] widths = null;
			// Both width sets sum to 115.
			if (expandedColumns) {
				widths = new int[] { 23, 25, 50, 14, 3 };
			} else {
				widths = new int[] { 25, 25, 53, 9, 3 };
			}
			table.a(widths);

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

			// One cell object is reused; its content is replaced before each add.
			ds cell = new ds();
			cell.a(1);

			// A header is emitted whenever the key differs from the previous row's key, so each
			// run of equal keys gets one header. Unsorted input can repeat headers for the same
			// key.
			Date latestGroup = null;
			String latestGroup2 = null;
			String latestGroup3 = null;
			for (Expense expense : expenseData.getExpenses()) {
				String expenseGroup3 = expense.getTag();
				String expenseGroup2 = expense.getPaymentMethod();

				// When groupByTag is set, headers are by date and the first column shows the tag,
				// which matches the "Tag" column header.
				if (groupByTag) {
					if (! expense.getDate().equals(latestGroup)) {
						latestGroup = expense.getDate();
						addGroupHeader(table, expense.formatDate());
					}

				} else if (groupByMethod) {
					if (! expense.getTag().equals(latestGroup3)) {
						latestGroup3 = expense.getTag();
						addGroupHeader(table, expense.getTag());
					}

				} else if (! expenseGroup2.equals(latestGroup2)) {
					latestGroup2 = expenseGroup2;
					addGroupHeader(table, expenseGroup2);
				}

				// The first column and the group column swap by mode: tag mode shows the tag and
				// getPaymentMethod; method mode shows the date and getPaymentMethod; the default
				// shows the date and the tag.
				String date = null;
				String group = null;
				if (groupByTag) {
					date = expenseGroup3;
					group = expenseGroup2;

				} else if (groupByMethod) {
					date = expense.formatDate();
					group = expenseGroup2;

				} else {
					date = expense.formatDate();
					group = expenseGroup3;
				}

				cell.a(new an(date, Fonts.bodyFont));
				table.a(cell);

				cell.a(new an(expense.getDisplayAmount(), Fonts.bodyFont));
				table.a(cell);
				
				// Notes come first, then the description; a newline is added only when both are
				// non-blank.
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
				

				table.a(new an(text, Fonts.bodyFont));

				table.a(new an(group, Fonts.tinyFont));
				table.a("");

				/*
				 * Update the expense payment method and tag totals.
				 */
				Double totalAmount = descriptionGroups.get(expenseGroup2);
				if (totalAmount == null) {
					descriptionGroups.put(expenseGroup2, expense.getConvertedAmount());
				} else {
					descriptionGroups.put(expenseGroup2, totalAmount + expense.getConvertedAmount());
				}

				totalAmount = tagGroups.get(expenseGroup3);
				if (totalAmount == null) {
					tagGroups.put(expenseGroup3, expense.getConvertedAmount());
				} else {
					tagGroups.put(expenseGroup3, totalAmount + expense.getConvertedAmount());
				}
			}

			/*
			 * Add the total.
			 */
			cell.a(new an("Total:", Fonts.labelFont));
			table.a(cell);
			cell.a(new an(expenseData.getFormattedExpenseCharges(), Fonts.labelFont));
			table.a(cell);
			// The same empty cell is added three times to fill columns three to five of the total
			// row.
			cell.a(new an(""));
			cell.x(0f);
			table.a(cell);
			table.a(cell);
			table.a(cell);
			
			// The summaries are added to content before the table, and the table is appended only
			// in compactMode.
			if (includeSummaries) {
				content.a(buildPaymentSummary(content, descriptionGroups));
				content.a(buildTagSummary(content, tagGroups));
			}
			
			if (compactMode) {
				content.a(new am(""));
				content.a(table);
			}
		}

		return content;
	}

	/**
	 * A null label adds no header row.
	 */
	private void addGroupHeader(dx table, String label) {
		if (label != null) {
			ds cell = new ds(new an(label));
			cell.c(5);
			cell.a(e_2.b);
			table.a(cell);
		}
	}

	private void addColumnHeaders(dx table) {
		String col1Name = groupByTag ? "Tag" : "Date";
		
		ds cell = new ds(new an(col1Name, Fonts.labelFont));
		cell.a(0);
		cell.a(e_2.b);
		table.a(cell);

		cell = new ds(new an("Amount", Fonts.labelFont));
		cell.a(0);
		cell.a(e_2.b);
		table.a(cell);

		cell = new ds(new an("Notes", Fonts.labelFont));
		cell.c(2);
		cell.a(0);
		cell.a(e_2.b);
		table.a(cell);

		an bulletChar = new an("4", Fonts.bulletFont);
		cell = new ds(bulletChar);
		cell.a(0);
		cell.a(e_2.b);
		table.a(cell);
		table.e(1);
	}

	private ae buildTagSummary(am content, HashMap<String,Double> tagGroups) {
		List<String> tagList = new ArrayList<String>(tagGroups.keySet());
		// Tags are listed in natural string order, not in the table's order.
		Collections.sort(tagList);

		content.a(new am(""));
		content.a(new am("Tag Summary:", Fonts.subsectionFont));

		ae list = new ae(false, 10f);
		h_2 item = new h_2('\u007f');
		list.a(item);
		
		for (String tag : tagList) {
			String line = tag + " - " + Expense.formatAmount(tagGroups.get(tag).doubleValue());
			item = new h_2(line, Fonts.bodyFont);
			list.a(new ag(item));
		}
		
		return list;
	}

	private ae buildPaymentSummary(am content, HashMap<String, Double> descriptionGroups) {
		List<String> descriptionList = new ArrayList<String>(descriptionGroups.keySet());
		Collections.sort(descriptionList);

		content.a(new am(""));
		content.a(new am("Payment Method Summary:", Fonts.subsectionFont));

		ae list = new ae(false, 10f);
		h_2 item = new h_2('\u007f');
		list.a(item);
		
		for (String description : descriptionList) {
			String line = description + " - " + Expense.formatAmount(descriptionGroups.get(description).doubleValue());
			item = new h_2(line, Fonts.bodyFont);
			list.a(new ag(item));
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
	public am buildReceipts() {
		am content = new am();

		if (includeReceipts) {
			content.a(new am("Receipts: ", Fonts.sectionFont));
			content.a(new am());

			if (expenseData.getExpenses().isEmpty()) {
				content.a(new am("There are no expenses, therefore no receipts, associated with this job.", Fonts.bodyFont));

			} else {
				/*
				 * Display attached receipts.
				 */
				boolean hasImages = false;
				// The number of columns equals imagesPerRow, so images wrap to a new row after
				// that many.
				dx table = new dx(imagesPerRow);
				table.b(100f);
				table.j(5f);

				/*
				 * Embed all images into the PDF and copy all non-image files
				 * (e.g.
				 * .pdf, .doc, .xls, etc.) to the PDF folder.
				 */
				for (Expense expense : expenseData.getExpenses()) {
					if (expense.getAttachmentName() != null) {
						try {
							if (FileUtils.isImage(expense.getAttachmentName())) {
								// Any failure for one receipt is caught below, so only that
								// attachment is skipped and the rest continue.
								v image = v.a(sourceDir + "/" + expense.getAttachmentName());
								ds cell = new ds(image, true);
								cell.e(2f);
								table.a(cell);

								hasImages = true;

							} else {
								// Non-image attachments are copied to outputDir under the same
								// name, replacing any file already there.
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

				// The fallback message appears when no attachment was embedded, including when
				// every image failed to load.
				if (hasImages) {
					table.U();
					content.a(table);
				} else {
					content.a(new am(
							"There are no receipt images embedded within this report; however, there may be attached receipts outside of the report.",
							Fonts.bodyFont));
				}
			}
		}

		return content;
	}
}
