package com.tellalio.android.argus.new_workoutplayer.model

import java.io.Serializable

/**
 * A workout picked for today: its type ("plan", "gym", "custom", ...), category, name and the
 * exercises (ids of the exercise list) it plays.
 */
class DailyWorkout(
    private val type: String,
    private val category: String,
    private val name: String,
    val exerciseIds: List<String> = emptyList()
) : Serializable {
    fun workoutType() = type
    fun workoutCategory() = category
    fun workoutName() = name
}
