package com.tellalio.android.argus.check_ins.timeline.formatters

/**
 * A formatter of times whose unit letters are drawn at [relativeUnitsHeight] of the digits' size.
 */
abstract class TimeFormatter : NumberFormatter() {

    var relativeUnitsHeight: Int = 1
}
