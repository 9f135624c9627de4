package com.tellalio.android.argus.workout_plans_v2.overview.model

/**
 * A user's workout plan schedule: the workout day of each scheduled day, keyed by the day's
 * number since the epoch.
 */
class WorkoutPlanScheduleJson {
    var remoteid: String = ""
    var schedule: Map<String, WorkoutDayJson> = emptyMap()
    var timestamp: Long = 0

    /** The scheduled days by week number, in date order. */
    val weeks: Map<Int, List<WorkoutDayJson>>
        get() = schedule.entries.sortedBy { it.key.toLong() }.map { it.value }.groupBy { it.weekNumber }
}
