/*
 * Rounds seconds to whole minutes and writes them as hours and minutes, with each unit label
 * shrunk by a span to relativeUnitsHeight of the text size.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan

/**
 * A duration in seconds as hours and minutes, e.g. "1 h 5 min".
 */
class HourAndMinutesDurationFormatter : TimeFormatter() {

    override fun format(value: Number?, context: Context?): CharSequence {
        if (value == null) return ""
        // For example, 3930 s rounds to 66 min, giving "1 h 6 min"; under 60 min the hour part is
        // left out, so 89 s gives "1 min".
        val minutes = Math.round(value.toDouble() / 60)
        val text = SpannableStringBuilder()
        if (minutes >= 60) {
            text.append((minutes / 60).toString())
            unit(text, " h ")
        }
        text.append((minutes % 60).toString())
        unit(text, " min")
        return text
    }

    private fun unit(text: SpannableStringBuilder, unit: String) {
        val start = text.length
        text.append(unit)
        text.setSpan(RelativeSizeSpan(relativeUnitsHeight.toFloat()), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
