package com.tellalio.android.argus.googlefit

import android.app.Activity
import android.content.Context

import androidx.fragment.app.Fragment

import com.google.android.gms.auth.api.signin.GoogleSignInAccount

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue

/**
 * Common interface for Google Fit related API.
 */
interface GoogleFitService {

    /**
     * Returns true if current logged in user has Google Fit integration enabled.
     */
    fun isIntegrationEnabled(): Boolean

    /**
     * If Google Fit integration is not enabled for current user - enables integration.
     */
    @CheckReturnValue
    fun enableIntegration(activity: Activity): Observable<GoogleFitConnectionEvent>

    /**
     * If Google Fit integration is not enabled for current user - enables integration.
     */
    @CheckReturnValue
    fun enableIntegration(fragment: Fragment): Observable<GoogleFitConnectionEvent>

    /**
     * Disables Google Fit connection for current user on this device.
     */
    @CheckReturnValue
    fun disableIntegration(context: Context): Completable

    /**
     * Returns a Google sign in account if user signed in to google fit. In case no user was
     * signed in returns null.
     */
    fun getSignInAccount(): GoogleSignInAccount?

    /**
     * Stores weight value for current user.
     * Should be called if current user has Fit integration enabled.
     *
     * @param timestamp Timestamp of the measurement.
     * @param weight Weight.
     */
    fun storeWeight(timestamp: Long, weight: Float)

    /**
     * Stores pulse value for current user.
     * Should be called if current user has Fit integration enabled.
     *
     * @param timestamp Timestamp of the measurement.
     * @param pulse Pulse.
     */
    fun storePulse(timestamp: Long, pulse: Float)

    /**
     * Stores calories value for current user.
     * Should be called if current user has Fit integration enabled.
     *
     * @param timestamp Timestamp of the measurement.
     * @param calories Calories for the specified interval.
     */
    fun storeCalories(timestamp: Long, calories: Float)
}
