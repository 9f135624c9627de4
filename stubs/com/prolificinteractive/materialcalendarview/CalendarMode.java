package com.prolificinteractive.materialcalendarview;

/** Stand-in for material-calendarview (see CalendarDay): a page shows one month or one week. */
public enum CalendarMode {
    MONTHS, WEEKS
}
