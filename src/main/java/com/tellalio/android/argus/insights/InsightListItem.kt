package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.utils.span_range.SpanType
import java.util.Date

/**
 * A row of the insights list: a date header or a check-in.
 */
interface InsightListItem

class InsightDateItem(val date: Date, val spanType: SpanType) : InsightListItem

class InsightCheckInItem(val checkIn: ICheckIn) : InsightListItem

/**
 * A point of the insights graph.
 */
class InsightGraphItem(val checkIn: ICheckIn, val timestamp: Long, val value: Float)
