package com.tellalio.android.argus.db

/**
 * How the values of one check-in property are combined into a statistic.
 */
enum class StatisticMethod {
    AVERAGE, MAX, MIN
}
