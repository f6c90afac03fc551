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
import com.evdetix.expensemanagercommon.model.TimeEntry;
import com.evdetix.expensemanagercommon.model.Transaction;
import com.evdetix.expensemanagercommon.reports.ReportRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TimeReport {
	private Job job;
	private boolean detailed;
	private boolean shortSummary;
	private boolean byDate;
	
	public TimeReport(Job j, ReportRequest req) {
		this.job = j;
		this.detailed = req.isIncludeTime();
		// The request flags are reused under other names: grouped shortens the summary header and
		// include-voided switches to the by-date layout.
		this.shortSummary = req.isGrouped();
		this.byDate = req.isIncludeVoided();
	}
	
	public am createDocument() throws l {
		job.recalculateTotals();
		am a = buildContent();
		a.a(1, 1);
		return a;
	}

	public am buildContent() throws l {
		am a = new am();
		a.a(new am("Time:", Fonts.sectionFont));
		if(!detailed) {
			am c = new am("Total: ", Fonts.bodyFont);
			c.a(new an(job.getFormattedTimeCharges(), Fonts.labelFont));
			a.a(c);
		} else {
			dx table;
			// The by-date layout drops the rate and total columns; the header, rows, group spans
			// and totals must follow the same choice.
			if(byDate) {
				//  Date, Hours, Notes, Icon
				table = new dx(4);
				table.a(new int[] {30, 20, 47, 3});
			}
			else {
				//                    Start, Hours, Rate, Total, Notes, Icon
				table = new dx(6);
				table.a(new int[] {30, 8, 10, 12, 37, 3});
			}
			table.b(100);
			table.j(5);
			
			String date = byDate ? "Date" : "Start";
			ds cell = new ds(new an(date, Fonts.labelFont));
			cell.a(0);
			cell.a(e_2.b);
			table.a(cell);

			cell = new ds(new an("Hours", Fonts.labelFont));
			cell.a(1);
			cell.a(e_2.b);
			table.a(cell);

			if(!byDate) {
				cell = new ds(new an("Rate", Fonts.labelFont));
				cell.a(1);
				cell.a(e_2.b);
				table.a(cell);

				cell = new ds(new an("Total", Fonts.labelFont));
				cell.a(1);
				cell.a(e_2.b);
				table.a(cell);
			}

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

			String t = null;
			HashMap<String, Double> sorted = new HashMap<String, Double>();
			HashMap<String, Double> amounts = new HashMap<String, Double>();
			boolean running = false;
			for(TimeEntry e : job.getTimeEntries()) {
				String key = e.getLabel();
				if(!e.getLabel().equals(t)) {
					cell = new ds(new an(key));
					// The group header spans the full row: 4 or 6 columns.
					if(byDate) cell.c(4); else cell.c(6);
					cell.a(e_2.b);
					table.a(cell);
					t = e.getLabel();
				}

				String time = "";
				if(e.isRunning()) {
					// Entry is running
					time = "*";
					running = true;
				}
				String v = byDate ? time + e.formatDate() : time + e.formatDateTime();
				cell = new ds(new an(v, Fonts.bodyFont));
				cell.a(1);
				table.a(cell);

				cell = new ds(new an(e.formatRoundedHours(), Fonts.bodyFont));
				cell.a(1);
				table.a(cell);

				if(!byDate) {
					cell = new ds(new an(e.getRateLabel(), Fonts.bodyFont));
					cell.a(1);
					table.a(cell);

					cell = new ds(new an(e.getFormattedCharge(), Fonts.bodyFont));
					cell.a(1);
					table.a(cell);
				}

				v = "";
				// combine description and note
				if(e.getDescription() != null && e.getDescription().trim().length() > 0)
					v = e.getDescription();
				if(e.getTags() != null && e.getTags().trim().length() > 0) {
					if(v.trim().length() > 0) v += "\n";
					v += e.getTags();
				}

				cell = new ds(new an(v, Fonts.bodyFont));
				cell.a(0);
				table.a(cell);
				table.a("");   // icon

				// Hours and amounts are summed per group for the summary list.
				Double d =sorted.get(key);
				if(d == null) {
					sorted.put(key, e.getRoundedHours());
				} else
					sorted.put(key, d + e.getRoundedHours());

				d = amounts.get(key);
				if(d == null)
					amounts.put(key, e.getCharge());
				else
					amounts.put(key, d + e.getCharge());
			}

			if(byDate) {
				// This blank cell is never added; the by-date totals row is total label, hours,
				// and two blanks.
				cell = new ds(new an(""));
				cell.x(0);		
				cell = new ds(new an("Total:", Fonts.labelFont));
				cell.a(1);
				table.a(cell);

				cell = new ds(new an(job.getTotalTimeText(), Fonts.labelFont));
				cell.a(1);
				table.a(cell);

				cell = new ds(new an(""));
				cell.x(0);
				table.a(cell);
				table.a(cell);
			}
			else {
				// Two blanks align the total label under rate, with the amount under total, then
				// two trailing blanks, six cells in all.
				ds pad = new ds(new an(""));
				pad.x(0);
				table.a(pad);
				table.a(pad);

				cell = new ds(new an("Total:", Fonts.labelFont));
				cell.a(1);
				table.a(cell);

				cell = new ds(new an(job.getFormattedTimeCharges(), Fonts.labelFont));
				cell.a(1);
				table.a(cell);

				pad = new ds(new an(""));
				pad.x(0);
				table.a(pad);
				table.a(pad);


				ArrayList<String> keys = new ArrayList<String>(sorted.keySet());
				Collections.sort(keys);
				// The summary appears only in the start-time layout, before the table.
				String header = shortSummary ? "Summary:" : job.getClient().getName() + " Summary:";
				a.a(new am(header, Fonts.subsectionFont));
				ae list = new ae(false, 10);

				list.a(new h_2('\u007f'));
				for(String key : keys) {
					String line = key + " - " + TimeEntry.hoursFormat.format(sorted.get(key)) + "hrs (" + Transaction.formatAmount(amounts.get(key).doubleValue()) + ")";
					list.a(new ag(new h_2(line, Fonts.bodyFont)));
				}
				a.a(list);
				a.a(new am(""));
			}
			a.a(table);

			if(running) {
				// line for running timer
				am c = new am("* Time Entry is running", Fonts.bodyFont);
				a.a(c);
			}

		}		
		return a;
	}
}
