/*
 * Converts custom exercises field by field between the in-app model and the database row. Both
 * directions copy the same eight fields, so a new field must be added to each.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom

import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise

/**
 * Converts custom exercises between their app form and their database form.
 */
interface CustomExercisesMapper {

    fun map(exercise: CustomExercise): CustomDBExercise

    fun unmap(exercise: CustomDBExercise): CustomExercise

    /**
     * Maps a list in order, with one map call per element.
     */
    fun map(exercises: List<CustomExercise>): List<CustomDBExercise> = exercises.map { map(it) }

    class Default : CustomExercisesMapper {
        /**
         * The remote id is read through its accessor because the model keeps it private.
         */
        override fun map(exercise: CustomExercise) = CustomDBExercise(
            id = exercise.id,
            remoteId = exercise.remoteId(),
            name = exercise.name,
            description = exercise.description,
            imgUrl = exercise.imgUrl,
            params = exercise.params,
            favourite = exercise.favourite,
            timestamp = exercise.timestamp
        )

        /**
         * Builds a fresh model and sets the remote id through its setter.
         */
        override fun unmap(exercise: CustomDBExercise) = CustomExercise().apply {
            id = exercise.id
            setRemoteId(exercise.remoteId)
            name = exercise.name
            description = exercise.description
            imgUrl = exercise.imgUrl
            params = exercise.params
            favourite = exercise.favourite
            timestamp = exercise.timestamp
        }
    }
}
