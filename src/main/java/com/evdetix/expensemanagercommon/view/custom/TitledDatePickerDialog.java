/*
 * Date picker dialog whose title always shows the selected date, formatted with
 * TimeEntry.dateFormat, from construction and after every date change.
 */
package com.evdetix.expensemanagercommon.view.custom;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.evdetix.expensemanagercommon.model.TimeEntry;

import java.util.Calendar;

public class TitledDatePickerDialog extends DatePickerDialog {
    // This is a customized version of DatePickerDialog that shows the selected date in the title bar.

    private Calendar calendar = Calendar.getInstance();

    public TitledDatePickerDialog(Context context, OnDateSetListener listener,
                                  int year, int monthOfYear, int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
        updateTitle(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        updateTitle(year, month, day);
    }
    /**
     * Only year, month (zero-based, as in Calendar) and day are set on the shared calendar, so the
     * time of day stays at the instant the dialog was created.
     */
    private void updateTitle(int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        setTitle(TimeEntry.dateFormat.format(calendar.getTime()));
    }
}
