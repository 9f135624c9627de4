package com.tellalio.android.argus.diabetesCalendar

/** A daily goal of the plan: it is met by a check-in of this type (and subtype, unless null). */
open class DiabetesGoalType(val type: String, val subtype: String?)
