package com.tellalio.android.argus.db

/**
 * What a statistic is taken from: the check-ins' property values.
 */
enum class StatisticType {
    VALUE
}
