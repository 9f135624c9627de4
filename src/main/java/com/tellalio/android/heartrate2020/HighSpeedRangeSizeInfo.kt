/*
 * Pairs a list of integers with an Android Size.
 */
package com.tellalio.android.heartrate2020

import android.util.Size

data class HighSpeedRangeSizeInfo(
    val range: List<Int>,
    val size: Size
)
