package com.prolificinteractive.materialcalendarview;

/** Stand-in for material-calendarview (see CalendarDay): the shown page changed; date is its first day. */
public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
