package com.evdetix.expensemanagercommon.model;

import android.content.Context;

import com.evdetix.expensemanagercommon.AppResources.DrawableIds;
import com.evdetix.expensemanagercommon.AppResources.StringIds;
import com.evdetix.expensemanagercommon.database.ExpenseDao;
import com.evdetix.expensemanagercommon.files.FileUtils;

import java.io.File;
import java.text.ParseException;

/**
 * An expense entry with a job, tag, merchant and an optional attachment file stored in the app's
 * external files directory; equality adds these fields to the checks made by Transaction.
 */
public class Expense extends Transaction {

private static final long serialVersionUID = 4241359630301765959L;

	private Job job;
	private String tag;
	private String paymentMethod;
	private String merchant;
	private String attachmentName;

	/**
	 * Maps a localized category label to its icon by comparing against each label string in the
	 * current locale, so a label saved under another locale falls through to the default icon. A
	 * null label matches nothing and also gets the default.
	 */
	public static int resIdForLabel(String label, Context ctx) {
		int resId = 0;
		if (ctx.getString(StringIds.categoryLabel1).equals(label)) {
			resId = DrawableIds.categoryIcon1;
		}	else if (ctx.getString(StringIds.categoryLabel2).equals(label)) {
			resId = DrawableIds.categoryIcon2;
		}	else if (ctx.getString(StringIds.categoryLabel3).equals(label)) {
			resId = DrawableIds.categoryIcon3;
		}	else if (ctx.getString(StringIds.categoryLabel4).equals(label)) {
			resId = DrawableIds.categoryIcon4;
		}	else if (ctx.getString(StringIds.categoryLabel5).equals(label)) {
			resId = DrawableIds.categoryIcon5;
		}	else if (ctx.getString(StringIds.categoryLabel6).equals(label)) {
			resId = DrawableIds.categoryIcon6;
		}	else if (ctx.getString(StringIds.categoryLabel7).equals(label))	{
			resId = DrawableIds.categoryIcon7;
		}	else if (ctx.getString(StringIds.categoryLabel8).equals(label)){
			resId = DrawableIds.categoryIcon8;
		}	else if (ctx.getString(StringIds.categoryLabel9).equals(label)){
			resId = DrawableIds.categoryIcon9;
		}	else if (ctx.getString(StringIds.categoryLabel10).equals(label)){
			resId = DrawableIds.categoryIcon10;
		}	else if (ctx.getString(StringIds.categoryLabel11).equals(label)){
			resId = DrawableIds.categoryIcon11;
		}	else if (ctx.getString(StringIds.categoryLabel12).equals(label)){
			resId = DrawableIds.categoryIcon12;
		}	else if (ctx.getString(StringIds.categoryLabel13).equals(label)){
			resId = DrawableIds.categoryIcon13;
		}	else if (ctx.getString(StringIds.categoryLabel14).equals(label)){
			resId = DrawableIds.categoryIcon14;
		}	else if (ctx.getString(StringIds.categoryLabel15).equals(label)){
			resId = DrawableIds.categoryIcon15;
		}	else if (ctx.getString(StringIds.categoryLabel16).equals(label)){
			resId = DrawableIds.categoryIcon16;
		}	else if (ctx.getString(StringIds.categoryLabel17).equals(label)){
			resId = DrawableIds.categoryIcon17;
		}	else if (ctx.getString(StringIds.categoryLabel18).equals(label)){
			resId = DrawableIds.categoryIcon18;
		}	else if (ctx.getString(StringIds.categoryLabel19).equals(label)){
			resId = DrawableIds.categoryIcon19;
		}	else if (ctx.getString(StringIds.categoryLabel20).equals(label)){
			resId = DrawableIds.categoryIcon20;
		}
		else {
			resId = DrawableIds.defaultCategoryIcon;
		}
		return resId;
	}

	public Expense() {
		super();
	}

	/**
	 * An amount that does not parse as a double, including null, is stored as 0 rather than
	 * rejected; only the date can still make this constructor throw.
	 */
	public Expense(Job job, String paymentMethod, String amt,
			String date, String tag, String merchant, String description, String attachmentName, String currencyCode, double conversionRate) throws ParseException {
		super();

		double doubleAmt = 0;
		try {
			doubleAmt = Double.parseDouble(amt);
		} catch (NumberFormatException | NullPointerException nfe) {
			doubleAmt = 0;
		}
		initialize(job, paymentMethod, doubleAmt, date, tag, merchant, description, attachmentName, currencyCode, conversionRate);
	}

	public Expense(Job job, String paymentMethod, double doubleAmt,
			String date, String tag, String merchant, String description) throws ParseException {
		super();
		// Attachment, currency code and conversion rate are passed as null, and the conversion
		// rate stays a boxed Double here so null can reach Transaction.initialize.
		initialize(job, paymentMethod, doubleAmt, date, tag, merchant, description, null, null, null);
	}

