/*
 * Checks the span range controllers. A week range starts on the span holding now and cannot move
 * past it, and day ranges follow a month's range or a custom timestamp.
 */
package com.tellalio.android.argus.utils.span_range

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

class TimeSpanRangeControllerTest {

    @Test
    fun neverMovesPastTheSpanHoldingNow() {
        val week = WeekSpanRangeController()
        val now = System.currentTimeMillis()
        // A new controller's range contains the current time, so moving to the next span fails
        // until the range has first moved back.
        assertTrue(week.spanRange.fromTimestamp!! <= now && now <= week.spanRange.toTimestamp!!)
        assertFalse(week.moveToNextSpanRange())

        assertTrue(week.moveToPrevSpanRange())
        assertTrue(week.spanRange.toTimestamp!! < now)
        assertTrue(week.moveToNextSpanRange())
        assertFalse(week.hasNextSpanRange())
    }

    @Test
    fun monthAndCustomTimestampMoveTheSpan() {
        val month = MonthSpanRangeController()
        month.moveToPrevSpanRange()
        month.moveToPrevSpanRange()
        val day = DaySpanRangeController()
        // Copying the month two spans back into the day controller makes the day's range start
        // where that month's does.
        day.month = month.month
        assertEquals(month.spanRange.fromTimestamp, day.spanRange.fromTimestamp)

        val newYear = Calendar.getInstance().apply { clear(); set(2020, Calendar.JANUARY, 1, 12, 0) }.timeInMillis
        day.customTimestamp = newYear
        // With a custom timestamp at noon, the day span starts twelve hours earlier, at midnight
        // in the default time zone.
        assertEquals(newYear - 12 * 3600_000L, day.spanRange.fromTimestamp)
        day.resetCustomTimestamp()
        assertFalse(day.hasNextSpanRange())
    }
}
