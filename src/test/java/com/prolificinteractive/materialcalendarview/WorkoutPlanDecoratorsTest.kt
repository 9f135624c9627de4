/*
 * Checks two calendar decorators against today and tomorrow: TodayDecorator must accept only today
 * and give its facade a background drawable, while CompletedEventDecorator must accept only the
 * days it was given and add two spans. Each facade is a fresh DayViewFacade, so anything it holds
 * came from a single decorate call.
 */
package com.prolificinteractive.materialcalendarview

import android.graphics.drawable.ColorDrawable
import com.tellalio.android.argus.R
import com.tellalio.android.argus.workout_plans_v2.overview.CompletedEventDecorator
import com.tellalio.android.argus.workout_plans_v2.overview.TodayDecorator
import com.tellalio.android.argus.utils.ApplicationContextProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** In the calendar's package, to read what a decorator put on a day. */
@RunWith(RobolectricTestRunner::class)
class WorkoutPlanDecoratorsTest {

    @Test
    fun todayGetsTheCircleAndCompletedDaysGetADot() {
        ApplicationContextProvider.setApplicationContext(RuntimeEnvironment.getApplication())
        val today = CalendarDay.today()
        // Calendar.add with DATE rolls over months and years, so on 31 December tomorrow is 1
        // January of the next year.
        val tomorrow = CalendarDay.from(today.calendar.apply { add(java.util.Calendar.DATE, 1) })

        val todayDecorator = TodayDecorator()
        assertTrue(todayDecorator.shouldDecorate(today))
        assertFalse(todayDecorator.shouldDecorate(tomorrow))
        val todayFacade = DayViewFacade()
        todayDecorator.decorate(todayFacade)
        assertNotNull(todayFacade.backgroundDrawable)

        val completed = CompletedEventDecorator(R.color.exercise_delete_color, ColorDrawable(), listOf(tomorrow))
        assertTrue(completed.shouldDecorate(tomorrow))
        assertFalse(completed.shouldDecorate(today))
        val completedFacade = DayViewFacade()
        completed.decorate(completedFacade)
        // Exactly two spans are expected; adding or dropping a span in CompletedEventDecorator
        // changes this count.
        assertEquals(2, completedFacade.spans.size)
    }
}
