package com.tellalio.android.argus.fitnessbuddy.exercises.custom.worker

import com.tellalio.android.argus.fitnessbuddy.exercises.api.ExercisesDataApi
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.utils.Log
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * Sends a stored custom exercise to the server in the background: a new one is created there, an
 * edited one ([edit]) replaces the server's copy.
 */
object UploadCustomExerciseTask {
    private const val LOG_TAG = "UploadCustomExercise"

    @JvmStatic
    @JvmOverloads
    fun start(remoteId: String, edit: Boolean = false) {
        Completable.defer {
            val exercise = CustomDBExerciseDAO.Default().selectByRemoteId(remoteId)
                ?: return@defer Completable.complete()
            if (edit) ExercisesDataApi.INSTANCE.updateCustomExercise(remoteId, exercise)
            else ExercisesDataApi.INSTANCE.createCustomExercise(exercise)
        }.subscribeOn(Schedulers.io())
            .subscribe({}, { Log.e(LOG_TAG, "Upload of $remoteId failed", it) })
    }
}
