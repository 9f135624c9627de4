package com.tellalio.android.argus.utils.span_range

enum class SpanType {
    DAY, WEEK, MONTH, YEAR
}
