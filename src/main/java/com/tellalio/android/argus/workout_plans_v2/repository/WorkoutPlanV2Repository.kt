package com.tellalio.android.argus.workout_plans_v2.repository

import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutPlanScheduleJson
import io.reactivex.Single

/**
 * The server's workout plans and the users' plan schedules.
 */
interface WorkoutPlanV2Repository {
    fun getUserSchedule(scheduleId: String): Single<WorkoutPlanScheduleJson>
}
