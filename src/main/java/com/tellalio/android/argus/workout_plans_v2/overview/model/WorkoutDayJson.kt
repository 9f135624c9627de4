package com.tellalio.android.argus.workout_plans_v2.overview.model

/**
 * One workout day of a plan: the workouts it counts as done and its circuits (each a number of
 * sets of its exercises, then a rest in seconds).
 */
class WorkoutDayJson(
    var dayNumber: Int = 0,
    var weekNumber: Int = 0,
    val workouts: Collection<String> = emptyList(),
    val circuits: List<Circuit> = emptyList()
) {
    class Circuit(val sets: Int = 1, val rest: String? = null, val exercises: List<CircuitExercise> = emptyList())

    class CircuitExercise(val exerciseID: String = "", val reps: Int? = null, val duration: Int? = null)
}
