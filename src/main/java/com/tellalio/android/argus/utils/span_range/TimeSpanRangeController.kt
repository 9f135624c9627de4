package com.tellalio.android.argus.utils.span_range

import com.tellalio.android.argus.insights.ByDayGroupingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * One span range (a day, week, month or year), starting at the span holding now or the custom
 * timestamp, and moved back and forth a span at a time; it never moves past the span holding now.
 */
abstract class TimeSpanRangeController(val spanType: SpanType, private val unit: Int) {

    class SpanRange(val fromTimestamp: Long?, val toTimestamp: Long?)

    private val start: Calendar = Calendar.getInstance()

    var customTimestamp: Long? = null
        set(value) {
            field = value
            moveTo(value ?: System.currentTimeMillis())
        }

    init {
        moveTo(System.currentTimeMillis())
    }

    /** The span's month, counted as year * 12 + month; setting it moves the span into that month. */
    open var month: Int
        get() = start.get(Calendar.YEAR) * 12 + start.get(Calendar.MONTH)
        set(value) {
            val c = Calendar.getInstance()
            c.clear()
            c.set(value / 12, value % 12, 1)
            moveTo(c.timeInMillis)
        }

    val spanRange: SpanRange
        get() = SpanRange(start.timeInMillis, end().timeInMillis - 1)

    /** Sets [start] to the beginning of the span that holds [timestamp]. */
    protected abstract fun truncate(start: Calendar)

    protected abstract val pattern: String

    private fun moveTo(timestamp: Long) {
        start.timeInMillis = timestamp
        start.set(Calendar.HOUR_OF_DAY, 0)
        start.set(Calendar.MINUTE, 0)
        start.set(Calendar.SECOND, 0)
        start.set(Calendar.MILLISECOND, 0)
        truncate(start)
    }

    private fun end(): Calendar = (start.clone() as Calendar).apply { add(unit, 1) }

    fun resetCustomTimestamp() {
        customTimestamp = null
    }

    fun hasPrevSpanRange(): Boolean = true

    fun hasNextSpanRange(): Boolean = end().timeInMillis <= System.currentTimeMillis()

    fun moveToPrevSpanRange(): Boolean {
        start.add(unit, -1)
        return true
    }

    fun moveToNextSpanRange(): Boolean {
        if (!hasNextSpanRange()) return false
        start.add(unit, 1)
        return true
    }

    open fun formatSpanRange(): CharSequence =
            SimpleDateFormat(pattern, Locale.getDefault()).format(start.time)

    fun createFilteringData(): TimeSpanFilteringInput = TimeSpanFilteringInput(spanType, ByDayGroupingMode())
}

class DaySpanRangeController : TimeSpanRangeController(SpanType.DAY, Calendar.DAY_OF_MONTH) {
    override val pattern = "EEE, MMM d, yyyy"
    override fun truncate(start: Calendar) {}
}

class WeekSpanRangeController : TimeSpanRangeController(SpanType.WEEK, Calendar.WEEK_OF_YEAR) {
    override val pattern = "MMM d, yyyy"
    override fun truncate(start: Calendar) {
        start.add(Calendar.DAY_OF_MONTH, -((start.get(Calendar.DAY_OF_WEEK) - start.firstDayOfWeek + 7) % 7))
    }

    override fun formatSpanRange(): CharSequence {
        val format = SimpleDateFormat(pattern, Locale.getDefault())
        return format.format(spanRange.fromTimestamp!!) + " – " + format.format(spanRange.toTimestamp!!)
    }
}

class MonthSpanRangeController : TimeSpanRangeController(SpanType.MONTH, Calendar.MONTH) {
    override val pattern = "MMMM yyyy"
    override fun truncate(start: Calendar) {
        start.set(Calendar.DAY_OF_MONTH, 1)
    }
}

class YearSpanRangeController : TimeSpanRangeController(SpanType.YEAR, Calendar.YEAR) {
    override val pattern = "yyyy"
    override fun truncate(start: Calendar) {
        start.set(Calendar.DAY_OF_YEAR, 1)
    }
}
