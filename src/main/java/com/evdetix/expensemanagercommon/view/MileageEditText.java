package com.evdetix.expensemanagercommon.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evdetix.expensemanagercommon.view.editors.MileageActivity;

/**
 * Text field that tells its MileageActivity when focus leaves it, so values for its row can be
 * recomputed.
 */
public class MileageEditText extends EditText {
	MileageActivity mileageActivity;
	int rowIndex;

	public MileageEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MileageEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MileageEditText(Context context) {
		super(context);
	}

	/**
	 * Until bind is called, losing focus does nothing.
	 */
	public void bind(MileageActivity activity, int rowIndex) {
		this.mileageActivity = activity;
		this.rowIndex = rowIndex;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);

		if (!focused) {
	        if (mileageActivity != null) {
	        	// Runs every time focus is lost, even if the text did not change. A malformed
	        	// number, such as a lone ".", is left as typed, and saving reports it.
	        	try {
	        		mileageActivity.updateMileageValues(rowIndex);
	        	} catch (NumberFormatException e) {
	        	}
	        }
		}
	}

}
