package com.tellalio.android.argus.utils.span_range

import com.tellalio.android.argus.insights.CheckInsGroupingMode

/**
 * The span shown and how its check-ins are grouped.
 */
class TimeSpanFilteringInput(val spanType: SpanType, val groupingMode: CheckInsGroupingMode)
