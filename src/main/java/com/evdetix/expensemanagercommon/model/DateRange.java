/*
 * Holds a start and an end instant and derives durations from them: fractional hours, whole
 * minutes and raw milliseconds. formatHoursBetween parses two time strings with TimeEntry's shared
 * time format, wraps them in a range, and formats the hour count with TimeEntry's hours format.
 */
package com.evdetix.expensemanagercommon.model;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * Span between two instants. Equality and hashCode compare start and end.
 */
public class DateRange implements Serializable{

    public static final long MILLIS_PER_MINUTE = 60000;
    public static final long MILLIS_PER_HOUR = 3600000;

    private static final long serialVersionUID = 8456110718974093122L;
    private Date start;
    private Date end;

    public DateRange(Calendar start, Calendar end) {
        this.start = start.getTime();
        this.end = end.getTime();
    }

    public DateRange(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public static String formatHoursBetween(String fromTime, String toTime) throws ParseException {
        Calendar d1 = Calendar.getInstance();
        Calendar d2 = Calendar.getInstance();

        // A string that does not match the time format throws ParseException, which passes
        // straight to the caller.
        d1.setTime(TimeEntry.timeFormat.parse(fromTime));
        d2.setTime(TimeEntry.timeFormat.parse(toTime));

        DateRange range = new DateRange(d1, d2);

        double hours = range.getHours();
        return TimeEntry.hoursFormat.format(hours);
    }

    public double getHours() {
        // Divides in floating point, so 90 minutes (5,400,000 ms) gives 1.5. When either end is
        // null, the -1 marker from getDurationMillis comes out as a tiny negative value.
        return 1.0 * getDurationMillis() / MILLIS_PER_HOUR;
    }

    /**
     * Cuts each instant down to whole minutes before subtracting, so 10:00:59 to 10:01:00 counts
     * as 1 minute. A null start or end throws NullPointerException here.
     */
    public int getDurationMinutes() {
        Long startMillis = start.getTime();
        Long startMins = startMillis / MILLIS_PER_MINUTE;
        Long endMillis = end.getTime();
        Long endMins = endMillis / MILLIS_PER_MINUTE;
        Long duration = endMins - startMins;
        return duration.intValue();
    }

    /**
     * Returns -1 when either end is null. Otherwise it returns the signed gap, which is negative
     * when end is before start.
     */
    public long getDurationMillis() {
        if (start == null || end == null) {
            return -1;
        } else {
            return end.getTime() - start.getTime();
        }
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    @Override
    public boolean equals(Object obj) {
        DateRange other;
        if(obj instanceof DateRange) {
            other = (DateRange)obj;
        } else {
            return false;
        }
        // A null start or end in the other range throws NullPointerException here, while hashCode
        // accepts nulls through Objects.hash.
        if(other.start.equals(this.start) && other.end.equals(this.end)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, end);
    }

}
