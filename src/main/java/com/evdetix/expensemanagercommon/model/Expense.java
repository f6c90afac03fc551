package com.evdetix.expensemanagercommon.model;

import android.content.Context;

import com.evdetix.expensemanagercommon.AppResources.DrawableIds;
import com.evdetix.expensemanagercommon.AppResources.StringIds;
import com.evdetix.expensemanagercommon.database.ExpenseDao;
import com.evdetix.expensemanagercommon.files.FileUtils;

import java.io.File;
import java.text.ParseException;

/**
 * An expense entry with a category, tag, notes and an optional attachment file stored in the app's
 * external files directory; equality adds these fields to the checks made by Transaction.
 */
public class Expense extends Transaction {

private static final long serialVersionUID4 = 4241359630301765959L;

	private Job category;
	private String tag;
	private String description2;
	private String notes;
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
	public Expense(Job cat, String description2, String amt,
			String date, String tag, String notes, String description, String attachmentName, String currencyCode, double conversionRate) throws ParseException {
		super();

		double doubleAmt = 0;
		try {
			doubleAmt = Double.parseDouble(amt);
		} catch (NumberFormatException | NullPointerException nfe) {
			doubleAmt = 0;
		}
		initialize(cat, description2, doubleAmt, date, tag, notes, description, attachmentName, currencyCode, conversionRate);
	}

	public Expense(Job cat, String description2, double doubleAmt,
			String date, String tag, String notes, String description) throws ParseException {
		super();
		// Attachment, currency code and conversion rate are passed as null, and the conversion
		// rate stays a boxed Double here so null can reach Transaction.initialize.
		initialize(cat, description2, doubleAmt, date, tag, notes, description, null, null, null);
	}

	private void initialize(Job cat, String description2, double doubleAmt,
			String date, String tag, String notes, String description, String attachmentName, String currencyCode, Double conversionRate) throws ParseException {
		super.initialize(date, doubleAmt, description, currencyCode, conversionRate);
		this.category = cat;
		this.description2 = description2;
		this.tag = tag;
		this.notes = notes;
		this.attachmentName = attachmentName;
	}

	/**
	 * @return the category
	 */
	public Job getCategory() {
		return category;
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
		// description, not the notes field.
		return "Id: " + id + "; " + formatDate() + "; $" + getFormattedAmount() + "; Tag: '"
				+ tag + "'; Notes: '" + description + "'";
	}

	/**
	 * Refills an existing expense in place through Transaction.populate, keeping the current
	 * category. It differs from the private initialize, which goes through Transaction.initialize
	 * and also sets the category.
	 */
	public void initialize(String description2, double doubleAmt, String date,
			String tag, String notes, String description, String attachmentName, String currencyCode, double conversionRate) throws ParseException {
		super.populate(doubleAmt, date, description, currencyCode, conversionRate);
		this.description2 = description2;
		this.tag = tag;
		this.notes= notes;
		this.attachmentName = attachmentName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result	+ ((category == null) ? 0 : category.hashCode());
		result = prime * result	+ ((notes == null) ? 0 : notes.hashCode());
		result = prime * result	+ ((description2 == null) ? 0 : description2.hashCode());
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
		if (category == null) {
			if (other.category != null) return false;
		} else if (!category.equals(other.category)) return false;
		if (notes == null) {
			if (other.notes != null) return false;
		} else if (!notes.equals(other.notes)) return false;
		if (description2 == null) {
			if (other.description2 != null) return false;
		} else if (!description2.equals(other.description2)) return false;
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
		if (category != null) {
			category.create(ctx);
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
		if (category != null) {
			category.create(ctx);
		}
	}

	public String getDescription2() {
		return description2;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(Job category) {
		this.category = category;
	}

	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * @param description2 the description2 to set
	 */
	public void setDescription2(String description2) {
		this.description2 = description2;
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
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * @param notes the notes to set
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

}
