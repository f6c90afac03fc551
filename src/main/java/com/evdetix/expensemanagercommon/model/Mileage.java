package com.evdetix.expensemanagercommon.model;

import android.content.Context;

import com.evdetix.expensemanagercommon.database.MileageDao;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Mileage entry for a vehicle Job; its cost is distance times a rate copied from the vehicle when
 * the vehicle is set.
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
	private Double parkingCost;
	private Double tollCost;
	private String note;		
	private Job vehicle;
	private double rate;
	private String description;

	public Mileage(){

	}

	public Mileage(Job vehicle, String dateString, String distanceString, String tollString, String parkingString, String description, String note) throws ParseException{
		
		// Distance starts at 0 and toll and parking at null, so blank inputs mean "no cost" rather
		// than zero.
		Double distance = 0d;
		Double tollCost = null;
		Double parkingCost = null;

		try{
			// Commas become dots so "12,5" parses as 12.5; a null distanceString throws
			// NullPointerException, which the catch below does not handle.
			distance = Double.valueOf(distanceString.replace(',', '.'));
			
			if(tollString != null && tollString.trim().length() > 0){
				tollCost = Double.valueOf(tollString.replace(',', '.'));
			}
			if(parkingString != null && parkingString.trim().length() > 0){
				parkingCost = Double.valueOf(parkingString.replace(',', '.'));
			}
		}catch(NumberFormatException ex) {
			// An unparsable value leaves it and the values after it unset; a distance already
			// parsed is kept. tollCost is not reset here, so a bad parking value after a good toll
			// keeps the toll, and a bad toll leaves it null anyway.
			parkingCost = null;
		}
		
		initialize(vehicle, dateString, distance, tollCost, parkingCost, description, note);
	}

	public Mileage(Job vehicle, String dateString, Double distance, Double tollCost, Double parkingCost, String description, String note) throws ParseException{
		initialize(vehicle, dateString, distance, tollCost, parkingCost, description, note);
	}
		
	private void initialize(Job vehicle, String dateString, Double distance, Double tollCost, Double parkingCost, String description, String note) throws ParseException{
		this.vehicle = vehicle;
		if(vehicle != null){
			// The rate is copied, so later changes to the vehicle's rate do not reprice this
			// entry; with no vehicle the cost is always 0.
			this.rate = vehicle.getRate();
		}else{
			this.rate = 0d;
		}
		// Parsing runs after vehicle and rate are set, so a ParseException leaves a partly
		// initialized object.
		this.date = Expense.dateFormat.parse(dateString);
		this.distance = distance;
		this.tollCost = tollCost;
		this.parkingCost = parkingCost;
		this.description = description;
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

	public Job getVehicle() {
		return vehicle;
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
	 * toll or parking strings keep the previous values instead of clearing them.
	 */
	public void update(String dateString, String distanceString, String tollString, String parkingString, String description,
			String note) throws ParseException{

		this.date = Expense.dateFormat.parse(dateString);
		this.distance = Double.valueOf(distanceString.replace(',', '.'));
		
		if(tollString != null && tollString.trim().length() > 0){
			this.tollCost = Double.valueOf(tollString.replace(',', '.'));
		}
		if(parkingString != null && parkingString.trim().length() > 0){
			this.parkingCost = Double.valueOf(parkingString.replace(',', '.'));
		}
		
		this.description = description;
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

	public double computeCost(Double distance2) {
		// Example: 120.0 distance at rate 0.5 gives 60.0.
		return distance2 * rate;
	}

	public void delete(Context context) throws ParseException{
		MileageDao.getInstance().deleteMileage(this, context);
		// The vehicle is written again after the entry is removed or saved, in this order.
		vehicle.create(context);
	}

	public void save(Context context) throws ParseException{
		MileageDao.getInstance().save(this, context);
		vehicle.create(context);
	}
	
	public String toString(){
		return getDateText()+"; "+getCostLabel()+"; "+getDistanceLabel();
	}

	public Double getTollCost() {
		return tollCost;
	}

	public void setTollCost(Double tollCost) {
		this.tollCost = tollCost;
	}

	public Double getParkingCost() {
		return parkingCost;
	}

	public void setParkingCost(Double parkingCost) {
		this.parkingCost = parkingCost;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Vehicle and description are left out of both hashCode and equals, so entries differing
		// only there compare equal.
		result = prime * result + ((date == null) ? 0 : date.hashCode());
		result = prime * result
				+ ((distance == null) ? 0 : distance.hashCode());
		result = prime * result
				+ ((parkingCost == null) ? 0 : parkingCost.hashCode());
		result = prime * result + ((note == null) ? 0 : note.hashCode());
		long temp;
		temp = Double.doubleToLongBits(rate);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result
				+ ((tollCost == null) ? 0 : tollCost.hashCode());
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
		if (parkingCost == null) {
			if (other.parkingCost != null)
				return false;
		} else if (!parkingCost.equals(other.parkingCost))
			return false;
		if (note == null) {
			if (other.note != null)
				return false;
		} else if (!note.equals(other.note))
			return false;
		if (Double.doubleToLongBits(rate) != Double.doubleToLongBits(other.rate))
			return false;
		if (tollCost == null) {
			if (other.tollCost != null)
				return false;
		} else if (!tollCost.equals(other.tollCost))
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

	public void setVehicle(Job vehicle) {
		this.vehicle = vehicle;
		// Unlike initialize, a null vehicle keeps the previous rate.
		if(vehicle != null){
			this.rate = vehicle.getRate();
		}
	}

	public boolean isWithinRange(Date dateFrom, Date dateTo) {
		// Both bounds are inclusive: a date equal to dateFrom or dateTo is in range.
		return !(date.after(dateTo) || date.before(dateFrom));
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
