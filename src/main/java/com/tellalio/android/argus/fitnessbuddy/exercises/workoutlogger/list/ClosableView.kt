package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

/** A row that was swiped open; opening another row closes it. */
interface ClosableView {
    fun close()
}
