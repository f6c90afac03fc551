/*
 * Models one timed work record for a job: its date, start and end, stored minutes, rate, label,
 * tags, and running, fresh and flagged states. Time builds up in minutes. While an entry runs,
 * startTime marks the last moment already counted, and each addElapsed call (via stopAt,
 * stopIfRunning, and so any charge or hours read) adds the time since then and moves startTime
 * forward. The charge is the minutes rounded up by the client's increment, converted to hours and
 * multiplied by the rate. The editing methods rewrite start and end from the date and the minutes.
 * save and delete go through the TimeDao singleton and then call create on the job.
 */
package com.evdetix.expensemanagercommon.model;

import android.annotation.SuppressLint;
import android.content.Context;

import com.evdetix.expensemanagercommon.database.TimeDao;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeEntry extends BaseEntity {

	private static final long serialVersionUID = 3948170019325644282L;
	/**
	 * Static formats shared by all entries; dateTimeFormat is also the pattern the String
	 * constructor parses.
	 */
	public final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
	public final static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy");
	public final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * Both decimal formats give two places, e.g. 1.5 becomes "1.50".
	 */
	public final static DecimalFormat amountFormat = new DecimalFormat("0.00");
	public final static DecimalFormat hoursFormat = new DecimalFormat("0.00");
	private Job job;
	private Date date;
	/**
	 * While running, startTime is the last moment already counted into minutes; otherwise the
	 * editing methods reset it.
	 */
	private Date startTime;
	private Date endTime;
	/**
	 * Stored duration; it is not recomputed from startTime and endTime, and the charge is based on
	 * it.
	 */
	private int minutes;
	private String description;
	private double rate;
	private String label;
	private boolean running;
	private String tags;
	/**
	 * fresh is set only by createEntry and cleared when stopAt stops the timer; flagged is set
	 * only by the ten-argument constructor and copy.
	 */
	private boolean fresh;
	private boolean flagged;


	/**
	 * Returns copy(), so the clone keeps the id and flag rather than going through Object.clone.
	 */
	public Object clone(){
		return copy();
	}


	/**
	 * Starts a new entry for the job with start and end at now, zero minutes and the client's
	 * rate. The final true sets both running and flagged through the ten-argument constructor.
	 */
	public static TimeEntry createEntry(Job job, Date date){

		TimeEntry ret = new TimeEntry(job, date, Calendar.getInstance().getTime(), 
				Calendar.getInstance().getTime(), 0, "", "", job.getClient().getRate(), "", true);

		ret.fresh = true;
		return ret;
	}

	/**
	 * Parses date and endTime with dateTimeFormat, and the date also becomes the start. Minutes
	 * are the DateRange duration only when both strings are non-null, else 0. Passing false leaves
	 * the entry not running and not flagged.
	 */
	public TimeEntry(Job job, String date, String endTime, String description, String tags, double rate, String label) throws ParseException{

		Date newdate;
		if (date != null)
			newdate = dateTimeFormat.parse(date);
		else
			newdate = null;

		Date end;
		if (endTime != null)
			end = dateTimeFormat.parse(endTime);
		else
			end = null;

		assignFields(job, newdate, newdate, end, newdate != null && end != null ? (new DateRange(newdate, end)).getDurationMinutes() : 0, description, tags, rate, label, false);
	}

	/**
	 * The last argument is stored as flagged and also passed to assignFields as the running state.
	 */
	public TimeEntry(Job job, Date date, Date startTime, Date endTime, int minutes, String description, String tags, double rate, String label, boolean flagged){
		this.flagged = flagged;
		assignFields(job, date, startTime, endTime, minutes, description, tags, rate, label, flagged);
	}

	private void assignFields(Job job, Date date, Date startTime, Date endTime, int minutes, String description, String tags, double rate, String label, boolean isRunning){

		this.job = job;
		this.date = date;
		this.startTime = startTime;
		this.endTime = endTime;
		this.minutes = minutes;
		this.description = description;
		this.tags = tags;
		this.rate = rate;
		this.label = label;
		this.running = isRunning;
	}


	public Job getJob(){
		return this.job;
	}

	public Date getDate(){
		return this.date;
	}

	public String getDescription(){
		return this.description;
	}

	public double getRate(){
		return this.rate;
	}

	public String getLabel(){
		return this.label;
	}


	/**
	 * Text made only of whitespace counts as no description.
	 */
	public boolean hasDescription(){
		return this.description != null && this.description.trim().length() > 0;
	}

	public String formatDateTime(){
		return dateTimeFormat.format(this.date);
	}

	public String formatEndTime(){
		return dateTimeFormat.format(this.endTime);
	}

	public String formatDate(){
		return dateFormat.format(this.date);
	}

	/**
	 * Shows the clock time of date, not of startTime.
	 */
	public String formatTime(){
		return timeFormat.format(this.date);
	}

	public String formatRate(){
		return amountFormat.format(this.rate);
	}


	/**
	 * A charge of -1 or less shows as "..."; otherwise the base currency symbol is put before the
	 * two-place amount.
	 */
	public String getFormattedCharge(){

		return this.getCharge() > -1 ? ExchangeRate.getBaseSymbol() + amountFormat.format(this.getCharge()) : "...";
	}


	/**
	 * On a running entry this first folds elapsed time into minutes, so reading it changes state.
	 * Example: 105 rounded minutes is 1.75 hours, and at a rate of 40 the charge is 70.0.
	 */
	public double getCharge(){

		return this.getHoursWorked() * this.rate;
	}

	/**
	 * Gives -1 when minutes is negative, otherwise rounded minutes divided by 60. stopIfRunning
	 * counts the time so far but leaves the timer running.
	 */
	private double getHoursWorked(){

		this.stopIfRunning();
		return this.getMinutes() > -1 ? Double.valueOf(this.getRoundedMinutes()) / 60 : -1;
	}

	public double getRoundedHours(){

		// Replacing a comma decimal separator with a dot lets Double.valueOf parse the formatted
		// text. Example: 100 rounded minutes is 1.666..., which formats to "1.67" and returns
		// 1.67.
		String str = hoursFormat.format(this.getHoursWorked()).replace(',', '.');
		return Double.valueOf(str);
	}

	/**
	 * Only the part past the whole hour is rounded up to the client increment. Example: 75
	 * minutes with a 15 minute increment gives 15 past the hour, so 75; 80 minutes gives 20, so 2
	 * blocks rounded up to 3, which is 60 + 45 = 105.
	 */
	private int getRoundedMinutes(){

		Job job = this.job;
		int increment = job.getClient().getIncrementMinutes();
		int roundedMins = this.getMinutes();

		// A zero or negative increment keeps the stored minutes. Whole hours (remainder 0) and
		// negative totals also stay as stored.
		if (increment > 0){

			int mins = this.getMinutes() % 60;
			int blocks = mins / increment;
			
			if ((mins % increment) > 0)
				blocks++;

			//save the rounded minutes only if there are any minutes.
			roundedMins = mins > 0 ? (this.getMinutes() - mins) + (blocks * increment) : roundedMins;
		}

		return roundedMins;
	}

	public String formatRoundedHours(){
		return hoursFormat.format(this.getRoundedHours());
	}


	/**
	 * Uses raw minutes, with no client rounding and no running time folded in, e.g. 100 gives
	 * "1.67".
	 */
	public String formatHours(){
		return hoursFormat.format((double)this.getMinutes() / 60);
	}


	/**
	 * The DAO call runs first, then create is run on the owning job with the same context.
	 */
	public void delete(Context ctx) throws ParseException{
		TimeDao.getInstance().deleteTime(this, ctx);
		this.job.create(ctx);
	}

	public void save(Context ctx) throws ParseException{

		TimeDao.getInstance().saveTime(this, ctx);
		this.job.create(ctx);
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + minutes;
		result = prime * result + ((endTime == null) ? 0 : endTime.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + ((job == null) ? 0 : job.hashCode());
		result = prime * result + ((startTime == null) ? 0 : startTime.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		long temp;
		temp = Double.doubleToLongBits(rate);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + (running ? 1231 : 1237);
		result = prime * result + ((date == null) ? 0 : date.hashCode());
		result = prime * result + ((tags == null) ? 0 : tags.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		TimeEntry other = (TimeEntry) obj;
		if (minutes != other.minutes)
			return false;
		if (endTime == null) {
			if (other.endTime != null)
				return false;
		}
		else if (!endTime.equals(other.endTime))
			return false;
		if (label == null) {
			if (other.label != null)
				return false;
		}
		else if (!label.equals(other.label))
			return false;
		if (job == null) {
			if (other.job != null)
				return false;
		}
		else if (!job.equals(other.job))
			return false;
		if (startTime == null) {
			if (other.startTime != null)
				return false;
		}
		else if (!startTime.equals(other.startTime))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		}
		else if (!description.equals(other.description))
			return false;
		if (Double.doubleToLongBits(rate) != Double.doubleToLongBits(other.rate))
			return false;
		if (running != other.running)
			return false;
		if (date == null) {
			if (other.date != null)
				return false;
		}
		else if (!date.equals(other.date))
			return false;
		if (tags == null) {
			if (other.tags != null)
				return false;
		}
		else if (!tags.equals(other.tags))
			return false;
		return true;
	}




	public void setJob(Job job) {
		this.job = job;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public void setRate(double rate) {
		this.rate = rate;
	}


	public void setLabel(String label) {
		this.label = label;
	}


	public void setDuration(String hours, String minutes) {

		/* the re-calculation of start and end dates depend on the values in the minutes field of this object,
		 * so we need to ensure that they happen in order. In this method, we assign the minutes before
		 * calculating the end date.
		 */

		int jobIdleHours = hours != null && hours.trim().length() > 0 
				? Integer.valueOf(hours.trim())
				: 0;

				int jobIdleMinutes = minutes != null && minutes.trim().length() > 0
						? Integer.valueOf(minutes.trim())
						: 0;

						// Blank or null text counts as 0, and other non-numeric text throws
						// NumberFormatException. Example: "1" and "30" give 90 minutes.
						int calculatedMinutes = (jobIdleHours * 60) + jobIdleMinutes;
						this.minutes = calculatedMinutes;

						// A running entry keeps the typed minutes and starts counting again from
						// now. A stopped one starts at the entry date and ends that many minutes
						// later.
						if (this.isRunning()){

							this.startTime = Calendar.getInstance().getTime();
							this.endTime = Calendar.getInstance().getTime();
						} else {

							this.startTime = new Date(this.date.getTime());
							this.setEndFromMinutes(calculatedMinutes);
						}
	}

	public void setDate(Date date, boolean isForNew){

		// The date is copied, so later changes to the caller's Date don't reach the entry.
		this.date = new Date(date.getTime());
		Date now = Calendar.getInstance().getTime();

		// For a new entry the end is the later of the date and now, and minutes restart at 0.
		// addElapsed then fills them with the DateRange duration from date to that end and leaves
		// startTime equal to the end.
		if (isForNew){

			this.startTime = new Date(this.date.getTime());

			if (this.date.after(now))
				this.endTime = new Date(this.date.getTime());
			else
				this.endTime = new Date(now.getTime());

			this.minutes = 0;
			this.addElapsed(this.endTime);
		}
		else {

			// For an existing entry the minutes are kept; the end is only pulled up to the date
			// when it falls before it.
			this.startTime = new Date(now.getTime());

			//if the end date is before the entry date reset it.
			if (this.endTime.before(this.date))
				this.endTime = new Date(this.date.getTime());

		}

		//For running timers whose date is not in the future, start and end date will be the current date.
		if (this.isRunning() && !this.date.after(now)){
			this.startTime = new Date(now.getTime());
			this.endTime = new Date(now.getTime());
		}
	}

	public void setEndDate(Date endDate, boolean setMinutes){
		// With setMinutes, minutes become the DateRange from date to the new end. Without it,
		// minutes are kept and start moves to now.
		this.endTime = new Date(endDate.getTime());
		
		if (setMinutes){
			this.startTime =  new Date(this.date.getTime());
			this.minutes = (new DateRange(this.date, this.endTime)).getDurationMinutes();
		}
		else 
			this.startTime = Calendar.getInstance().getTime();
	}

	/**
	 * Does nothing if already running. Minutes are kept, so time counted later adds to them.
	 */
	public void startTimer(){

		if (!this.running){
			Date now = Calendar.getInstance().getTime();
			this.startTime = new Date(now.getTime());
			this.endTime = new Date(now.getTime());
			this.running = true;
		}
	}

	public void stop(){
		this.stopAt(Calendar.getInstance().getTime());
	}


	/**
	 * Stop the timer if it's running. Adds the number of minutes between the start and the supplied end date/time and marks the timer as being stopped.
	 */
	public void stopAt(Date endDate){

		if (this.running){
			this.addElapsed(endDate);
			this.running = false;
			this.fresh = false;
		}
	}

	/**
	 * The end is set from the old startTime before minutes grow and startTime moves to the given
	 * end. That way the next call counts only later time, and the end is not placed from the new
	 * start.
	 */
	private void addElapsed(Date elapsedEndDate){

		DateRange range = new DateRange(this.startTime, elapsedEndDate);
		int timerMinutes = range.getDurationMinutes();

		this.setEndFromMinutes(timerMinutes);

		this.minutes += timerMinutes;
		this.startTime = new Date(elapsedEndDate.getTime());
	}

	/**
	 * Unlike stopAt, this counts elapsed time but leaves running and fresh unchanged, and it
	 * returns the running state.
	 */
	public boolean stopIfRunning(){

		if (this.running)
			this.addElapsed(Calendar.getInstance().getTime());


		return this.running;
	}

	/**
	 * Sets the end to startTime plus the given minutes; a negative count moves it earlier.
	 */
	private void setEndFromMinutes(int minutes){

		Calendar cal = Calendar.getInstance();
		cal.setTime(this.startTime);
		cal.add(Calendar.MINUTE, minutes);
		this.endTime = cal.getTime();
	}

	public Date getStartTime(){
		return this.startTime;
	}


	public int getMinutes() {
		return minutes;
	}

	public String getHoursText() {
		return String.valueOf(hourPart(this.getMinutes()));
	}

	public String getMinutesText() {
		return String.valueOf(minutePart(this.getMinutes()));
	}

	/**
	 * Negative totals give 0 for both parts. Example: 135 gives 2 and 15, so formatDuration
	 * returns "2h 15m", while 45 gives "0h 45m".
	 */
	private static int minutePart(int totalMinutes){
		int minutes = totalMinutes > 0 ? totalMinutes : 0;
		return totalMinutes > 59 ? totalMinutes % 60 : minutes;
	}

	private static int hourPart(int totalMinutes){
		return totalMinutes > 59 ? (totalMinutes / 60) : 0;
	}

	public static String formatDuration(int minutes){
		return hourPart(minutes) + "h " + minutePart(minutes) + "m";
	}

	public String getDurationText(){
		return formatDuration(this.minutes);
	}


	public Date getEndTime() {
		return endTime;
	}



	public boolean isRunning() {
		return running;
	}

	public void setDetails(String label, double rate, String description, String tags) {

		this.description = description;
		this.rate = rate;
		this.label = label;
		this.tags = tags;
	}


	public TimeEntry copy(){

		TimeEntry copy = this.newCopy();
		// copy keeps the id and the flag so it stands for the same stored row; newCopy leaves the
		// id unset.
		copy.setId(this.id);
		copy.flagged = this.flagged;
		return copy;
	}


	/**
	 * Passes running as the last constructor argument, so the new entry's running and flagged both
	 * follow this entry's running state. The id stays unset and fresh stays false.
	 */
	public TimeEntry newCopy(){

		return new TimeEntry(job, date, startTime, endTime, minutes, description,
				tags, rate, label, running);

	}


	/**
	 * Example: a rate of 25 gives the base symbol followed by "25.00/hr".
	 */
	public String getRateLabel() {
		return ExchangeRate.getBaseSymbol() + formatRate() + "/hr";
	}


	/**
	 * Both bounds are inclusive, so a date equal to fromDate or toDate is in range.
	 */
	public boolean isWithinRange(Date fromDate, Date toDate) {

		return !this.date.after(toDate) && !this.date.before(fromDate);
	}


	public void setTags(String tags) {
		this.tags = tags;
	}


	public String getTags() {
		return this.tags;
	}


	public boolean isNew() {
		return this.fresh;
	}


	public boolean isFlagged() {
		return this.flagged;
	}
}
