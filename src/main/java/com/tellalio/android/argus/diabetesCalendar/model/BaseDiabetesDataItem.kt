package com.tellalio.android.argus.diabetesCalendar.model

import java.util.Calendar

/** One row of the day's plan; timestamp is the moment the row belongs to, in ms. */
class BaseDiabetesDataItem(
        private val type: DiabetesDataItemType,
        private val subType: DiabetesDataItemSubType?,
        val title: String,
        val completed: Boolean,
        private val timestamp: Long? = null,
        val lesson: CurriculumLessonModel? = null
) {
    fun getType() = type

    fun getSubType() = subType

    fun getTimestamp() = timestamp

    /** The start of the timestamp's day. */
    fun getTimestampWithoutTime(): Long? = timestamp?.let {
        Calendar.getInstance().apply {
            timeInMillis = it
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }
}
