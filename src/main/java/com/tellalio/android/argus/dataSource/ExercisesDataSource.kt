/*
 * selectById returns a nullable result, so a lookup can find no exercise.
 */
package com.tellalio.android.argus.dataSource

import com.tellalio.android.argus.fitnessbuddy.exercise_details.model.ExerciseDataModel

/**
 * The bundled exercise list.
 */
interface ExercisesDataSource {
    fun selectById(id: Long): ExerciseDataModel?
}
