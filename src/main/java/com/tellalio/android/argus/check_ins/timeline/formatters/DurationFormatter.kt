/*
 * Formats a count of seconds as a clock-style duration, giving empty text for null or NaN.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters

import android.content.Context
import java.util.Locale

/**
 * A duration in seconds as "H:MM:SS", or "M:SS" under an hour.
 */
class DurationFormatter : NumberFormatter() {

    override fun format(value: Number?, context: Context?): CharSequence {
        if (value == null || value.toDouble().isNaN()) return ""
        // For example, 3725.4 rounds to 3725, so h = 1, m = 125 / 60 = 2 and s = 5, giving
        // "1:02:05"; Locale.US keeps the digits ASCII.
        val seconds = Math.round(value.toDouble())
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%d:%02d", m, s)
    }
}
