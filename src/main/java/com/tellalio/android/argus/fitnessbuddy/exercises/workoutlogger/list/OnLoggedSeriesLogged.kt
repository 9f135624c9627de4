/*
 * Callback receiving a LoggedSeries and a flag saying whether it is logged.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries

interface OnLoggedSeriesLogged {
    fun onLogged(series: LoggedSeries, logged: Boolean)
}
