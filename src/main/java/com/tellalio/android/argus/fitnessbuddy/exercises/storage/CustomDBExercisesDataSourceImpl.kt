/*
 * Supplies custom exercises by restoring them from the repository and converting the result with a
 * default CustomExercisesMapper.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage

import com.tellalio.android.argus.fitnessbuddy.exercises.custom.CustomExercisesMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage.CustomExercisesRepository
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import io.reactivex.Single

class CustomDBExercisesDataSourceImpl(
    val repository: CustomExercisesRepository
) : CustomDBExercisesDataSource {

    /**
     * A new mapper is built for each emission, and an exception it throws ends the Single with an
     * error.
     */
    override fun exercises(): Single<List<CustomDBExercise>> =
        repository.restore().map { CustomExercisesMapper.Default().map(it) }
}
