/*
 * Calendar decorator that gives the current day a circle background loaded once at construction.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import android.graphics.drawable.Drawable

import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.ApplicationContextProvider
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

internal class TodayDecorator : DayViewDecorator {

    /**
     * Captured once when the decorator is built, so a decorator kept past midnight still marks the
     * earlier day.
     */
    private val today: CalendarDay
    private val backgroundDrawable: Drawable

    init {
        today = CalendarDay.today()
        // Throws if the drawable cannot be loaded. The single drawable instance is reused for
        // every decorate call.
        backgroundDrawable = ApplicationContextProvider.getApplicationContext().getDrawable(R.drawable.calendar_today_circle)!!
    }

    override fun shouldDecorate(day: CalendarDay): Boolean {
        return today == day
    }

    override fun decorate(view: DayViewFacade) {
        view.setBackgroundDrawable(backgroundDrawable)
    }

}
