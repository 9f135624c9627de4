package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.TemporalAdjusters;
import org.threeten.bp.temporal.WeekFields;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for material-calendarview (see CalendarDay): a page of day cells, one week or one
 * month, paged by a horizontal fling. Days after the maximum date can't be selected; decorators
 * set a day's background and text spans; a tap selects a day.
 */
public class MaterialCalendarView extends LinearLayout {
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final GestureDetector flings;
    private CalendarMode mode = CalendarMode.MONTHS;
    private LocalDate maximumDate;
    private LocalDate pageStart;
    private CalendarDay selected;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        flings = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // Pages change on a mostly horizontal fling with no sliding animation, unlike the
            // library, which pages by swiping its pager.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
                if (velocityX > 0) goToPrevious(); else goToNext();
                return true;
            }
        });
        setCurrentDate(CalendarDay.from(LocalDate.now()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return flings.onTouchEvent(event) && event.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return flings.onTouchEvent(event);
    }

    /** The title bar with its arrows; this stand-in has none to show. */
    public void setTopbarVisible(boolean visible) {
    }

    public void setCurrentDate(CalendarDay day) {
        LocalDate start = mode == CalendarMode.WEEKS
                ? day.getDate().with(TemporalAdjusters.previousOrSame(WeekFields.of(Locale.getDefault()).getFirstDayOfWeek()))
                : day.getDate().withDayOfMonth(1);
        showPage(start);
    }

    public void setSelectedDate(CalendarDay day) {
        selected = day;
        render();
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        render();
    }

    public void invalidateDecorators() {
        render();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    public void goToPrevious() {
        showPage(mode == CalendarMode.WEEKS ? pageStart.minusWeeks(1) : pageStart.minusMonths(1));
    }

    public void goToNext() {
        LocalDate next = mode == CalendarMode.WEEKS ? pageStart.plusWeeks(1) : pageStart.plusMonths(1);
        if (maximumDate == null || !next.isAfter(maximumDate)) showPage(next);
    }

    public State state() {
        return new State();
    }

    private void showPage(LocalDate start) {
        pageStart = start;
        render();
        if (monthListener != null) monthListener.onMonthChanged(this, CalendarDay.from(start));
    }

    /**
     * In month mode the days of neighbouring months that fill the first and last rows are drawn
     * and tappable like any other, unlike the library, which by default leaves them out.
     */
    private void render() {
        removeAllViews();
        LocalDate gridStart = pageStart.with(TemporalAdjusters.previousOrSame(WeekFields.of(Locale.getDefault()).getFirstDayOfWeek()));
        LocalDate pageEnd = mode == CalendarMode.WEEKS ? pageStart.plusDays(6) : pageStart.with(TemporalAdjusters.lastDayOfMonth());
        for (LocalDate rowStart = gridStart; !rowStart.isAfter(pageEnd); rowStart = rowStart.plusWeeks(1)) {
            LinearLayout row = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                row.addView(dayCell(rowStart.plusDays(i)), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private TextView dayCell(LocalDate date) {
        CalendarDay day = CalendarDay.from(date);
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 16, 0, 16);
        boolean enabled = maximumDate == null || !date.isAfter(maximumDate);
        boolean isSelected = day.equals(selected);
        // A selected day gets bold teal text and no circle, unlike the library, which draws a
        // selection circle behind it.
        cell.setTextColor(!enabled ? Color.LTGRAY : isSelected ? Color.rgb(0, 121, 107) : Color.DKGRAY);
        cell.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        cell.setSelected(isSelected);
        DayViewFacade facade = new DayViewFacade();
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) decorator.decorate(facade);
        }
        // Each cell shows the short weekday name above the day number; the library's cells show
        // only the number, with weekday names in a header row.
        SpannableString text = new SpannableString(
                date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault()) + "\n" + date.getDayOfMonth());
        for (Object span : facade.spans) {
            text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        cell.setText(text);
        cell.setBackground(facade.backgroundDrawable);
        cell.setEnabled(enabled);
        cell.setOnClickListener(v -> {
            selected = day;
            render();
            if (dateListener != null) dateListener.onDateSelected(this, day, true);
        });
        return cell;
    }

    /** The calendar's settings, changed through {@link #edit()}. */
    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    /** Collects settings; {@link #commit()} applies them. */
    public class StateBuilder {
        private CalendarMode newMode = mode;
        private LocalDate newMaximum = maximumDate;

        public StateBuilder setCalendarDisplayMode(CalendarMode calendarMode) {
            newMode = calendarMode;
            return this;
        }

        public StateBuilder setMaximumDate(LocalDate date) {
            newMaximum = date;
            return this;
        }

        public void commit() {
            mode = newMode;
            maximumDate = newMaximum;
            setCurrentDate(CalendarDay.from(selected != null ? selected.getDate() : pageStart));
        }
    }
}
