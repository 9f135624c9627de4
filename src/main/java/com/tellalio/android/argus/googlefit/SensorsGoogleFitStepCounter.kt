package com.tellalio.android.argus.googlefit

import android.app.Activity
import io.reactivex.Completable

/**
 * Makes Google Fit the step counter: once the integration is connected, Fit records the phone's
 * steps in the background.
 */
class SensorsGoogleFitStepCounter(
    private val stepCounter: RecordingGoogleFitStepCounter = RecordingGoogleFitStepCounterImpl()
) {
    /** Fails when Fit is not connected or refuses the recording. */
    fun authorize(activity: Activity): Completable =
        stepCounter.subscribe(activity).flatMapCompletable { subscribed ->
            if (subscribed) Completable.complete()
            else Completable.error(IllegalStateException("Google Fit is not connected"))
        }
}
