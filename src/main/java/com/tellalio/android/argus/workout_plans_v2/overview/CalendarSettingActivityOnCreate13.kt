/*
 * Zero-argument callback that calls showExistingWorkoutPlans on the shared UI manager and then
 * finishes the activity held by its outer object.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansUIManager

import kotlin.jvm.internal.Lambda

internal class CalendarSettingActivityOnCreate13(private val outer: CalendarSettingActivityOnCreate1) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        if ("ihr" == "ihr") {
            WorkoutPlansUIManager.getInstance().showExistingWorkoutPlans()
        } else {
            WorkoutPlansUIManager.getInstance().showWorkoutPlans()
        }
        outer.activity.finish()
    }

}
