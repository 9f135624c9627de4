package com.tellalio.android.argus.fitnessbuddy.exercises.storage

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import io.reactivex.Single

/**
 * Source where custom exercises stored
 */
interface CustomDBExercisesDataSource {

    /**
     * Picks all custom db exercises from the storage
     */
    fun exercises(): Single<List<CustomDBExercise>>
}