	private void initialize(Job job, String paymentMethod, double doubleAmt,
			String date, String tag, String merchant, String description, String attachmentName, String currencyCode, Double conversionRate) throws ParseException {
		super.initialize(date, doubleAmt, description, currencyCode, conversionRate);
		this.job = job;
		this.paymentMethod = paymentMethod;
		this.tag = tag;
		this.merchant = merchant;
		this.attachmentName = attachmentName;
	}

	/**
	 * @return the job
	 */
	public Job getJob() {
		return job;
	}

	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}

	@Override
	public String toString() {
		// The dollar sign is fixed text, whatever the currency code, and the Notes label shows
		// description, not the merchant field.
		return "Id: " + id + "; " + formatDate() + "; $" + getFormattedAmount() + "; Tag: '"
				+ tag + "'; Notes: '" + description + "'";
	}

	/**
	 * Refills an existing expense in place through Transaction.populate, keeping the current
	 * job. It differs from the private initialize, which goes through Transaction.initialize
	 * and also sets the job.
	 */
	public void initialize(String paymentMethod, double doubleAmt, String date,
			String tag, String merchant, String description, String attachmentName, String currencyCode, double conversionRate) throws ParseException {
		super.populate(doubleAmt, date, description, currencyCode, conversionRate);
		this.paymentMethod = paymentMethod;
		this.tag = tag;
		this.merchant= merchant;
		this.attachmentName = attachmentName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result	+ ((job == null) ? 0 : job.hashCode());
		result = prime * result	+ ((merchant == null) ? 0 : merchant.hashCode());
		result = prime * result	+ ((paymentMethod == null) ? 0 : paymentMethod.hashCode());
		result = prime * result	+ ((attachmentName == null) ? 0 : attachmentName.hashCode());
		result = prime * result + ((tag == null) ? 0 : tag.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		// Runs before the class check and relies on BaseEntity.equals returning false for null or
		// another class, so the cast below only sees an Expense.
		if (!super.equals(obj)) return false;
		if (getClass() != obj.getClass()) return false;
		Expense other = (Expense) obj;
		if (job == null) {
			if (other.job != null) return false;
		} else if (!job.equals(other.job)) return false;
		if (merchant == null) {
			if (other.merchant != null) return false;
		} else if (!merchant.equals(other.merchant)) return false;
		if (paymentMethod == null) {
			if (other.paymentMethod != null) return false;
		} else if (!paymentMethod.equals(other.paymentMethod)) return false;
		if (attachmentName == null) {
			if (other.attachmentName != null) return false;
		} else if (!attachmentName.equals(other.attachmentName)) return false;
		if (tag == null) {
			if (other.tag != null) return false;
		} else if (!tag.equals(other.tag)) return false;
		return true;
	}

	/**
	 * @return the attachmentName
	 */
	public String getAttachmentName() {
		return attachmentName;
		}

	/**
	 * The attachment file is removed before the database row. Then the job is reloaded and
	 * written again, so its totals are updated once this expense is gone.
	 */
	public void delete(Context ctx) throws ParseException {
		deleteAttachment(ctx);
		ExpenseDao.getInstance().deleteExpense(this, ctx);
		if (job != null) {
			job.create(ctx);
		}
	}

	public void deleteAttachment(Context ctx) {
		if (attachmentName != null) {
			File attachFile = new File(FileUtils.getExternalFilesDir(ctx), attachmentName);
			// The result of File.delete is ignored, so the name is cleared even when the file
			// could not be removed.
			attachFile.delete();
			attachmentName = null;
		}
	}

	/**
	 * The job is written after the expense, so its totals include the saved expense row.
	 */
	public void save(Context ctx) throws ParseException {
		ExpenseDao.getInstance().save(this, ctx);
		if (job != null) {
			job.create(ctx);
		}
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	/**
	 * @param job the job to set
	 */
	public void setJob(Job job) {
		this.job = job;
	}

	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * @param paymentMethod the paymentMethod to set
	 */
	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	/**
	 * @param attachmentName the attachmentName to set
	 */
	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	/**
	 * True only when a name is set and the file still exists; a name left over after the file is
	 * gone gives false.
	 */
	public boolean hasAttachment(Context ctx) {
		if (attachmentName != null) {
			File attachmentFile = new File(FileUtils.getExternalFilesDir(ctx), attachmentName);
			return attachmentFile.exists();
		} else {
			return false;
		}
	}

	/**
	 * @return the merchant
	 */
	public String getMerchant() {
		return merchant;
	}

	/**
	 * @param merchant the merchant to set
	 */
	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

}
