/*
 * Declares a goal type built with the strings "heartrate" and "resting".
 */
package com.tellalio.android.argus.main_menu.diabetesCalendar

import com.tellalio.android.argus.diabetesCalendar.DiabetesGoalType

class HeartRateGoalType : DiabetesGoalType(
        "heartrate", "resting"
)
