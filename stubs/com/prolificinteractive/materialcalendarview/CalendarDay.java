package com.prolificinteractive.materialcalendarview;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

import java.util.Calendar;

/**
 * Stand-in for material-calendarview (1.4.3 is served, but its calendar view needs the pre-AndroidX
 * support library, which can't be linked beside AndroidX here; the ThreeTen API of 2.x is not
 * served): one day, made from a LocalDate or a Calendar.
 */
public final class CalendarDay {
    private final LocalDate date;

    private CalendarDay(LocalDate date) {
        this.date = date;
    }

    public static CalendarDay from(LocalDate date) {
        return new CalendarDay(date);
    }

    public static CalendarDay from(Calendar calendar) {
        return new CalendarDay(DateTimeUtils.toZonedDateTime(calendar).toLocalDate());
    }

    public static CalendarDay today() {
        return new CalendarDay(LocalDate.now());
    }

    public LocalDate getDate() {
        return date;
    }

    /** A new calendar at the start of the day. */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateTimeUtils.toDate(date.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        return calendar;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && date.equals(((CalendarDay) o).date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    @Override
    public String toString() {
        return "CalendarDay{" + date + "}";
    }
}
