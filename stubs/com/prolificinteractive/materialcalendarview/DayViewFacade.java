package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for material-calendarview: what decorators put on a day cell, a background and text spans. */
public class DayViewFacade {
    Drawable backgroundDrawable;
    final List<Object> spans = new ArrayList<>();

    public void setBackgroundDrawable(Drawable drawable) {
        backgroundDrawable = drawable;
    }

    public void addSpan(Object span) {
        spans.add(span);
    }
}
