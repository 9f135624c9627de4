/*
 * Contract that builds a user's plan schedule from a UserProfile as a Completable, plus
 * success/error callbacks.
 */
package com.tellalio.android.argus.workoutplans

import com.tellalio.android.argus.api.model.UserProfile

import io.reactivex.Completable

interface WorkoutPlanManager {
    interface WorkoutPlanScheduleListerner {
        fun onSuccess()
        fun onError(error: Error?)
    }

    fun generateUserPlanSchedule(profile: UserProfile):Completable
}
