package com.tellalio.android.argus.customworkouts.ui

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries

/**
 * A set row of the workout logger: the set being logged now and the same set of the last time
 * the exercise was done, if any.
 */
class WorkoutLoggerLoggedSeries(val current: LoggedSeries, val previous: LoggedSeries? = null) {

    fun hasPreviousSeriesFilled(): Boolean =
        previous != null && (previous.reps != null || previous.weight != null || previous.duration != null)

    /** The previous set as shown in the "previous" column: "12 x 50", "12", "30s" or "30s x 10". */
    fun previousSeriesToString(): String {
        val p = previous ?: return ""
        val weight = p.weight?.let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() }
        val amount = p.reps?.toString() ?: p.duration?.let { "${it}s" }
        return listOfNotNull(amount, weight).joinToString(" x ")
    }
}
