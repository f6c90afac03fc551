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
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Payment;
import com.evdetix.expensemanagercommon.model.PaymentComparator;
import com.evdetix.expensemanagercommon.model.Transaction;
import com.evdetix.expensemanagercommon.reports.ReportRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class PaymentReport {
	private Job job;
	private boolean detailed;
	private boolean showSummary;
	private boolean groupByName = false;
	
	public PaymentReport(Job j, ReportRequest req) {
		this.job = j;
		this.detailed = req.isIncludeTime();
		// The request flags are reused under other names: sort-by-date turns on the summary list
		// and include-totals groups the rows by label.
		this.showSummary = req.isSortByDate();
		this.groupByName = req.isIncludeTotals();
	}
	
	public am createDocument() throws l {
		job.recalculateTotals();
		am a = buildContent();
		a.a(1, 1);
		return a;
	}

	public am buildContent() throws l {
		am a = new am();
		a.a(new am("Payments:", Fonts.sectionFont));
		if(!detailed) {
			am c = new am("Total: ", Fonts.bodyFont);
			c.a(new an(job.getFormattedPaymentCharges(), Fonts.labelFont));
			a.a(c);
		}
		// With no payments, neither a table nor a summary is built; only the heading and, when not
		// detailed, the total remain.
		int rows = job.getPayments().size();
		if(rows > 0) {
			dx table = new dx(4);
			table.b(100);
			table.j(5);
			// Relative column widths for label or date, amount, notes and icon.
			if(groupByName)
				table.a(new int[] {20, 25, 67, 3});
			else 
				table.a(new int[] {25, 25, 62, 3});
			addTableHeader(table);
			
			HashMap<String, Double> sorted = new HashMap<String, Double>();
			String name = null;
			Date date = null;
			
			if(groupByName) {
				PaymentComparator cp = new PaymentComparator(true, false);
				// The shared payment list is sorted in place, so the caller's order changes as
				// well.
				Collections.sort(job.getPayments(), cp); 
			}

			// one cell is reused for the label and amount columns
			ds c = new ds();
			c.a(1);
				
			for(Payment e : job.getPayments()) {
				String key = e.getLabel();
				// grouped by name
				if(groupByName) {
					// Rows are expected to be adjacent by key; unsorted input repeats the group
					// headers.
					if(!key.equals(name)) {
						addGroupHeader(table, key);
						name = key;
					}
					c.a(new an(e.formatDate(), Fonts.bodyFont));
				} else {  // grouped by date
					if(!e.getDate().equals(date)) {
						date = e.getDate();
						addGroupHeader(table, e.formatDate());
					}
					c.a(new an(e.getLabel(), Fonts.bodyFont));
				}
				table.a(c);

				c.a(new an(e.getDisplayAmount(), Fonts.bodyFont));
				table.a(c);
				
				table.a(new an(e.getDescription(), Fonts.bodyFont));
				table.a("");   // icon

				// Totals per label are kept for the summary in converted amounts, whatever the
				// grouping.
				Double sum = sorted.get(key);
				if(sum == null)
					sorted.put(key, e.getConvertedAmount());
				else 
					sorted.put(key, sum.doubleValue() + e.getConvertedAmount());
					
			}
			c.a(new an("Total:", Fonts.labelFont));
			table.a(c);

			c.a(new an(job.getFormattedPaymentCharges(), Fonts.labelFont));
			table.a(c);

			// Three blank borderless cells fill the four-column totals row.
			c.a(new an(""));
			c.x(0);
			table.a(c);
			table.a(c);
			table.a(c);

			if(showSummary) {
				a.a(buildSummary(a, sorted));
			}
			if(detailed) {
				// The empty paragraph spaces the table away from the summary.
				a.a(new am(""));
				a.a(table);
			}
		}
		return a;
	}
	
	private void addGroupHeader(dx table, String key) {
		ds c;
		if(key != null) {
			c = new ds(new an(key));
			// The group header spans all four columns.
			c.c(5);
			c.a(e_2.b);
			table.a(c);
		}

	}
	private void addTableHeader(dx table) {
		ds cell;
		String firstH = groupByName ? "Date" : "Trans";
		cell = new ds(new an(firstH, Fonts.labelFont));
		cell.a(0);
		cell.a(e_2.b);
		table.a(cell);

		cell = new ds(new an("Amount", Fonts.labelFont));
		cell.a(0);
		cell.a(e_2.b);
		table.a(cell);

		cell = new ds(new an("Notes", Fonts.labelFont));
		cell.a(0);
		cell.a(e_2.b);
		table.a(cell);

		an t4 = new an("4", Fonts.bulletFont);
		cell = new ds(t4);
		cell.a(0);
		cell.a(e_2.b);
		table.a(cell);

		table.e(1);
	}
	
	private ae buildSummary(am c, HashMap<String, Double> sorted) {
		ArrayList<String> keys = new ArrayList<String>(sorted.keySet());
		Collections.sort(keys);
		ae list = new ae(false, 10);
		// Sets the list symbol before the items are added.
		list.a(new h_2('\u007f'));
		for(String key : keys) {
			String line = key + " - " + Transaction.formatAmount(sorted.get(key).doubleValue());
			list.a(new ag(new h_2(line, Fonts.bodyFont)));
		}
		return list;
	}
}
