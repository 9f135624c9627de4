/*
 * Calendar decorator that marks each listed day with a dot and text in one color, plus an optional
 * background.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import android.graphics.drawable.Drawable
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.utils.ApplicationContextProvider
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.spans.DotSpan

/**
 * color is a color resource id, resolved through ContextCompat.getColor each time a day is
 * decorated.
 */
internal class CompletedEventDecorator(private val color: Int, private val backgroundDrawable: Drawable?, private val calendarDates: List<CalendarDay>) : DayViewDecorator {

    override fun shouldDecorate(day: CalendarDay): Boolean {
        // A plain list lookup, so each check scans the dates in order.
        return calendarDates.contains(day)
    }

    override fun decorate(view: DayViewFacade) {
        val context = ApplicationContextProvider.getApplicationContext()
        // 8F is the dot radius.
        view.addSpan(DotSpan(8F, ContextCompat.getColor(context, color)))
        // A null drawable leaves the day's background as it is.
        backgroundDrawable?.let { view.setBackgroundDrawable(it) }
        view.addSpan(ForegroundColorSpan(ContextCompat.getColor(context, color)))
    }
}
