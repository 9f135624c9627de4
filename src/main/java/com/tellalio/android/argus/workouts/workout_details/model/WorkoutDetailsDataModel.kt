package com.tellalio.android.argus.workouts.workout_details.model

/**
 * A workout the user put together: its name and its exercises.
 */
class WorkoutDetailsDataModel {
    var workoutUUID: String? = null
    var name: String? = null
    var workoutExercises: MutableList<WorkoutExercisesDataModel>? = null
}
