package com.tellalio.android.argus.dataSource

import android.content.res.AssetManager
import com.fasterxml.jackson.databind.ObjectMapper
import com.tellalio.android.argus.fitnessbuddy.exercise_details.model.ExerciseDataModel
import com.tellalio.android.argus.fitnessbuddy.exercise_details.model.ExercisesModel
import java.util.concurrent.ConcurrentHashMap

/**
 * The exercise list shipped in the assets ([EXERCISES_ASSET]): [initJsonExercises] loads it into
 * the app's memory (the first lookup does so while nothing is loaded), [clear] drops it.
 */
class ExercisesDataSourceImpl(private val assets: AssetManager) : ExercisesDataSource {

    fun initJsonExercises() {
        val model = assets.open(EXERCISES_ASSET).use { ObjectMapper().readValue(it, ExercisesModel::class.java) }
        model.exercises?.forEach { exercises[it.id.toLong()] = it }
    }

    fun clear() = exercises.clear()

    override fun selectById(id: Long): ExerciseDataModel? {
        if (exercises.isEmpty()) initJsonExercises()
        return exercises[id]
    }

    companion object {
        const val EXERCISES_ASSET = "fb/exercises_json/exercises.json"
        private val exercises = ConcurrentHashMap<Long, ExerciseDataModel>()
    }
}
