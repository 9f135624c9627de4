package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger

import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise

/**
 * Turns an exercise into an entry of the workout logger.
 */
interface LoggedExerciseMapper {
    fun mapToLogged(exercise: CustomExercise): LoggedExercise
}
