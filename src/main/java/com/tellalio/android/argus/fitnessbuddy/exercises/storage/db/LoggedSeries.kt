package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

/**
 * One set of a logged exercise: what was done (reps, weight, time in seconds, rest in seconds),
 * whether it is logged as done, and a note.
 */
class LoggedSeries(
    var weight: Double? = null,
    var reps: Int? = null,
    var rest: Long? = null,
    var duration: Int? = null,
    var isLog: Boolean = false,
    var notes: String? = null
)
