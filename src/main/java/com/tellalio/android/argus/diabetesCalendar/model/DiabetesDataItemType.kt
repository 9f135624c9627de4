package com.tellalio.android.argus.diabetesCalendar.model

/** What a row of the plan is: the day's lesson, a daily goal, a setup step, or details of a goal. */
enum class DiabetesDataItemType {
    LESSON, GOAL, SETUP, DETAILS
}
