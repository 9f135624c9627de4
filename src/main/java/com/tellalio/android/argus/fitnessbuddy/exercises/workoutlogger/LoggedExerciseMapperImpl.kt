/*
 * Implements the logger mapper for custom exercises by copying the exercise's remote id, name and
 * params into a LoggedExercise with a fixed type string.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger

import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries

/** A custom exercise enters the logger with one empty set. */
class LoggedExerciseMapperImpl : LoggedExerciseMapper {
    /**
     * Each call builds its own mutable series list, so sets added to one entry stay out of others.
     */
    override fun mapToLogged(exercise: CustomExercise) =
        LoggedExercise(exercise.remoteId(), "custom_exercise", exercise.name, exercise.params, mutableListOf(LoggedSeries()))
}
