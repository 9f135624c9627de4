package com.tellalio.android.argus.diabetesCalendar

/** The daily goals the plan shows for each day. */
interface DiabetesGoalTypesRepository {
    fun getDailyCheckinTypes(): List<DiabetesGoalType>

    /** Glucose, food, blood pressure and medicine. */
    open class Default : DiabetesGoalTypesRepository {
        override fun getDailyCheckinTypes(): List<DiabetesGoalType> = TYPES

        companion object {
            private val TYPES = listOf("glucose", "food", "bloodpressure", "medicine").map { DiabetesGoalType(it, null) }
        }
    }
}
