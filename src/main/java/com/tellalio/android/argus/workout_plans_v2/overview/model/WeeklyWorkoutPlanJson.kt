package com.tellalio.android.argus.workout_plans_v2.overview.model

/**
 * One week of a workout plan: its workout days, in order.
 */
class WeeklyWorkoutPlanJson(val workoutDays: List<WorkoutDayJson> = emptyList())
