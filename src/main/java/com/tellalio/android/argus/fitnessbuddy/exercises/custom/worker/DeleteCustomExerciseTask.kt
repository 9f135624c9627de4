package com.tellalio.android.argus.fitnessbuddy.exercises.custom.worker

import com.tellalio.android.argus.fitnessbuddy.exercises.api.ExercisesDataApi
import com.tellalio.android.argus.utils.Log
import io.reactivex.schedulers.Schedulers

/**
 * Deletes a custom exercise, by its remote id, on the server in the background.
 */
object DeleteCustomExerciseTask {
    private const val LOG_TAG = "DeleteCustomExercise"

    @JvmStatic
    fun start(remoteId: String) {
        ExercisesDataApi.INSTANCE.deleteCustomExercise(remoteId)
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Log.e(LOG_TAG, "Delete of $remoteId failed", it) })
    }
}
