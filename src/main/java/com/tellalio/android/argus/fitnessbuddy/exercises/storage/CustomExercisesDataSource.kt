package com.tellalio.android.argus.fitnessbuddy.exercises.storage

import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Reads and writes single custom exercises by id, reporting results and failures through the
 * returned Rx types.
 */
interface CustomExercisesDataSource {

    /**
     * Tries to select single custom exercise by [id]
     */
    fun selectById(id: Long): Single<CustomExercise>

    /**
     * Updates single exercise into the storage associated with that exercise
     */
    fun update(exercise: CustomExercise): Completable
}
