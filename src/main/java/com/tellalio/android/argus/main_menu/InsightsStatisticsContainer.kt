/*
 * Contract for screens that build their insights statistics in setupStatistics and return them
 * from provideInsights.
 */
package com.tellalio.android.argus.main_menu

import com.tellalio.android.argus.insights.InsightsStatistic

interface InsightsStatisticsContainer {

    fun setupStatistics()

    fun provideInsights(): List<InsightsStatistic>
}
