/*
 * Holds the settings and data for one report run, and is Serializable. Most members are plain
 * fields with getters and setters. The exception is the displayed date range. setItems,
 * setCustomRange, setApplyDateFilter and getDateRangeText each call recalculateDateRange. That
 * method sets rangeStart and rangeEnd either from the jobs' own dates or from startDate and
 * endDate, then rebuilds dateRangeText. reportType is read through the three is...Report checks.
 */
package com.evdetix.expensemanagercommon.reports;

import com.evdetix.expensemanagercommon.model.DateRange;
import com.evdetix.expensemanagercommon.model.Job;
import com.evdetix.expensemanagercommon.model.Project;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportRequest implements Serializable {
	
    /**
     * Values for reportType. The field defaults to 0, so a request whose type is never set counts
     * as COMBINED.
     */
    public static final int COMBINED = 0;
    public static final int CATEGORY = 1;
    public static final int PAYMENT = 2;

	private static final long serialVersionUID = 2319052705117371875L;

	/**
	 * Abbreviated month name, two-digit day and four-digit year, using the default locale.
	 */
	protected static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd, yyyy");
	
	private Job[] items;
	private String fileName;
	private String outputDir;
	private String title;
	private String heading;

	private Date startDate;
	private Date endDate;
	
	/**
	 * True if the displayed date range is computed from the items' own dates
	 */
	private boolean customRange;
	/**
	 * ReportGenerator reads this to trim each job's entries to startDate through endDate before
	 * writing output.
	 */
	private boolean applyDateFilter;
	
	private boolean includeExpenses;
	private boolean includeMileage;
	private boolean includeTime;
	private boolean includeNotes;
	private boolean includeSummary;
	/**
	 * These four start false explicitly, which matches the Java default the other flags already
	 * get.
	 */
	private boolean includeRates = false;
	private boolean includeTax = false;
	private boolean includeTotals = false;
	private boolean includeReceipts = false;
	private boolean sortByDate;
	private boolean grouped;
	private boolean includeVoided;
	private boolean includePayments;
	/**
	 * Cached text built by updateDateRangeText; read it through getDateRangeText, which recomputes
	 * it first.
	 */
	private String dateRangeText;
	private int reportType;
	/**
	 * The displayed range, kept apart from startDate and endDate, which are the requested bounds
	 * and the filter dates.
	 */
	private Date rangeStart;
	private Date rangeEnd;
	private String header;
	/**
	 * ReportGenerator reads this only on its receipts path, where it feeds the client summary.
	 */
	private Project account;
	private int pageSize = 2;
	private String clientLabel;
	private String footer;
	
	/**
	 * Whether this is a combined report of all jobs
	 */
    public boolean isCombinedReport() {
        return reportType == COMBINED;
    }
    
    public boolean isPaymentReport() {
        return (PAYMENT == reportType);
    }

    public boolean isCategoryReport() {
        return (CATEGORY == reportType);
    }
    
    public void setIncludeSummary(boolean value) {
        includeSummary = value;
    }
    /**
     * With customRange set and at least one job, this calls updateDateRange on every job, then
     * takes the earliest start and the latest end across them. For example, jobs spanning day 1 to
     * 10 and day 5 to 20 give day 1 thru day 20. In every other case it copies startDate and
     * endDate.
     */
    private void recalculateDateRange() {
        if (customRange && items != null && items.length > 0) {
            items[0].updateDateRange();
            DateRange range = items[0].getDateRange();
            Date start = range.getStart();
            Date end = range.getEnd();
            
            for (int i = 1; i < items.length; i++) {
                items[i].updateDateRange();
                range = items[i].getDateRange();
                
                // Date range must include dates from all jobs
                if (start == null || (range.getStart() != null && range.getStart().before(start))) {
                    start = range.getStart();
                }
                
                if (end == null || (range.getEnd() != null && range.getEnd().after(end))) {
                    end = range.getEnd();
                }
            }
            
            this.rangeStart = start;
            this.rangeEnd = end;
        } else {
            this.rangeStart = startDate;
            this.rangeEnd = endDate;
        }
        updateDateRangeText();
    }
    
    private void updateDateRangeText() {
        // A missing bound shows as "---", so a range with no dates reads "--- thru ---".
        dateRangeText = (rangeStart == null ? "---" : DATE_FORMAT.format(rangeStart));
        dateRangeText += " thru ";
        dateRangeText += (rangeEnd == null ? "---" : DATE_FORMAT.format(rangeEnd));
    }

    /**
	 * @return the items
	 */
	public Job[] getItems() {
		return items;
	}
	
	/**
	 * @return the includeExpenses
	 */
	public boolean isIncludeExpenses() {
		return includeExpenses;
	}
	/**
	 * @return the includeMileage
	 */
	public boolean isIncludeMileage() {
		return includeMileage;
	}
	/**
	 * @return the includeTime
	 */
	public boolean isIncludeTime() {
		return includeTime;
	}
	
	/**
	 * @return the includeNotes
	 */
	public boolean isIncludeNotes() {
		return includeNotes;
	}
	
	/**
	 * @return the includeSummary
	 */
	public boolean isIncludeSummary() {
		return includeSummary;
	}
	
	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(Date startDate) {
		// Unlike setItems, this does not refresh dateRangeText. The cached text can lag until
		// getDateRangeText is called.
		this.startDate = startDate;
	}
	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	
	/**
	 * @param items the items to set
	 */
	public void setItems(Job[] items) {
		this.items = items;
		// New items can change a custom range, so the range and its text are recomputed
		// immediately.
		recalculateDateRange();
	}
	/**
	 * @param includeExpenses the includeExpenses to set
	 */
	public void setIncludeExpenses(boolean includeExpenses) {
		this.includeExpenses = includeExpenses;
	}
	/**
	 * @param includeMileage the includeMileage to set
	 */
	public void setIncludeMileage(boolean includeMileage) {
		this.includeMileage = includeMileage;
	}
	/**
	 * @param includeTime the includeTime to set
	 */
	public void setIncludeTime(boolean includeTime) {
		this.includeTime = includeTime;
	}
	
	/**
	 * @param includeNotes the includeNotes to set
	 */
	public void setIncludeNotes(boolean includeNotes) {
		this.includeNotes = includeNotes;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the outputDir
	 */
	public String getOutputDir() {
		return outputDir;
	}
	/**
	 * @param outputDir the outputDir to set
	 */
	public void setOutputDir(String outputDir) {
		this.outputDir = outputDir;
	}
	/**
	 * @return the sortByDate
	 */
	public boolean isSortByDate() {
		return sortByDate;
	}
	/**
	 * @param sortByDate the sortByDate to set
	 */
	public void setSortByDate(boolean sortByDate) {
		this.sortByDate = sortByDate;
	}
	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}
	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public boolean isGrouped() {
		return grouped;
	}
	public void setGrouped(boolean grouped) {
		this.grouped = grouped;
	}

	/**
	 * @return the customRange
	 */
	public boolean isCustomRange() {
		return customRange;
	}

	/**
	 * @param customRange the customRange to set
	 */
	public void setCustomRange(boolean customRange) {
		this.customRange = customRange;
		recalculateDateRange();
	}
	
	public String getDateRangeText() {
	    // Recomputing on every read picks up start and end dates set after the last recalculation.
	    // When customRange is set, each read also calls updateDateRange on every job.
	    recalculateDateRange();
	    return dateRangeText;
	}

	/**
	 * No range check is made. A value other than 0, 1 or 2 makes all three is...Report checks
	 * false.
	 */
	public void setReportType(int value) {
		this.reportType = value;
	}
	
	/**
	 * @return the header
	 */
	public String getHeader() {
		return header;
	}

	/**
	 * @param header the header to set
	 */
	public void setHeader(String header) {
		this.header = header;
	}

	public String getHeading() {
		return heading;
	}

	public void setHeading(String value) {
		this.heading = value;
	}

	public boolean isIncludeRates() {
		return includeRates;
	}

	public void setIncludeRates(boolean value) {
		includeRates = value;
	}

	public boolean isIncludeTax() {
		return includeTax;
	}

	public void setIncludeTax(boolean value) {
		includeTax = value;
	}

	public boolean isIncludeTotals() {
		return includeTotals;
	}

	public void setIncludeTotals(boolean value) {
		this.includeTotals = value;
	}

	public boolean isIncludeReceipts() {
		return includeReceipts;
	}

	public void setIncludeReceipts(boolean value) {
		includeReceipts = value;
	}

	public Project getAccount() {
		return account;
	}

	public void setAccount(Project value) {
		account = value;
	}

	public boolean isApplyDateFilter() {
		return applyDateFilter;
	}

	public void setApplyDateFilter(boolean value) {
		applyDateFilter = value;
		recalculateDateRange();
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getClientLabel() {
		return clientLabel;
	}

	public void setClientLabel(String value) {
		clientLabel = value;
	}

	public boolean isIncludeVoided() {
		return includeVoided;
	}

	public void setIncludeVoided(boolean value) {
		includeVoided = value;
	}

    public boolean isIncludePayments() {
        return includePayments;
    }

    public void setIncludePayments(boolean includePayments) {
        this.includePayments = includePayments;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int value) {
        pageSize = value;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String value) {
        this.footer = value;
    }
}
