package com.prolificinteractive.materialcalendarview;

/** Stand-in for material-calendarview (see CalendarDay): a day was tapped. */
public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
