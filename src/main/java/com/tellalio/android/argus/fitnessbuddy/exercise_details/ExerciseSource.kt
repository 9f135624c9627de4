package com.tellalio.android.argus.fitnessbuddy.exercise_details

import com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseAccess
import io.reactivex.Single

/**
 * Source of exercises
 */
interface ExerciseSource {

    /**
     * Picks exercise by passed [id]
     */
    fun findById(id: Long): Single<ExerciseAccess>

}
