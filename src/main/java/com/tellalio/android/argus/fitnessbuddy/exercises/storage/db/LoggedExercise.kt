package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

/**
 * An exercise in the workout logger, with the sets logged for it.
 */
class LoggedExercise(
    val exerciseRemoteId: String,
    val exerciseType: String,
    val name: String,
    val params: String?,
    val series: MutableList<LoggedSeries> = mutableListOf()
)
