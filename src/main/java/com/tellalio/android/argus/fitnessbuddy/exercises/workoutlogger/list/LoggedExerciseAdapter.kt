package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

/**
 * The workout logger's exercise list; [Config] tells which columns its set rows show.
 */
class LoggedExerciseAdapter private constructor() {

    data class Config(
        val showWeight: Boolean = true,
        val showX: Boolean = true,
        val showNotes: Boolean = true,
        val showLog: Boolean = true,
        val showRest: Boolean = true
    )
}
