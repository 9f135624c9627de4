package com.tellalio.android.argus.diabetesCalendar.model

/** The check-in kind of a goal or details row, with the check-in type it counts. */
enum class DiabetesDataItemSubType(val checkInType: String) {
    GLUCOSE("glucose"), CONSUMED_CALORIES("food"), BLOOD_PRESSURE("bloodpressure"), MEDICINE("medicine"),
    HEART_RATE("heartrate");

    companion object {
        fun of(checkInType: String): DiabetesDataItemSubType? = values().firstOrNull { it.checkInType == checkInType }
    }
}
