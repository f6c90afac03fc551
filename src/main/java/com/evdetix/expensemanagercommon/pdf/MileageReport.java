package com.evdetix.expensemanagercommon.pdf;

import com.a.c.am;
import com.a.c.an;
import com.a.c.e_2;
import com.a.c.h.ds;
import com.a.c.h.dx;
import com.a.c.l;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Mileage;
import com.evdetix.expensemanagercommon.reports.ReportRequest;

public class MileageReport {
	private Job job;
	private boolean detailed;
	
	public MileageReport(Job j, ReportRequest req) {
		this.job = j;
		this.detailed = req.isIncludeTime();
	}
	public am createDocument() throws l {
		// Totals are recalculated first, so the summary line and the table total match the
		// entries.
		job.recalculateTotals();
		am a = buildContent();
		a.a(1, 1);
		return a;
	}

	public am buildContent() throws l {
		am a = new am();
		a.a(new am("Mileage:", Fonts.sectionFont));
		if(!detailed) {
			am c = new am("Total: ", Fonts.bodyFont);
			c.a(new an(job.getFormattedMileageCharges(), Fonts.labelFont));
			a.a(c);
		}
		else {
			// Seven columns: date, toll, parking, mileage, cost, notes and an icon. Headers and
			// rows must add cells in this order, or the columns shift.
			dx table = new dx(7);
			table.b(100);
			table.j(5);
			// Relative widths for the seven columns; they add up to 100.
			table.a(new int[] {23, 12, 12, 10, 10, 30, 3});

			ds cell = new ds(new an("Date", Fonts.labelFont));
			cell.a(1);
			cell.a(e_2.b);
			table.a(cell);

			cell = new ds(new an("Start", Fonts.labelFont));
			cell.a(1);
			cell.a(e_2.b);
			table.a(cell);

			cell = new ds(new an("End", Fonts.labelFont));
			cell.a(1);
			cell.a(e_2.b);
			table.a(cell);

			cell = new ds(new an("Mileage", Fonts.labelFont));
			cell.a(1);
			cell.a(e_2.b);
			table.a(cell);

			cell = new ds(new an("Total", Fonts.labelFont));
			cell.a(1);
			cell.a(e_2.b);
			table.a(cell);


			cell = new ds(new an("Notes", Fonts.labelFont));
			cell.a(0);
			cell.a(e_2.b);
			table.a(cell);

			an t4 = new an("4", Fonts.bulletFont);
			cell = new ds(t4);
			cell.a(1);
			cell.a(e_2.b);
			table.a(cell);

			// One header row repeats on each page.
			table.e(1);

			ds c;
			for(Mileage m : job.getMileageEntries()) {
				String toll = "-";
				Double d = m.getStartMileage();
				// Tolls and parking are shown as "-" when missing, and formatted with the distance
				// format when present.
				if(d != null) toll = m.distanceFormat.format(d);
				String parking = "-";
				d = m.getEndMileage();
				if(d != null) parking = m.distanceFormat.format(d);
				c = new ds(new an(m.getDateText(), Fonts.bodyFont));
				c.a(1);
				table.a(c);

				c = new ds(new an(toll, Fonts.bodyFont));
				c.a(1);
				table.a(c);

				c = new ds(new an(parking, Fonts.bodyFont));
				c.a(1);
				table.a(c);

				c = new ds(new an(m.distanceFormat.format(m.getDistance()) + " " + m.getUnit(), Fonts.bodyFont));
				c.a(1);
				table.a(c);

				c = new ds(new an(m.getCostLabel(), Fonts.bodyFont));
				c.a(1);
				table.a(c);

				String txt = "";
				// combine description and note
				if(m.getTags() != null && m.getTags().trim().length() > 0)
					txt = m.getTags();
				if(m.getNote() != null && m.getNote().trim().length() > 0) {
					// A newline is inserted only when both a description and a note are present.
					if(txt.trim().length() > 0) txt += "\n";
					txt += m.getNote();
				}
				table.a(new an(txt, Fonts.bodyFont));
				table.a("");   // icon
			}

			// One blank cell with no border is added twice, so the totals row lines up under the
			// mileage and total columns.
			c = new ds(new an(""));
			c.x(0);
			table.a(c);
			table.a(c);

			c = new ds(new an("Total:", Fonts.labelFont));
			c.a(1);
			table.a(c);

			c = new ds(new an(Mileage.distanceFormat.format(job.getTotalMileage()) + " " + Mileage.getUnit(), Fonts.labelFont));
			c.a(1);
			table.a(c);

			c = new ds(new an(job.getFormattedMileageCharges(), Fonts.labelFont));
			c.a(1);
			table.a(c);

			// Two trailing blank cells fill out the seven-column totals row.
			c = new ds(new an(""));
			c.x(0);
			table.a(c);
			table.a(c);

			a.a(table);
		}
		return a;
	}

}
