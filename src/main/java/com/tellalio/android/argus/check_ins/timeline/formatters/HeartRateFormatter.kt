package com.tellalio.android.argus.check_ins.timeline.formatters

import android.content.Context

/**
 * Heart rate in beats per minute, e.g. "72 bpm".
 */
class HeartRateFormatter : NumberFormatter() {

    override fun format(value: Number?, context: Context?): CharSequence =
            if (value == null) "" else number(value) + " bpm"
}
