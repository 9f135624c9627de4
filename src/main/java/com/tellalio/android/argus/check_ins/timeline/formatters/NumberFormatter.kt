package com.tellalio.android.argus.check_ins.timeline.formatters

import android.content.Context
import java.io.Serializable
import java.text.NumberFormat

/**
 * Turns a check-in value into display text. Serializable, because statistics and list binders
 * that hold one travel in bundles.
 */
abstract class NumberFormatter : Serializable {

    private var fractionDigits = 0

    /** With precise set, up to [digits] fraction digits are shown; otherwise the value is rounded. */
    open fun setPreciseFormat(precise: Boolean, digits: Int) {
        fractionDigits = if (precise) digits else 0
    }

    protected fun number(value: Number): String {
        val format = NumberFormat.getNumberInstance()
        format.maximumFractionDigits = fractionDigits
        return format.format(value.toDouble())
    }

    abstract fun format(value: Number?, context: Context?): CharSequence
}
