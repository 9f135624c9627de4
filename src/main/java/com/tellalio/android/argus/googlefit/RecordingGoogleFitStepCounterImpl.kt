/*
 * Wraps the Google Fit recording and history clients in RxJava types so callers can subscribe to
 * step recording, stop it, check it and read today's step total. Each operation is gated by
 * GoogleFitService: subscribe and isSubscribed check whether integration is enabled, and
 * unsubscribe and readDailyStepTotal run on top of isSubscribed. This means they only call a
 * client when a step subscription already exists. Clients are built on every call from the
 * signed-in account. Play services task listeners turn their callbacks into emissions on the Rx
 * emitters.
 */
package com.tellalio.android.argus.googlefit

import android.app.Activity
import android.content.Context
import com.tellalio.android.argus.utils.ApplicationContextProvider
import com.tellalio.android.argus.utils.Log
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.HistoryClient
import com.google.android.gms.fitness.RecordingClient
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter

/**
 * Implementation of RecordingGoogleFitStepCounter.
 */
class RecordingGoogleFitStepCounterImpl(
    private val context: Context = ApplicationContextProvider.getApplicationContext(),
    private val googleFitService: GoogleFitService = GoogleFitServiceImpl()
) : RecordingGoogleFitStepCounter {

    companion object {
        private val TAG = RecordingGoogleFitStepCounterImpl::class.java.simpleName
        /**
         * Subscriptions are created, removed and matched using this cumulative type, while
         * readDailyStepTotal reads totals of TYPE_STEP_COUNT_DELTA.
         */
        private val STEPS_DATA_TYPE = DataType.TYPE_STEP_COUNT_CUMULATIVE
    }

    /**
     * Subscribes for step data collection.
     */
    override fun subscribe(activity: Activity): Single<Boolean> {
        // Emits true on success. When integration is disabled it emits false without touching the
        // client. Failures that cannot be resolved become errors wrapped in RuntimeException.
        return Single.create { emitter: SingleEmitter<Boolean> ->
            if (isIntegrationEnabled()) {
                requireSignedInRecordingClient()
                    .subscribe(STEPS_DATA_TYPE)
                    .addOnSuccessListener {
                        Log.i(TAG, "Successfully subscribed!")
                        emitter.onSuccess(true)
                    }
                    .addOnFailureListener { e ->
                        Log.w(TAG, "There was a problem subscribing.")
                        if (e is ResolvableApiException) {
                            // Let the user resolve the failure through the activity
                            try {
                                // If the resolution starts, nothing is emitted here, so this
                                // Single does not finish through this path. The activity receives
                                // the result under request code 6.
                                e.startResolutionForResult(activity, 6)
                            } catch (e1: Throwable) {
                                emitter.onError(RuntimeException(e1))
                            }
                        } else {
                            emitter.onError(RuntimeException(e))
                        }
                    }
            } else {
                Log.w(TAG, "Account not signed in!")
                emitter.onSuccess(false)
            }
        }
    }

    /**
     * Unsubscribes step data collection. If the user is not subscribed, this has no effect.
     */
    override fun unsubscribe(): Completable {
        // Checking first means an unsubscribed user gets an immediate completion, with no call to
        // the recording client.
        return isSubscribed()
                .flatMapCompletable { isSubscribed ->
                    if (isSubscribed) {
                        Completable.create { subscriber ->
                            val dataType = STEPS_DATA_TYPE
                            requireSignedInRecordingClient()
                                .unsubscribe(dataType)
                                .addOnSuccessListener {
                                    Log.i(TAG, "Successfully unsubscribed for data type: $dataType")
                                    subscriber.onComplete()
                                }
                                .addOnFailureListener { ex ->
                                    // Subscription not removed
                                    Log.i(TAG, "Failed to unsubscribe for data type: $dataType")
                                    // The task's exception goes out unwrapped, unlike subscribe,
                                    // which wraps failures in RuntimeException.
                                    subscriber.onError(ex)
                                }
                        }
                    } else {
                        Completable.complete()
                    }
                }
    }

    /**
     * Read all step data from the day so far.  If the user is not subscribed, this returns a
     * Maybe that has no emissions.
     */
    override fun readDailyStepTotal(): Maybe<DataSet> {
        return isSubscribed()
                .flatMapMaybe { isSubscribed ->
                    if (isSubscribed) {
                        // This is reached only after isSubscribed emits true, so a history read
                        // never happens without an active step subscription.
                        Maybe.create { emitter: MaybeEmitter<DataSet> ->
                            requireSignedInHistoryClient()
                                .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                                .addOnSuccessListener { dataSet ->
                                    emitter.onSuccess(dataSet)
                                    emitter.onComplete()
                                }
                                .addOnFailureListener { exception ->
                                    emitter.onError(exception)
                                }
                        }
                    } else {
                        // A user who is not subscribed gets a Maybe that completes with no value
                        // rather than an error.
                        Maybe.empty<DataSet>()
                    }
                }
    }

    /**
     * Indicates whether or not the user is already subscribed to step data.
     */
    override fun isSubscribed(): Single<Boolean> {
        // Emits false both when integration is disabled and when listing subscriptions fails.
        // Callers therefore cannot tell "not subscribed" apart from "lookup failed".
        return Single.create { emitter: SingleEmitter<Boolean> ->
            if (isIntegrationEnabled()) {
                requireSignedInRecordingClient()
                    .listSubscriptions()
                    .addOnSuccessListener { subscriptions ->
                        emitter.onSuccess(subscriptions.any {
                            // Matches when at least one subscription has the cumulative step type.
                            // For example, an empty subscription list gives false.
                            it.dataType == STEPS_DATA_TYPE
                        })
                    }
                    .addOnFailureListener { e ->
                        Log.d(e.message)
                        emitter.onSuccess(false)
                    }
            } else {
                emitter.onSuccess(false)
            }
        }
    }

    /**
     * Looks up the signed-in account each time it is called. If there is none, it throws instead
     * of returning a client.
     */
    internal fun requireSignedInRecordingClient(): RecordingClient =
        Fitness.getRecordingClient(context, requireSignedInAccount())

    internal fun requireSignedInHistoryClient(): HistoryClient =
        Fitness.getHistoryClient(context, requireSignedInAccount())

    /**
     * A null account becomes an IllegalStateException. When thrown inside the Single.create or
     * Maybe.create blocks above, RxJava delivers it to the subscriber as onError.
     */
    private fun requireSignedInAccount(): GoogleSignInAccount =
        getSignInAccount() ?: throw IllegalStateException("Account not signed in!")

    private fun getSignInAccount(): GoogleSignInAccount? =
        googleFitService.getSignInAccount()

    /**
     * subscribe and isSubscribed check this flag before asking for any client.
     */
    internal fun isIntegrationEnabled(): Boolean =
        googleFitService.isIntegrationEnabled()

}
