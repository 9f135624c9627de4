/*
 * Builds a flat list of rows from check-ins read off a cursor. Positions that yield no object are
 * dropped, the rest are sorted newest first, and a header is inserted wherever the grouping mode
 * puts a check-in in a new group.
 */
package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.check_ins.CheckInsCursor
import com.tellalio.android.argus.utils.span_range.SpanType
import java.util.Date

/**
 * Turns check-ins into list rows: newest first, with a date header before each group.
 */
interface InsightsListItemsMapper {
    fun readAndMap(cursor: CheckInsCursor?, groupingMode: CheckInsGroupingMode, spanType: SpanType): List<InsightListItem>
}

class InsightsListItemsMapperImpl : InsightsListItemsMapper {

    override fun readAndMap(cursor: CheckInsCursor?, groupingMode: CheckInsGroupingMode, spanType: SpanType): List<InsightListItem> {
        // A missing cursor gives no rows rather than failing.
        if (cursor == null) return emptyList()
        return map((0 until cursor.count).mapNotNull { cursor.getObjectAtPosition(it) }, groupingMode, spanType)
    }

    fun map(checkIns: List<ICheckIn>, groupingMode: CheckInsGroupingMode, spanType: SpanType): List<InsightListItem> {
        val items = ArrayList<InsightListItem>()
        // Starts as null, so the first check-in always gets a header.
        var group: Long? = null
        for (checkIn in checkIns.sortedByDescending { it.timeStamp }) {
            val start = groupingMode.groupStart(checkIn.timeStamp)
            // Only consecutive check-ins are compared: two on one day, then one on the day before,
            // give header, row, row, header, row.
            if (start != group) {
                group = start
                items.add(InsightDateItem(Date(start), spanType))
            }
            items.add(InsightCheckInItem(checkIn))
        }
        return items
    }
}
