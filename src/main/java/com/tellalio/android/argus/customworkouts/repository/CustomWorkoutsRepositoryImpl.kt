package com.tellalio.android.argus.customworkouts.repository

import android.content.ContentValues
import com.google.gson.Gson
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExercisesDatabase
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import java.util.UUID

/**
 * The user's custom workouts in the local database, each kept whole (as JSON) under its
 * workout UUID.
 */
class CustomWorkoutsRepositoryImpl {

    /** A stored workout with its local row id. */
    class LocalWorkout(val localId: Long, val workout: WorkoutDetailsDataModel)

    private val gson = Gson()
    private val db get() = ExercisesDatabase.get()

    fun workouts(): List<LocalWorkout> =
        db.readableDatabase.query(TABLE, arrayOf("local_id", "json"), null, null, null, null, "local_id").use { c ->
            generateSequence { if (c.moveToNext()) LocalWorkout(c.getLong(0), gson.fromJson(c.getString(1), WorkoutDetailsDataModel::class.java)) else null }.toList()
        }

    fun selectByLocalId(localId: Long): LocalWorkout? = workouts().firstOrNull { it.localId == localId }

    /** Stores a new workout, giving it a UUID when it has none. */
    fun createWorkout(workout: WorkoutDetailsDataModel): LocalWorkout {
        if (workout.workoutUUID == null) workout.workoutUUID = UUID.randomUUID().toString()
        val values = ContentValues().apply {
            put("workout_uuid", workout.workoutUUID)
            put("json", gson.toJson(workout))
        }
        return LocalWorkout(db.writableDatabase.insertOrThrow(TABLE, null, values), workout)
    }

    /** Replaces the stored workout of the same UUID (stores it when there is none). */
    fun editWorkout(workout: WorkoutDetailsDataModel): LocalWorkout {
        val existing = workouts().firstOrNull { it.workout.workoutUUID == workout.workoutUUID }
            ?: return createWorkout(workout)
        val values = ContentValues().apply { put("json", gson.toJson(workout)) }
        db.writableDatabase.update(TABLE, values, "local_id = ?", arrayOf(existing.localId.toString()))
        return LocalWorkout(existing.localId, workout)
    }

    companion object {
        private const val TABLE = "custom_workouts"
    }
}
