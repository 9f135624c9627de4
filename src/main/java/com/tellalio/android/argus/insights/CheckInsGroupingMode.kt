package com.tellalio.android.argus.insights

import java.util.Calendar

/**
 * Tells which group (for example which day) a check-in's timestamp falls into.
 */
interface CheckInsGroupingMode {
    /** The start of the group that holds [timestamp]. */
    fun groupStart(timestamp: Long): Long
}

class ByDayGroupingMode : CheckInsGroupingMode {
    override fun groupStart(timestamp: Long): Long {
        val c = Calendar.getInstance()
        c.timeInMillis = timestamp
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        return c.timeInMillis
    }
}
