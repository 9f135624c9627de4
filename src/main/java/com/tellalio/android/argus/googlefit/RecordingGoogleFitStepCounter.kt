/*
 * Declares reactive step-recording operations: checking or creating a subscription, removing it,
 * and reading the daily total, possibly empty.
 */
package com.tellalio.android.argus.googlefit

import android.app.Activity

import com.google.android.gms.fitness.data.DataSet

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

interface RecordingGoogleFitStepCounter {
    fun isSubscribed(): Single<Boolean>
    fun subscribe(activity: Activity): Single<Boolean>
    fun unsubscribe(): Completable
    fun readDailyStepTotal(): Maybe<DataSet>
}
