/*
 * A Transaction that adds a label and the Job account it belongs to. Date, amount, currency code,
 * currency and rate go through Transaction's initialize when it is built and through populate on
 * update. save and delete go through PaymentDao and then call create on the account, so the job is
 * written again after each change.
 */
package com.evdetix.expensemanagercommon.model;

import android.content.Context;

import com.evdetix.expensemanagercommon.database.PaymentDao;

import java.text.ParseException;

public class Payment extends Transaction{
	
	private static final long serialVersionUID = 3116845940571236283L;
	
	private String label;
	private Job account;
	
	public Payment(){
		
	}

	public Payment(Job account, String dateString, double amount, String label, 
			String code, String currency, Double rate) throws ParseException{
		
		// The inherited transaction fields are set first, then this class's account and label.
		super.initialize(dateString, amount, code, currency, rate);
		
		initialize(account, label);

	}

	/**
	 * Its parameter list differs from Transaction's initialize, so it sets only the two fields
	 * this class adds.
	 */
	private void initialize(Job account, String label) {
		this.account = account;
		this.label = label;
	}

	public Job getAccount() {
		return account;
	}

	/**
	 * Reads the inherited description, not the label; a blank or all-whitespace description counts
	 * as no note.
	 */
	public boolean hasNote() {
		return description != null && description.trim().length() != 0;
	}

	/**
	 * The account is left unchanged. populate takes the amount before the date, the reverse of
	 * initialize.
	 */
	public void update(String dateString, double amount, String label, String code, String currency, double rate) throws ParseException {
		super.populate(amount, dateString, code, currency, rate);

		this.label = label;
	}

	public void delete(Context context) throws ParseException{
		PaymentDao.getInstance().deletePayment(this, context);
		// The account must be set; the no-argument constructor leaves it null, so call setAccount
		// before save or delete.
		account.create(context);
	}

	public void save(Context context) throws ParseException {
		PaymentDao.getInstance().savePayment(this, context);
		account.create(context);
	}
	
	public String toString(){
		return formatDate()+"; "+getFormattedAmount()+"; "+getLabel();
	}

	public void setAccount(Job account) {
		this.account = account;
	}

	/**
	 * Adds the label to Transaction's hash; the account is not part of hashCode or equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((label == null) ? 0 : label.hashCode());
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
		Payment other = (Payment) obj;
		if (label == null) {
			if (other.label != null)
				return false;
		} else if (!label.equals(other.label))
			return false;
		return true;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * For example, a formatted amount "$12.50" and label "Rent" give "$12.50 Rent".
	 */
	public String getFullLabel() {
		return getFormattedAmount() + " " + getLabel();
	}
	
}
