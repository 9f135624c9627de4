/*
 * Extends the default goal-type list with one heart-rate entry, appended after the base types.
 */
package com.tellalio.android.argus.main_menu.diabetesCalendar

import com.tellalio.android.argus.diabetesCalendar.DiabetesGoalType

interface DiabetesGoalTypesRepository : com.tellalio.android.argus.diabetesCalendar.DiabetesGoalTypesRepository {

    class Default : com.tellalio.android.argus.diabetesCalendar.DiabetesGoalTypesRepository.Default(), DiabetesGoalTypesRepository {
        override fun getDailyCheckinTypes(): List<DiabetesGoalType> {
            return super.getDailyCheckinTypes() + HEART_RATE_GOAL_TYPE
        }

        companion object {
            /**
             * A single instance shared by every Default.
             */
            private val HEART_RATE_GOAL_TYPE = HeartRateGoalType()
        }
    }
}
