package com.tellalio.android.argus.diabetesCalendar.model

/** A lesson of the user's curriculum; map holds the parameters its page is opened with. */
data class CurriculumLessonModel(
        val id: String,
        val number: Int,
        val isCompleted: Boolean,
        val map: Map<String, Any>
)
