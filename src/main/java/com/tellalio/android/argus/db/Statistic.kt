package com.tellalio.android.argus.db

/**
 * A statistic over the check-ins' [property] values, combined by [method].
 */
open class Statistic(
        val method: StatisticMethod,
        val type: StatisticType,
        val property: String
)
