package com.evdetix.expensemanagercommon.model;

import android.content.Context;

import com.evdetix.expensemanagercommon.database.MileageDao;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Mileage entry for a Job; its cost is distance times a rate copied from the job when the
 * job is set.
 */
public class Mileage extends BaseEntity {
	
	private static final long serialVersionUID = 875956267102683081L;
	private static final String milesLabel = "mi";
	private static final String kilometersLabel = "km";
	/**
	 * Shared by every instance and changed only through setUnit, so switching systems relabels all
	 * distances at once without converting them.
	 */
	private static String unit = milesLabel;
	public static final DecimalFormat distanceFormat = new DecimalFormat("0.0");
	private Date date;
	private Double distance;
	private Double endMileage;
	private Double startMileage;
	private String note;		
	private Job job;
	private double rate;
	private String tags;

	public Mileage(){

	}

	public Mileage(Job job, String dateString, String distanceString, String startString, String endString, String tags, String note) throws ParseException{
		
		// Distance starts at 0 and the start and end readings at null, so blank inputs mean "no
		// reading" rather than zero.
		Double distance = 0d;
		Double startMileage = null;
		Double endMileage = null;

		try{
			// Commas become dots so "12,5" parses as 12.5; a null distanceString throws
			// NullPointerException, which the catch below does not handle.
			distance = Double.valueOf(distanceString.replace(',', '.'));
			
			if(startString != null && startString.trim().length() > 0){
				startMileage = Double.valueOf(startString.replace(',', '.'));
			}
			if(endString != null && endString.trim().length() > 0){
				endMileage = Double.valueOf(endString.replace(',', '.'));
			}
		}catch(NumberFormatException ex) {
			// An unparsable value leaves it and the values after it unset; a distance already
			// parsed is kept. startMileage is not reset here, so a bad end value after a good start
			// keeps the start, and a bad start leaves it null anyway.
			endMileage = null;
		}
		
		initialize(job, dateString, distance, startMileage, endMileage, tags, note);
	}

	public Mileage(Job job, String dateString, Double distance, Double startMileage, Double endMileage, String tags, String note) throws ParseException{
		initialize(job, dateString, distance, startMileage, endMileage, tags, note);
	}
		
	private void initialize(Job job, String dateString, Double distance, Double startMileage, Double endMileage, String tags, String note) throws ParseException{
		this.job = job;
		if(job != null){
			// The rate is copied, so later changes to the job's rate do not reprice this
			// entry; with no job the cost is always 0.
			this.rate = job.getRate();
		}else{
			this.rate = 0d;
		}
		// Parsing runs after job and rate are set, so a ParseException leaves a partly
		// initialized object.
		this.date = Expense.dateFormat.parse(dateString);
		this.distance = distance;
		this.startMileage = startMileage;
		this.endMileage = endMileage;
		this.tags = tags;
		this.note = note;
	}

	public static String getUnit() {
		return unit;
	}

	public Double getDistance() {
		return distance;
	}

	public String getCostLabel() {
		return ExchangeRate.getBaseSymbol() + Expense.amountFormat.format(getCost());
	}

	public double getCost() {
		// A null distance throws NullPointerException on unboxing.
		return computeCost(distance);
		
	}

	public String getNote() {
		return note;
	}

	public String getDateText() {
		return (Expense.dateFormat.format(date));
	}

	public Job getJob() {
		return job;
	}

	public Date getDate() {
		return date;
	}
	
	public CharSequence getDistanceLabel() {
		return distanceFormat.format(distance) + " " + unit;
	}

	public boolean hasNote() {
		return note != null && note.trim().length() != 0;
	}

	/**
	 * Unlike the string constructor, bad numbers propagate as NumberFormatException, and blank
	 * start or end strings keep the previous values instead of clearing them.
	 */
	public void update(String dateString, String distanceString, String startString, String endString, String tags,
			String note) throws ParseException{

		this.date = Expense.dateFormat.parse(dateString);
		this.distance = Double.valueOf(distanceString.replace(',', '.'));
		
		if(startString != null && startString.trim().length() > 0){
			this.startMileage = Double.valueOf(startString.replace(',', '.'));
		}
		if(endString != null && endString.trim().length() > 0){
			this.endMileage = Double.valueOf(endString.replace(',', '.'));
		}
		
		this.tags = tags;
		this.note = note;
	}
	
	public static void setUnit(String measurementSystem){
		// Any value other than "Imperial", including other case, selects kilometres; a null
		// argument throws.
		if(measurementSystem.equals("Imperial")){
			unit = milesLabel;
		}else{
			unit = kilometersLabel;
		}
	}

	public double computeCost(Double distance) {
		// Example: 120.0 distance at rate 0.5 gives 60.0.
		return distance * rate;
	}

	public void delete(Context context) throws ParseException{
		MileageDao.getInstance().deleteMileage(this, context);
		// The job is written again after the entry is removed or saved, in this order.
		job.create(context);
	}

	public void save(Context context) throws ParseException{
		MileageDao.getInstance().save(this, context);
		job.create(context);
	}
	
	public String toString(){
		return getDateText()+"; "+getCostLabel()+"; "+getDistanceLabel();
	}

	public Double getStartMileage() {
		return startMileage;
	}

	public void setStartMileage(Double startMileage) {
		this.startMileage = startMileage;
	}

	public Double getEndMileage() {
		return endMileage;
	}

	public void setEndMileage(Double endMileage) {
		this.endMileage = endMileage;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Job and tags are left out of both hashCode and equals, so entries differing
		// only there compare equal.
		result = prime * result + ((date == null) ? 0 : date.hashCode());
		result = prime * result
				+ ((distance == null) ? 0 : distance.hashCode());
		result = prime * result
				+ ((endMileage == null) ? 0 : endMileage.hashCode());
		result = prime * result + ((note == null) ? 0 : note.hashCode());
		long temp;
		temp = Double.doubleToLongBits(rate);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result
				+ ((startMileage == null) ? 0 : startMileage.hashCode());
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
		Mileage other = (Mileage) obj;
		if (date == null) {
			if (other.date != null)
				return false;
		} else if (!date.equals(other.date))
			return false;
		if (distance == null) {
			if (other.distance != null)
				return false;
		} else if (!distance.equals(other.distance))
			return false;
		if (endMileage == null) {
			if (other.endMileage != null)
				return false;
		} else if (!endMileage.equals(other.endMileage))
			return false;
		if (note == null) {
			if (other.note != null)
				return false;
		} else if (!note.equals(other.note))
			return false;
		if (Double.doubleToLongBits(rate) != Double.doubleToLongBits(other.rate))
			return false;
		if (startMileage == null) {
			if (other.startMileage != null)
				return false;
		} else if (!startMileage.equals(other.startMileage))
			return false;
		return true;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public void setDate(Date date) {
		this.date = date;
	}
	
	public void setNote(String note) {
		this.note = note;
	}

	public void setJob(Job job) {
		this.job = job;
		// Unlike initialize, a null job keeps the previous rate.
		if(job != null){
			this.rate = job.getRate();
		}
	}

	public boolean isWithinRange(Date dateFrom, Date dateTo) {
		// Both bounds are inclusive: a date equal to dateFrom or dateTo is in range.
		return !(date.after(dateTo) || date.before(dateFrom));
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

}
