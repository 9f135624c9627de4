/*
 * Feeds a LineChart from insight items. init gives it an empty data set, and loadItems replaces
 * the data with one entry per item, labelled with the span type's name. A selection listener gets
 * the item's check-in back as the entry's data.
 */
package com.tellalio.android.argus.insights

import android.view.View
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.tellalio.android.argus.utils.span_range.TimeSpanFilteringInput

/**
 * The insights graph: one point per check-in, minutes since the first one across, value up. Each
 * point carries its check-in.
 */
class InsightsGraph(chartView: View) {

    private val chart = chartView as LineChart

    fun init() {
        chart.data = LineData(LineDataSet(emptyList(), ""))
    }

    fun setOnChartValueSelectedListener(listener: OnChartValueSelectedListener) {
        chart.setOnChartValueSelectedListener(listener)
    }

    fun loadItems(items: List<InsightGraphItem>, input: TimeSpanFilteringInput) {
        val first = items.firstOrNull()?.timestamp ?: 0L
        // x is minutes after the list's first item: an item 120000 ms later gets x = 2.0. An empty
        // list yields no entries.
        val entries = items.map { Entry((it.timestamp - first) / 60000f, it.value, it.checkIn) }
        chart.data = LineData(LineDataSet(entries, input.spanType.name))
    }
}
