package com.tellalio.android.argus.workouts.workout_details.model

/**
 * One exercise of a workout, in the workout's order ([sortOrder], from 0).
 */
class WorkoutExercisesDataModel {
    var workoutUUID: String? = null
    var exerciseType: String? = null
    var exerciseId: String? = null
    var sortOrder: String? = null
    var exerciseRemoteId: String? = null
    var minCompatibleVersion: Int = 0
    var version: Int = 0
    var type: String? = null
    var params: ArrayList<String> = ArrayList()
}
