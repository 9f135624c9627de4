package com.tellalio.android.argus.diabetesCalendar.model

/** A section of the lessons book: its title and the lessons of the curriculum it holds. */
data class LesssonsBookDataItem(
        val title: String,
        val listLessonModel: List<CurriculumLessonModel>
)
