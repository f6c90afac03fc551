package com.evdetix.expensemanagercommon.pdf;

import com.a.c.am;
import com.a.c.an;
import com.a.c.e_2;
import com.a.c.h.ds;
import com.a.c.h.dx;
import com.a.c.l;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Project;

/**
 * Builds a project's PDF summary: its name, rate and total, then one row per job.
 */
public class ClientSummarySection {
	
	private Project project;

	public ClientSummarySection(Project project) {
		this.project = project;
	}
	
	public am buildSummary() throws l {
		am content = new am();
		
		content.a(new am("Summary: " + project.getName(), Fonts.sectionFont));
		
		am subsection = new am("Current Rate: ", Fonts.bodyFont);
		subsection.a(new am(project.getRateLabel(), Fonts.bodyFont));
		content.a(subsection);

		subsection = new am("Total: ", Fonts.bodyFont);
		subsection.a(new an(project.getTotalDisplay(), Fonts.labelFont));
		content.a(subsection);

		content.a(new am(" "));
		addJobsTable(content);
		content.a(new am(" "));

		return content;
	}


	private void addJobsTable(am content) throws l {
		
		content.a(new am("Jobs:", Fonts.sectionFont));

		/*
		 * Verify that there are jobs associated with this client.
		 */
		if (project.getItems().isEmpty()) {
			content.a(new am("There are no jobs associated with this client.", Fonts.bodyFont));
		
		} else {
			// Seven columns. The widths, the seven header cells and the seven cells added per job
			// must stay in step, or every later row shifts.
			dx table = new dx(7);
			table.b(100f);
			// Relative widths that sum to 103; the last, narrow column holds the bullet header.
			int[] widths = new int[] { 17, 31, 13, 13, 13, 13, 3 };
			table.a(widths);

			ds cell = new ds(new an("Job", Fonts.labelFont));
			cell.a(0);
			cell.a(e_2.b);
			table.a(cell);

			cell = new ds(new an("Purpose", Fonts.labelFont));
			cell.a(0);
			cell.a(e_2.b);
			table.a(cell);
			
			cell = new ds(new an("Total", Fonts.labelFont));
			cell.a(0);
			cell.a(e_2.b);
			table.a(cell);

			cell = new ds(new an("Time", Fonts.labelFont));
			cell.a(0);
			cell.a(e_2.b);
			table.a(cell);
			
			cell = new ds(new an("Mileage", Fonts.labelFont));
			cell.a(0);
			cell.a(e_2.b);
			table.a(cell);
			
			cell = new ds(new an("Expenses", Fonts.labelFont));
			cell.a(0);
			cell.a(e_2.b);
			table.a(cell);

			// The "4" is drawn in bulletFont, and each job row fills this column with an empty
			// string.
			an bulletChar = new an("4", Fonts.bulletFont);
			cell = new ds(bulletChar);
			cell.a(0);
			cell.a(e_2.b);
			table.a(cell);
			table.e(1);
			
			for (Job item : project.getItems()) {
				
				/*
				 * Recalculate individual totals before displaying.
				 */
				item.recalculateTotals();
				
				table.a(new an(item.getName(), Fonts.bodyFont));
				table.a(new an(item.getPurpose(), Fonts.bodyFont));
				table.a(new an(item.getFormattedTotalCharges(), Fonts.bodyFont));
				table.a(new an(item.getFormattedTimeCharges(), Fonts.bodyFont));
				table.a(new an(item.getFormattedMileageCharges(), Fonts.bodyFont));
				table.a(new an(item.getFormattedExpenseCharges(), Fonts.bodyFont));
				table.a("");
			}
			
			content.a(table);
		}
	}
}
