package com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage

import com.tellalio.android.argus.fitnessbuddy.exercises.api.ExercisesDataApi
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.CustomExercisesMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import io.reactivex.Single

/**
 * Where the user's custom exercises are kept beyond this device.
 */
interface CustomExercisesRepository {

    /** The custom exercises the server keeps for the signed-in user. */
    fun restore(): Single<List<CustomExercise>>

    class Default(private val api: ExercisesDataApi = ExercisesDataApi.INSTANCE) : CustomExercisesRepository {
        override fun restore(): Single<List<CustomExercise>> =
            api.getCustomExercises().map { list -> list.map { CustomExercisesMapper.Default().unmap(it) } }
    }
}
