package com.tellalio.android.argus.customworkouts.tasks

import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.api.ExercisesDataApi
import com.tellalio.android.argus.utils.Log
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * Sends a stored custom workout to the server in the background: a new one is created there, an
 * edited one ([edit]) replaces the server's copy.
 */
object UploadCustomWorkoutTask {
    private const val LOG_TAG = "UploadCustomWorkout"

    @JvmStatic
    fun start(localId: Long, edit: Boolean) {
        Completable.defer {
            val workout = CustomWorkoutsRepositoryImpl().selectByLocalId(localId)?.workout
                ?: return@defer Completable.complete()
            if (edit) ExercisesDataApi.INSTANCE.updateCustomWorkout(workout.workoutUUID!!, workout)
            else ExercisesDataApi.INSTANCE.createCustomWorkout(workout)
        }.subscribeOn(Schedulers.io())
            .subscribe({}, { Log.e(LOG_TAG, "Upload of workout $localId failed", it) })
    }
}
