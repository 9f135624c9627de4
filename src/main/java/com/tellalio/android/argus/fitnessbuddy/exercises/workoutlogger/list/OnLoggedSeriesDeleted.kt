/*
 * Single-method callback that receives the LoggedSeries being deleted.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries

interface OnLoggedSeriesDeleted {
    fun onDeleted(series: LoggedSeries)
}
