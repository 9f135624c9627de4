/*
 * Callback receiving a LoggedSeries along with the weight, reps and time text views passed with
 * it.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import android.widget.TextView
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries

interface OnLoggedSeriesEdited {
    fun onEdited(weightView: TextView, repsView: TextView, timeView: TextView, series: LoggedSeries)
}
