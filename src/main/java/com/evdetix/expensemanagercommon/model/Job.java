/*
 * Holds one job's details, its four entry lists (expenses, mileage, time, payments) and two cached
 * totals, and turns them into display text prefixed with ExchangeRate's base symbol. Amounts given
 * as strings are parsed leniently into doubles. recalculateTotals rebuilds the charge and paid
 * totals from the lists, so the lists must be filled first, either through the add methods or
 * through update, which hands the job to JobDao.loadJobDetails. Database work goes through the
 * JobDao singleton with a caller-supplied Context. Two static helpers keep the last sync date and
 * the time of the last check in the default SharedPreferences: getSyncedDate reads them and
 * saveSyncDate writes them.
 */
package com.evdetix.expensemanagercommon.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.database.JobDao;
import com.evdetix.trial.FeatureFlags;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class Job extends BaseEntity {
	private static final long serialVersionUID = -2031934513311190880L;
	/**
	 * Fallback sync interval when none is stored; getSyncedDate reads it as minutes, so "5" gives
	 * 60 * 1000 * 5 = 300000 ms.
	 */
	private static final String DEFAULT_INTERVAL = "5";

	public static enum Status {
		ACTIVE,
		BILLED,
		OVERDUE,
		PAID;
	}
	
	private Project client;
	private String name;
	private Date date;
	private String purpose;
	/**
	 * New jobs start ACTIVE; isActive, isBilled, isOverdue and isPaid all compare against this
	 * field, so a null status makes all four false.
	 */
	private Status status = Status.ACTIVE;
	/**
	 * Cached sums that change only through assignFields, the setters or recalculateTotals; adding
	 * entries leaves them stale until recalculateTotals runs.
	 */
	private double totalCharges;
	private double totalPaid;
	private double rate = 0.51;
	private boolean reimbursable;
	/**
	 * Set by the constructors or by updateTimeRunning; when it is false, refreshBilling does
	 * nothing but return it.
	 */
	private boolean timeRunning;
	/**
	 * Bounds of the job's entries, widened by updateDateRange and wrapped in a new DateRange by
	 * getDateRange.
	 */
	private Date startDate;
	private Date endDate;
	
	/**
	 * The four lists start empty, but their setters store whatever list they get; the summing and
	 * toString loops check for null, while updateDateRange iterates them directly and so needs all
	 * four non-null.
	 */
	private ArrayList<Expense> expenses = new ArrayList<Expense>();
	private ArrayList<Mileage> mileageEntries = new ArrayList<Mileage>();
	private ArrayList<TimeEntry> timeEntries = new ArrayList<TimeEntry>();
	private ArrayList<Payment> payments = new ArrayList<Payment>();
	/**
	 * Read only by refreshBilling, where false makes it reload details through update before
	 * recalculating; it also takes part in equals and hashCode.
	 */
	private boolean synced = false;
	
	public Job() {
		
	}

	public Job(long id, String name, String totalCharges, String totalPaid, String purpose, Project client,
			double rate, boolean reimbursable, Status status, Date date, boolean timeRunning, Date startDate, Date endDate) {
		// id is the BaseEntity field; the remaining values go through assignFields, so both
		// constructors parse the totals the same way.
		this.id = id;
		assignFields(name, totalCharges, totalPaid, purpose, client, rate, reimbursable, status, date, timeRunning, startDate, endDate);		
	}
	
	public Job(String name, String purpose, Project project, double rate, boolean reimbursable, Status status, Date date) {
		// Totals start at zero, no time running, and both start and end date at the moment
		// of construction. The id is left as the BaseEntity default.
		assignFields(name, "0.00", "0.00", purpose, project, rate, reimbursable, status, date, false, Calendar.getInstance().getTime(), Calendar.getInstance().getTime());
	}
	
	/**
	 * Shares Expense's static amount format, so job totals and entry amounts render alike.
	 */
	public static String formatAmount(double value) {
		return Expense.amountFormat.format(value);
	}
	
	/**
	 * Totals arrive as text and are parsed with parseAmount; every other argument is stored
	 * unchanged.
	 */
	private void assignFields(String name, String totalCharges, String totalPaid, String purpose, Project client,
			double rate, boolean reimbursable, Status status, Date date, boolean timeRunning, Date startDate, Date endDate) {
		this.name = name;
		this.totalCharges = parseAmount(totalCharges);
		this.totalPaid = parseAmount(totalPaid);
		this.purpose = purpose;
		this.client = client;
		this.rate = rate;
		this.reimbursable = reimbursable;
		this.status = status;
		this.date = date;
		this.timeRunning = timeRunning;
		this.startDate = startDate;
		this.endDate = endDate;
	}
	
	/**
	 * Trims the text, turns a decimal comma into a point and parses it, so "12,50" gives 12.5. An
	 * empty or blank string, or text that Double.valueOf rejects, gives 0.0. The argument must not
	 * be null, because trim is called on it.
	 */
	private double parseAmount(String amount) {
		double value = 0.0;
		amount = amount.trim();
		if (amount.length() > 0) {
			try {
				value = Double.valueOf(amount.replace(',', '.'));
			}
			catch (Exception e) {
				// unparsable amounts count as zero
			}
		}
		return value;
	}
	
	public String getDateString() {
		// Returns an empty string rather than failing when no date is set, as with the sample job.
		return date != null ? Expense.dateFormat.format(date) : "";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public ArrayList<Expense> getExpenses() {
		return expenses;
	}
	
	public ArrayList<Mileage> getMileageEntries() {
		return mileageEntries;
	}

	public void setExpenses(ArrayList<Expense> expenses) {
		this.expenses = expenses;
	}

	public void setMileageEntries(ArrayList<Mileage> mileageEntries) {
		this.mileageEntries = mileageEntries;
	}

	public void setTotalCharges(Double totalCharges) {
		this.totalCharges = totalCharges;
	}
	
	public void setTotalPaid(Double totalPaid) {
		this.totalPaid = totalPaid;
	}
	
	public String getTotalChargesText() {
		return formatAmount(this.totalCharges);
	}
	
	public String getTotalPaidText() {
		return formatAmount(this.totalPaid);
	}
	
	/**
	 * Base symbol followed by the cached total, so the text is only as current as the last
	 * recalculateTotals or setTotalCharges call.
	 */
	public String getFormattedTotalCharges() {
		return ExchangeRate.getBaseSymbol() + getTotalChargesText();
	}
	
	public String getFormattedTotalPaid() {
		return ExchangeRate.getBaseSymbol() + getTotalPaidText();
	}
	
	/**
	 * Charges minus paid from the cached totals; with 150.00 charged and 100.00 paid it formats
	 * 50.00, and an overpayment gives a negative balance.
	 */
	public String getFormattedBalance() {
		double balance = totalCharges - totalPaid;
		return ExchangeRate.getBaseSymbol() + Job.formatAmount(balance);
	}

	public void save(Context context) throws ParseException {
		saveEntries(context);
		JobDao.getInstance().deleteJob(this.id, context);
	}
	
	public void saveEntries(Context context) throws ParseException {
		if (JobDao.getInstance().getJob(this.id, true, context) != null) {
			if (this.expenses != null && !this.expenses.isEmpty()) {
				for (Expense e : expenses) {
					e.delete(context);				
				}
			}
			if (this.mileageEntries != null && !this.mileageEntries.isEmpty()) {
				for (Mileage m : mileageEntries) {
					m.delete(context);
				}					
			}
			if (this.timeEntries != null && !this.timeEntries.isEmpty()) {
				for (TimeEntry t : timeEntries) {
					t.delete(context);
				}					
			}
			if (this.payments != null && !this.payments.isEmpty()) {
				for (Payment e : payments) {
					e.delete(context);				
				}
			}
		}
	}
	
	/**
	 * Charges are the converted expense amounts plus mileage costs plus time charges, and paid is
	 * the converted payment amounts. For example, expenses of 45.12 and 66.00, a mileage cost of
	 * 10.00 and time worth 200.00 give totalCharges 321.12. Empty or null lists contribute 0.
	 */
	public void recalculateTotals() {
		totalCharges = getExpenseCharges() + getMileageCharges() + getTimeCharges();
		totalPaid = getPaymentCharges();
	}
	
	public void create(Context context) throws ParseException {
		JobDao.getInstance().updateJob(this, context);
	}

	
	/**
	 * Appends without sorting and without touching totals, the date range or the running-time flag.
	 */
	public void addExpense(Expense e) {
		expenses.add(e);
	}

	public void addPayment(Payment e) {
		payments.add(e);
	}
	
	public void addMileageEntry(Mileage m) {
		mileageEntries.add(m);
	}
	
	public void addTimeEntry(TimeEntry m) {
		timeEntries.add(m);
	}

	/**
	 * Creates a sample Job filled with example entries.
	 * @param context
	 * @return the sample Job
	 */
	public static Job createSampleJob(Context context) {
		// Builds the job in memory only; nothing is written to the database here. Each group of
		// entries is added only when its feature flag is unlocked, while the one payment is always
		// added. The job's date is null, so getDateString returns an empty string, and its totals
		// stay 0.00 because recalculateTotals is not called.
		Project project = Project.createDefault();
		Job testJob = null;
		
		try {
			testJob = new Job("Test Job", "This is a test job automatically created.", project, 0.51, false, Status.ACTIVE, null);
			if (FeatureFlags.isFeatureOneUnlocked(context)) {
				testJob.addExpense(new Expense(testJob, context.getString(AppResources.StringIds.lunchLabel), 45.12, "Sun, Feb 20, 2011", "Lunch", "McDonalds", "Discussion about plans with Alex P."));
				testJob.addExpense(new Expense(testJob, context.getString(AppResources.StringIds.dinnerLabel), 66.00, "Sun, Feb 20, 2011", "Dinner", "Red Robin", "Good dinner."));
				testJob.addExpense(new Expense(testJob, context.getString(AppResources.StringIds.defaultLabel), 8.76, "Mon, Feb 21, 2011", "Breakfast", "Dennys", "Picked up on the way to the airport."));
				testJob.addExpense(new Expense(testJob, context.getString(AppResources.StringIds.defaultLabel), 25.00, "Mon, Feb 21, 2011", "Luggage Fee", "Southwest", ""));
				testJob.addExpense(new Expense(testJob, context.getString(AppResources.StringIds.defaultLabel), 567.45, "Mon, Feb 21, 2011", "Airfare", "Southwest", "STL to DNV"));
				testJob.addExpense(new Expense(testJob, context.getString(AppResources.StringIds.dinnerLabel), 14.97, "Sat, Feb 19, 2011", "Lunch", null, ""));
				testJob.addExpense(new Expense(testJob, context.getString(AppResources.StringIds.dinnerLabel), 23.78, "Mon, Feb 21, 2011", "Dinner", "Red Lobster", "Tech discussion with Sam R."));
				testJob.addExpense(new Expense(testJob, context.getString(AppResources.StringIds.dinnerLabel), 12.00, "Mon, Feb 21, 2011", "Parking", null, "Company discount was received."));
				testJob.addExpense(new Expense(testJob, context.getString(AppResources.StringIds.defaultLabel), 45.00, "Tue, Feb 22, 2011", "Dinner", "Applebees", "Meeting with Chris L."));
	
			}
			if (FeatureFlags.isFeatureThreeUnlocked(context)) {
				testJob.addMileageEntry(new Mileage(testJob, "Sun, Feb 20, 2011", 45.00, null, null, "To airport", "Job to pick up client."));
				testJob.addMileageEntry(new Mileage(testJob, "Sun, Feb 20, 2011", 23.00, null, null, "To airport", "Job to airport."));
				testJob.addMileageEntry(new Mileage(testJob, "Tue, Feb 22, 2011", 55.00, null, null, null, "Job from airport."));
				testJob.addMileageEntry(new Mileage(testJob, "Wed, Feb 22, 2013", 200.00, null, null, null, "What a long drive."));
			}
			if (FeatureFlags.isFeatureTwoUnlocked(context)) {
				testJob.addTimeEntry(new TimeEntry(testJob, "Mon, Feb 21, 2011 08:00", "Mon, Feb 21, 2011 10:00", "Brutalizing work!", "Email", 100.00, "10T206G2"));
				testJob.addTimeEntry(new TimeEntry(testJob, "Mon, Feb 21, 2011 11:00", "Mon, Feb 21, 2011 13:00", "This was easier", "Coding", 100.00, "10T206G2"));
				testJob.addTimeEntry(new TimeEntry(testJob, "Tue, Feb 22, 2011 08:00", "Tue, Feb 22, 2011 10:00", "Brutalizing work!", "Writing", 100.00, "10T206G2"));
				testJob.addTimeEntry(new TimeEntry(testJob, "Mon, Feb 21, 2011 14:00", "Mon, Feb 21, 2011 16:00", "Super easy this time", "Driving", 100.00, "10T299G2"));
				testJob.addTimeEntry(new TimeEntry(testJob, "Tue, Feb 22, 2011 11:00", "Tue, Feb 22, 2011 13:00", "Working through lunch", "Email, Driving", 100.00, "10T299G2"));			
			}
			testJob.addPayment(new Payment(testJob, "Tue, Feb 22, 2011", 100.00, "CHK", "Finally, a check!!", null, null));
		}
		catch (ParseException e) {
			// testJob is assigned before any entry is built, so after a date parse failure the
			// method still returns the job holding the entries added before the failing one.
			Log.e("Job class", "We mis-formatted a date string in the creation of the sample job", e);
		}
		return testJob;
	}
	
	@Override
	public String toString() {
		// Every section header is written even when its list is empty or null; entries come out in
		// current list order.
		String s = "Name: " + name + "\nPurpose: " + purpose + "\nTotal Charges: " + getFormattedTotalCharges() + "\n\nExpenses:";
		if (expenses != null && !expenses.isEmpty()) {
			for (Expense e : expenses) {
				s += "\n" + e;
			}
		}
		s += "\n\nMileage:";
		if (mileageEntries != null && !mileageEntries.isEmpty()) {
			for (Mileage m : mileageEntries) {
				s += "\n" + m;
			}
		}
		s += "\n\nTime:";
		if (timeEntries != null && !timeEntries.isEmpty()) {
			for (TimeEntry t : timeEntries) {
				s += "\n" + t;
			}
		}
		s += "\n\nPayments:";
		if (payments != null && !payments.isEmpty()) {
			for (Payment e : payments) {
				s += "\n" + e;
			}
		}
		return s;
	}
	
	/**
	 * Sums each entry's getCharge; with no entries the result is 0.0.
	 */
	private double getTimeCharges() {
		double sum = 0.0;
		if (timeEntries != null && !timeEntries.isEmpty()) {
			for (TimeEntry t : timeEntries) {
				sum += t.getCharge();
			}
		}		
		return sum;
	}
	
	/**
	 * Adds each entry's getRoundedHours, so rounding is applied per entry before summing rather
	 * than once to the total.
	 */
	public String getTotalTimeText() {
		double totalTime = 0.0;
		if (timeEntries != null && !timeEntries.isEmpty()) {
			for (TimeEntry t : timeEntries) {
				totalTime += t.getRoundedHours();
			}
		}
		return TimeEntry.hoursFormat.format(totalTime);
	}
	
	public String getFormattedTimeCharges() {
		return ExchangeRate.getBaseSymbol() + Expense.amountFormat.format(getTimeCharges());
	}

	/**
	 * Money from mileage, the sum of each entry's getCost, as opposed to getTotalMileage, which
	 * adds distances.
	 */
	private double getMileageCharges() {
		double sum = 0.0;
		if (mileageEntries != null && !mileageEntries.isEmpty()) {
			for (Mileage m : mileageEntries) {
				sum += m.getCost();
			}
		}		
		return sum;		
	}
	
	public double getTotalMileage() {
		double sum = 0.0;
		if (mileageEntries != null && !mileageEntries.isEmpty()) {
			for (Mileage m : mileageEntries) {
				sum += m.getDistance();
			}
		}		
		return sum;		
	}
	
	public String getFormattedMileageCharges() {
		return ExchangeRate.getBaseSymbol() + Expense.amountFormat.format(getMileageCharges());
	}

	/**
	 * Sums getConvertedAmount over the expenses, the same value recalculateTotals counts toward
	 * totalCharges.
	 */
	private double getExpenseCharges() {
		double sum = 0.0;
		if (expenses != null && !expenses.isEmpty()) {
			for (Expense e : expenses) {
				sum += e.getConvertedAmount();
			}
		}		
		return sum;		
	}
	
	/**
	 * Same summing for payments; recalculateTotals stores this result as totalPaid.
	 */
	private double getPaymentCharges() {
		double sum = 0.0;
		if (payments != null && !payments.isEmpty()) {
			for (Payment e : payments) {
				sum += e.getConvertedAmount();
			}
		}		
		return sum;		
	}
	
	public String getFormattedExpenseCharges() {
		return ExchangeRate.getBaseSymbol() + Expense.amountFormat.format(getExpenseCharges());
	}
	
	public String getFormattedPaymentCharges() {
		return ExchangeRate.getBaseSymbol() + Expense.amountFormat.format(getPaymentCharges());
	}


	public Project getClient() {
		return client;
	}

	public ArrayList<TimeEntry> getTimeEntries() {
		return timeEntries;
	}
	
	public void setTimeEntries(ArrayList<TimeEntry> timeEntries) {
		this.timeEntries = timeEntries;
	}

	public void setClient(Project client) {
		this.client = client;
	}
	
	public double getTotalCharges() {
		return totalCharges;
	}


	public double getRate() {
		return rate;
	}


	public void setRate(double rate) {
		this.rate = rate;
	}
	
	/**
	 * Creates a fresh DateRange on each call from the current fields; updateDateRange reassigns
	 * those fields, so a range returned earlier keeps the old dates.
	 */
	public DateRange getDateRange() {
		return new DateRange(startDate, endDate);
	}
	
	/**
	 * Appends and then sorts the whole list with ExpenseComparator, so entries added earlier
	 * through addExpense get reordered too. The other three addAll methods follow the same
	 * pattern, each with its own comparator.
	 */
	public void addAllExpenses(ArrayList<Expense> list) {
		expenses.addAll(list);
		Collections.sort(expenses, new ExpenseComparator());
	}

	public void addAllMileageEntries(ArrayList<Mileage> list) {
		mileageEntries.addAll(list);
		Collections.sort(mileageEntries, new MileageDateComparator());
	}
	
	public void addAllTimeEntries(ArrayList<TimeEntry> list) {
		timeEntries.addAll(list);
		Collections.sort(timeEntries, new TimeEntryComparator());
	}
	public void addAllPayments(ArrayList<Payment> list) {
		payments.addAll(list);
		Collections.sort(payments, new PaymentComparator());
	}

	public ArrayList<Payment> getPayments() {
		return payments;
	}

	public void setPayments(ArrayList<Payment> payments) {
		this.payments = payments;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
	
	public boolean isReimbursable() {
		return reimbursable;
	}
	
	public boolean isActive() {
		return Status.ACTIVE == status;
	}
	
	public boolean isBilled() {
		return Status.BILLED == status;
	}
	
	public boolean isOverdue() {
		return Status.OVERDUE == status;
	}
	
	public boolean isPaid() {
		return Status.PAID == status;
	}

	public void setReimbursable(boolean reimbursable) {
		this.reimbursable = reimbursable;
	}
	
	/**
	 * Returns the stored flag, which reflects the time entries only after updateTimeRunning has
	 * run.
	 */
	public boolean hasRunningTime() {
		return timeRunning;
	}
	
	/**
	 * True as soon as one entry is running (stored as JOB.TIME_RUNNING); the loop stops at the
	 * first running entry. With no entries the flag ends up false.
	 */
	public void updateTimeRunning() {
		timeRunning = false;
		if (timeEntries != null && !timeEntries.isEmpty()) {
			for (TimeEntry entry : timeEntries) {
				if (entry.isRunning()) {
					timeRunning = true;
					break;
				}
			}
		}
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
	
	public void delete(Context context) {
		JobDao.getInstance().updateJobRow(this, context);
	}
	
	public void update(Context context) throws ParseException {
		JobDao.getInstance().loadJobDetails(this, context);
	}

	/**
	 * Sets startDate to the earliest and endDate to the latest date across all four lists. The
	 * flags make the first date seen overwrite both fields, and later dates only widen the range:
	 * an expense on the 3rd and a payment on the 1st give the 1st to the 3rd. With all lists
	 * empty, the previous dates stay. Every entry needs a non-null date, because before and after
	 * are called on it.
	 */
	public void updateDateRange() {
		boolean hasStart = false;
		boolean hasEnd = false;
		for (Expense e : expenses) {
			if (!hasStart || e.getDate().before(startDate)) {
				startDate = e.getDate();
				hasStart = true;
			}
			if (!hasEnd || e.getDate().after(endDate)) {
				endDate = e.getDate();
				hasEnd = true;
			}
		}
		for (Mileage m : mileageEntries) {
			if (!hasStart || m.getDate().before(startDate)) {
				startDate = m.getDate();
				hasStart = true;
			}
			if (!hasEnd || m.getDate().after(endDate)) {
				endDate = m.getDate();
				hasEnd = true;
			}
		}
		for (TimeEntry t : timeEntries) {
			if (!hasStart || t.getDate().before(startDate)) {
				startDate = t.getDate();
				hasStart = true;
			}
			if (!hasEnd || t.getDate().after(endDate)) {
				endDate = t.getDate();
				hasEnd = true;
			}
		}
		for (Payment e : payments) {
			if (!hasStart || e.getDate().before(startDate)) {
				startDate = e.getDate();
				hasStart = true;
			}
			if (!hasEnd || e.getDate().after(endDate)) {
				endDate = e.getDate();
				hasEnd = true;
			}
		}
	}
	
	/**
	 * Reloads details only while unsynced and recalculates only while time is running. The
	 * flag is read before the reload, and the value returned is read after it.
	 */
	public boolean refreshBilling(Context context) throws ParseException {
		if (hasRunningTime()) {
			if (!synced) {
				update(context);
			}
			// Runs whether or not a reload happened, so a synced job still has its totals rebuilt
			// from the lists already in memory.
			recalculateTotals();
		}
		return hasRunningTime(); 
	}
	
	public void setSynced(boolean synced) {
		this.synced = synced;
	}
	



	@Override
	public int hashCode() {
		// The hash covers every field, including the mutable lists, the totals and synced, so
		// adding an entry or changing a total changes it. A Job kept in a hash-based collection
		// must not be changed while it is stored. Booleans map to 1231 or 1237, and each double's
		// 64-bit pattern is folded into 32 bits.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((client == null) ? 0 : client.hashCode());
		result = prime * result + (synced ? 1231 : 1237);
		result = prime * result + ((date == null) ? 0 : date.hashCode());
		result = prime * result
				+ ((expenses == null) ? 0 : expenses.hashCode());
		result = prime * result + (reimbursable ? 1231 : 1237);
		result = prime * result + ((endDate == null) ? 0 : endDate.hashCode());
		result = prime * result
				+ ((mileageEntries == null) ? 0 : mileageEntries.hashCode());
		long temp;
		temp = Double.doubleToLongBits(rate);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result
				+ ((startDate == null) ? 0 : startDate.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((payments == null) ? 0 : payments.hashCode());
		result = prime * result + ((purpose == null) ? 0 : purpose.hashCode());
		result = prime * result + ((status == null) ? 0 : status.hashCode());
		result = prime * result + (timeRunning ? 1231 : 1237);
		result = prime * result
				+ ((timeEntries == null) ? 0 : timeEntries.hashCode());
		temp = Double.doubleToLongBits(totalCharges);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(totalPaid);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares the same fields as hashCode, so equal jobs hash alike. Doubles are compared by
		// bit pattern, which makes NaN equal to NaN but 0.0 unequal to -0.0. The lists are
		// compared element by element, in order.
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		Job other = (Job) obj;
		if (client == null) {
			if (other.client != null)
				return false;
		} else if (!client.equals(other.client))
			return false;
		if (synced != other.synced)
			return false;
		if (date == null) {
			if (other.date != null)
				return false;
		} else if (!date.equals(other.date))
			return false;
		if (expenses == null) {
			if (other.expenses != null)
				return false;
		} else if (!expenses.equals(other.expenses))
			return false;
		if (reimbursable != other.reimbursable)
			return false;
		if (endDate == null) {
			if (other.endDate != null)
				return false;
		} else if (!endDate.equals(other.endDate))
			return false;
		if (mileageEntries == null) {
			if (other.mileageEntries != null)
				return false;
		} else if (!mileageEntries.equals(other.mileageEntries))
			return false;
		if (Double.doubleToLongBits(rate) != Double.doubleToLongBits(other.rate))
			return false;
		if (startDate == null) {
			if (other.startDate != null)
				return false;
		} else if (!startDate.equals(other.startDate))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (payments == null) {
			if (other.payments != null)
				return false;
		} else if (!payments.equals(other.payments))
			return false;
		if (purpose == null) {
			if (other.purpose != null)
				return false;
		} else if (!purpose.equals(other.purpose))
			return false;
		if (status != other.status)
			return false;
		if (timeRunning != other.timeRunning)
			return false;
		if (timeEntries == null) {
			if (other.timeEntries != null)
				return false;
		} else if (!timeEntries.equals(other.timeEntries))
			return false;
		if (Double.doubleToLongBits(totalCharges) != Double
				.doubleToLongBits(other.totalCharges))
			return false;
		if (Double.doubleToLongBits(totalPaid) != Double
				.doubleToLongBits(other.totalPaid))
			return false;
		return true;
	}

	/**
	 * Returns now unless sync is enabled (it defaults to true) and the last check was less than
	 * the interval ago, in which case it returns the saved sync date. With the default "5" the
	 * interval is 300000 ms, so a check 120000 ms ago reuses the saved date and one 400000 ms ago
	 * returns now. A missing last-check value reads as 0, which gives a huge gap and returns now.
	 * The interval string must hold a whole number for Long.valueOf.
	 */
	public static Date getSyncedDate(Context context) {
		Date lastSynced = Calendar.getInstance().getTime();
		Date now = lastSynced;
		
		// reuse the saved sync date if the last check lies within the sync interval
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean syncEnabled = prefs.getBoolean(context.getString(AppResources.StringIds.syncEnabledKey), true); // default to true
		if (syncEnabled) {
			String interval = prefs.getString(context.getString(AppResources.StringIds.syncIntervalKey), DEFAULT_INTERVAL); // interval in minutes
			long minuteInterval = 60L * 1000L * Long.valueOf(interval); // interval in milliseconds
			long lastSyncedCheck = prefs.getLong(context.getString(AppResources.StringIds.lastCheckKey), 0);
			if ((now.getTime() - lastSyncedCheck) < minuteInterval) {
				long savedTime = prefs.getLong(context.getString(AppResources.StringIds.syncedDateKey), 0);
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(savedTime);
				lastSynced = c.getTime();
			}
		}
		return lastSynced;
	}
	
	/**
	 * Stores the given date together with the current time as the last check, the two values that
	 * getSyncedDate tests against its interval; commit writes them before returning.
	 */
	public static void saveSyncDate(Date date, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(context.getString(AppResources.StringIds.syncedDateKey), date.getTime());
		editor.putLong(context.getString(AppResources.StringIds.lastCheckKey), Calendar.getInstance().getTimeInMillis());
		editor.commit();
	}
}
