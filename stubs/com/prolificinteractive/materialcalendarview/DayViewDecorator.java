package com.prolificinteractive.materialcalendarview;

/** Stand-in for material-calendarview (see CalendarDay): decides which days get decorated, and how. */
public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
