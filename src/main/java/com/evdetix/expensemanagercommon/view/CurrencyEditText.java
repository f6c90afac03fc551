/*
 * Text field for money amounts that, when it loses focus, rewrites its text with
 * Expense.amountFormat, and shows the formatted zero when the text does not parse as a number.
 */
package com.evdetix.expensemanagercommon.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evdetix.expensemanagercommon.model.Expense;

public class CurrencyEditText extends EditText {

	public CurrencyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CurrencyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CurrencyEditText(Context context) {
		super(context);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (!focused){
			//Format the amount value the way it should be displayed
			try  {
				// Empty text also throws NumberFormatException here, so clearing the field shows
				// the formatted zero.
				double amount = Double.parseDouble(this.getText().toString());
				this.setText(Expense.amountFormat.format(amount));
			} catch (NumberFormatException e){
				this.setText(Expense.amountFormat.format(0.0));
			}
		}
	}
}
