/*
 * Wraps the Google Fit Recording and History clients in RxJava types, so callers can start
 * background recording of step counts, stop it, and read today's step total. Every path first asks
 * the injected GoogleFitService whether integration is enabled. unsubscribe and readDailyStepTotal
 * chain on isSubscribed, so they finish quietly (complete or empty) when no step subscription
 * exists. Each call builds a fresh client from the signed-in account, and each Task's success and
 * failure listeners are bridged to the Rx emitter.
 */
package com.tellalio.android.argus.googlefit

import android.app.Activity
import android.content.Context

import com.tellalio.android.argus.utils.AppContextProvider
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
import io.reactivex.Single

class GoogleFitStepCounterImpl @JvmOverloads constructor(
        private val context: Context = AppContextProvider.getContext(),
        private val googleFitService: GoogleFitService = GoogleFitServiceImpl()
) : GoogleFitStepCounter {

    companion object {
        /**
         * Recording subscribes to the cumulative type, and isSubscribed matches against this same
         * constant, so changing it changes what counts as subscribed. readDailyStepTotal reads the
         * delta type instead.
         */
        val STEPS_DATA_TYPE = DataType.TYPE_STEP_COUNT_CUMULATIVE
        private val TAG = "GoogleFitStepCounterImpl"
    }

    override fun unsubscribe(): Completable {
        // isSubscribed yields false when integration is off or listing fails, so in those cases
        // this completes without touching the client.
        return isSubscribed()
                .flatMapCompletable { alreadySubscribed ->
                    Log.i(TAG, "trying to unsubscribe... alreadySubscribed=" + alreadySubscribed)
                    if (alreadySubscribed) {
                        Completable.create { emitter ->
                            val dataType = STEPS_DATA_TYPE
                            // If no account is signed in, the IllegalStateException thrown here
                            // inside Completable.create is delivered as onError.
                            requireSignedInRecordingClient()
                                    .unsubscribe(dataType)
                                    .addOnSuccessListener {
                                        Log.i(TAG, "Successfully unsubscribed for data type: " + dataType)
                                        emitter.onComplete()
                                    }
                                    .addOnFailureListener { given ->
                                        Log.i(TAG, "Failed to unsubscribe for data type: " + dataType)
                                        // The failure is passed on as it is, whereas subscribe
                                        // wraps its failures in RuntimeException.
                                        emitter.onError(given)
                                    }
                        }
                    } else {
                        Completable.complete()
                    }
                }
    }

    override fun subscribe(activity: Activity): Single<Boolean> {
        // The Single emits true once recording is active and false when integration is disabled,
        // without calling Fit.
        return Single.create { emitter ->
            if (isIntegrationEnabled()) {
                Log.i(TAG, "integration is enabled!")
                requireSignedInRecordingClient()
                        .subscribe(STEPS_DATA_TYPE)
                        .addOnSuccessListener {
                            Log.i(TAG, "Successfully subscribed!")
                            emitter.onSuccess(true)
                        }
                        .addOnFailureListener { e ->
                            Log.w(TAG, "There was a problem subscribing.")
                            // For a resolvable failure the resolution UI is started with request
                            // code 6, and this Single then emits nothing unless starting it
                            // throws.
                            if (e is ResolvableApiException) {
                                try {
                                    Log.w(TAG, "startResolutionForResult")
                                    e.startResolutionForResult(activity, 6)
                                } catch (e: Throwable) {
                                    // This e is the exception from starting the resolution, which
                                    // shadows the original failure.
                                    emitter.onError(RuntimeException(e))
                                }
                            } else {
                                emitter.onError(RuntimeException(e))
                            }
                        }
            } else {
                emitter.onSuccess(false)
            }
        }
    }

    override fun readDailyStepTotal(): Maybe<DataSet> {
        return isSubscribed()
                .flatMapMaybe { alreadySubscribed ->
                    Log.i(TAG, "Reading daily step total... alreadySubscribed=" + alreadySubscribed)
                    if (alreadySubscribed) {
                        // Reads today's aggregated step delta total and emits the DataSet as the
                        // single value.
                        Maybe.create { emitter ->
                            requireSignedInHistoryClient()
                                    .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                                    .addOnSuccessListener { dataSet -> emitter.onSuccess(dataSet) }
                                    .addOnFailureListener { e -> emitter.onError(e) }
                        }
                    } else {
                        // When not subscribed, subscribers see completion with no value rather
                        // than an error.
                        Maybe.empty()
                    }
                }
    }

    /**
     * Is there a recording configuration in place that will record step data in the background?
     */
    override fun isSubscribed(): Single<Boolean> {
        return Single.create { emitter ->
            val integrationEnabled = isIntegrationEnabled()
            Log.i(TAG, "Checking is subscribed... " + integrationEnabled)
            if (integrationEnabled) {
                requireSignedInRecordingClient()
                        .listSubscriptions()
                        .addOnSuccessListener { subscriptions ->
                            val isSubscribed = subscriptions.any { subscription -> subscription.dataType == STEPS_DATA_TYPE }
                            emitter.onSuccess(isSubscribed)
                        }
                        .addOnFailureListener { e ->
                            Log.d(e.message)
                            // A listing failure is only logged and reported as not subscribed, so
                            // callers never see it as an error.
                            emitter.onSuccess(false)
                        }
            } else {
                emitter.onSuccess(false)
            }
        }
    }

    private fun requireSignedInRecordingClient(): RecordingClient {
        return Fitness.getRecordingClient(context, requireSignedInAccount())
    }

    private fun requireSignedInHistoryClient(): HistoryClient {
        return Fitness.getHistoryClient(context, requireSignedInAccount())
    }

    private fun requireSignedInAccount(): GoogleSignInAccount {
        // checkNotNull throws IllegalStateException with this message when the service returns
        // null.
        return checkNotNull(getSignInAccount()) { "Account not signed in!" }
    }

    /**
     * Returns a Google sign in account if user signed in to google fit. In case no user was
     * signed in returns null.
     */
    private fun getSignInAccount(): GoogleSignInAccount? {
        return googleFitService.getSignInAccount()
    }

    /**
     * Returns true if current logged in user has Google Fit integration enabled.
     */
    private fun isIntegrationEnabled(): Boolean {
        return googleFitService.isIntegrationEnabled()
    }

}
