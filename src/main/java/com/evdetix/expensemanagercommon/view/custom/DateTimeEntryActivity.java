/*
 * Lets the user pick a date and a time on two pickers, shows the choice as text, and returns it
 * with a "remember" flag. The calendar field holds the current value: it comes from the intent
 * extra on first creation or from saved state after a restart, and each picker listener rebuilds
 * it from both pickers. Reset-to-now and state restore move the pickers and rely on their
 * listeners to update calendar and the text. The remember checkbox state is also saved as a
 * default preference.
 */
package com.evdetix.expensemanagercommon.view.custom;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.view.editors.SaveCancelActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTimeEntryActivity extends SaveCancelActivity {
    /**
     * Day name, month, day and year, then hour, minute and an AM/PM marker; the instance is static
     * and shared by every instance of this activity.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd yyyy - h:mma");
    private DatePicker datePicker = null;
    private TimePicker timePicker = null;
    private Calendar calendar;
    private TextView dateText;
    private CheckBox rememberCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.dateTimeEntry);

        dateText = (TextView) findViewById(AppResources.IdRes.dateText);

        Date initialDate;

        // A null bundle means a fresh start, so the caller's date extra is used; otherwise the
        // date saved by onSaveInstanceState is used, keeping the choice across a rotation.
        if (savedInstanceState == null) {
            // First time around.
            initialDate = (Date) getIntent().getSerializableExtra(getString(AppResources.StringIds.dateKey));
        }
        else {
            // Lifecycle event e.g. rotation.
            initialDate = (Date) savedInstanceState.getSerializable(getString(AppResources.StringIds.dateKey));
        }

        dateText.setText(formatDate(initialDate));

        calendar = Calendar.getInstance();
        calendar.setTime(initialDate);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        datePicker = (DatePicker) findViewById(AppResources.IdRes.datePicker);
        DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view,
                                      int year, int month, int monthDay) {
                // The time picker is found through the date picker's parent view, so both pickers
                // must share the same parent for this lookup to work.
                TimePicker tp = (TimePicker)((View)view.getParent()).findViewById(AppResources.IdRes.timePicker);
                int hour = tp.getCurrentHour();
                int minute = tp.getCurrentMinute();
                // The new date is combined with the time picker's current hour and minute, so
                // seconds and milliseconds are zero from here on.
                calendar = new GregorianCalendar(year, month, monthDay, hour, minute);
                dateText.setText(formatDate(calendar.getTime()));
            }
        };
        datePicker.init(year, month, day, dateListener);

        timePicker = (TimePicker) findViewById(AppResources.IdRes.timePicker);
        // Shows a 12-hour clock, but hours are still set and read as 0 to 23, so 15 shows as 3 PM.
        timePicker.setIs24HourView(false);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);


        TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                DatePicker dp = (DatePicker)((View)view.getParent()).findViewById(AppResources.IdRes.datePicker);
                int year = dp.getYear();
                int month = dp.getMonth();
                int day = dp.getDayOfMonth();
                calendar = new GregorianCalendar(year, month, day, hourOfDay, minute);
                if (dateText != null) {
                    String dateString = formatDate(calendar.getTime());
                    dateText.setText(dateString);
                }
            }
        };

        timePicker.setOnTimeChangedListener(timeListener);

        rememberCheckBox = (CheckBox) findViewById(AppResources.IdRes.rememberCheckBox);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Starts checked when the preference has never been saved.
        boolean preference = preferences.getBoolean(getString(AppResources.StringIds.rememberDateKey), true);
        rememberCheckBox.setChecked(preference);

        // A true "use now" extra replaces the initial date; it runs after the listeners are
        // attached, so the picker changes can reach calendar and the text.
        boolean now = getIntent().getBooleanExtra(getString(AppResources.StringIds.useNowKey), false);
        if (now) {
            resetToNow();
        }

        getActionBar().setTitle("Date/Time");
    }


    private String formatDate(Date d) {
        // For example, a formatted tail of "3:07PM" becomes "3:07pm"; only the uppercase markers
        // are replaced.
        return dateFormat.format(d).replace("AM", "am").replace("PM", "pm");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == AppResources.IdRes.nowMenuItem) {
            resetToNow();
            return true;
        }
        else {
            if (id == android.R.id.home) {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets calendar to the current moment and moves both pickers there; the text is not written
     * here and changes only if the pickers' listeners fire.
     */
    private void resetToNow() {
        calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        datePicker.updateDate(year, month, day);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Date savedDate = (Date) savedInstanceState.getSerializable(getString(AppResources.StringIds.dateKey));
        calendar = Calendar.getInstance();
        calendar.setTime(savedDate);
        int year = calendar. get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        datePicker.updateDate(year, month, day);
        // Setting the hour to 0 first makes the next setCurrentHour a change for any nonzero saved
        // hour, so the time listener runs and rewrites calendar and the text.
        timePicker.setCurrentHour(0);  // force a refresh.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores calendar rather than the picker fields, under the key that onCreate and
        // onRestoreInstanceState read back.
        outState.putSerializable(getString(AppResources.StringIds.dateKey), calendar.getTime());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getMenuResource() {
        return AppResources.MenuRes.dateTimeEntry;
    }

    @Override
    protected void onSaveSelected() {
        boolean remember = rememberCheckBox.isChecked();

        // Save off the remember checkstate as a default.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(getString(AppResources.StringIds.rememberDateKey), remember);
        editor.commit();

        // Return the chosen date to the caller.
        Intent intent = new Intent();
        // Clearing focus commits any value still being typed into a picker's text field before
        // calendar is read.
        datePicker.clearFocus();
        timePicker.clearFocus();
        intent.putExtra(getString(AppResources.StringIds.dateKey), calendar.getTime());
        intent.putExtra(getString(AppResources.StringIds.rememberDateKey), remember);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCancelSelected() {
        // Finishes without calling setResult, so the caller gets a canceled result.
        finish();
    }
}
