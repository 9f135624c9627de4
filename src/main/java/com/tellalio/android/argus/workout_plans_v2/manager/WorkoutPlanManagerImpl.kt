/*
 * Turns a user profile into a dated workout schedule and records its id on the profile.
 * generateUserPlanSchedule maps the fitness goal to a plan type and the frequency string to a
 * count, then fetches the weekly plans for that type from the repository. generateSchedule lays
 * the plan's days onto calendar days starting from this week's Monday and keys each day by a day
 * count. The repository stores the schedule, and the returned id is written to the profile, which
 * is then saved.
 */
package com.tellalio.android.argus.workout_plans_v2.manager

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.workout_plans_v2.overview.model.WeeklyWorkoutPlanJson
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutPlanScheduleJson
import com.tellalio.android.argus.workout_plans_v2.repository.WorkoutPlanV2RepositoryImplementation
import com.tellalio.android.argus.workoutplans.WorkoutPlanManager
import io.reactivex.Completable
import java.util.Calendar
import java.util.Date
import java.util.UUID

class WorkoutPlanManagerImpl: WorkoutPlanManager {

    /**
     * Created with the manager and used for both reading the plan and storing the schedule.
     */
    private val repository = WorkoutPlanV2RepositoryImplementation()

    /**
     * Week i of the result comes from planFromServer[i], so weeks past the end of that list get no
     * entries. Entries are keyed by the string form of CaloriesManager.countTimeStampInDays for
     * their date.
     */
    private fun generateSchedule(workoutWeeks: Int, frequencyCount: Int, planFromServer: List<WeeklyWorkoutPlanJson>): WorkoutPlanScheduleJson {
        val _startDate = Date()
        val calendar = Calendar.getInstance()
        calendar.time = _startDate
        // Shift back to the Monday of the current week (Sunday ends the week: 6 days back)
        val dayOfTheWeek = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
        // For example, on a Wednesday DAY_OF_WEEK is 4, (4 + 5) % 7 = 2, and the start moves back
        // two days to Monday.
        val firstDayOfWeek = Date(_startDate.time - dayOfTheWeek * DAY_IN_MILLIS)
        var startDate = firstDayOfWeek

        val map: MutableMap<String, WorkoutDayJson> = mutableMapOf()
        for (i in 0 until workoutWeeks) {
            if (planFromServer.size > i) {

                val tempPlan = planFromServer[i]
                for (j in 0 until frequencyCount) {
                    // Only days from today onwards are scheduled
                    if (CaloriesManager.countTimeStampInDays(startDate.time, null) >= CaloriesManager.countTimeStampInDays(_startDate.time, null)) {
                        // This writes the week and day numbers onto the object taken from
                        // planFromServer itself.
                        val tempWorkout = tempPlan.workoutDays[j]
                        tempWorkout.dayNumber = j + 1
                        tempWorkout.weekNumber = i + 1
                        map[CaloriesManager.countTimeStampInDays(startDate.time, null).toString()] = tempWorkout
                    }
                    // Three sessions fall on Monday, Wednesday and Friday, and two fall on Monday
                    // and Thursday. Four or five fall on consecutive days starting Monday.
                    when(frequencyCount) {
                        3 ->  {
                            startDate = Date(startDate.time + 2 * DAY_IN_MILLIS)
                        }
                        2 -> {
                            startDate = Date(startDate.time + 3 * DAY_IN_MILLIS)
                        }
                        else -> {
                            startDate = Date(startDate.time + 1 * DAY_IN_MILLIS)
                        }
                    }

                }

                // Resets to the following Monday however far the day loop advanced. With three
                // sessions it ends on Saturday (offset 6), then jumps to offset 7.
                startDate = Date(firstDayOfWeek.time + (DAY_IN_MILLIS * 7 * (i + 1)))

            }
        }


        val workoutPlan = WorkoutPlanScheduleJson()

        workoutPlan.remoteid = UUID.randomUUID().toString()
        workoutPlan.schedule = map
        workoutPlan.timestamp = Date().time

        return workoutPlan
    }

    /**
     * A null or unrecognised frequency falls back to two sessions a week.
     */
    private fun getFrequency(profile: UserProfile): Int {
        return when(profile.workoutFrequency) {
            "5_times_week" -> 5
            "4+_times_week" -> 4
            "3_times_week" -> 3
            "2_times_week" -> 2
            else -> 2
        }
    }

    /**
     * A null or unrecognised goal falls back to the weight loss plan.
     */
    private fun getUserPlanTypeBy(fitnessGoal : String?): String {
        return when (fitnessGoal) {
            "buildMuscle" -> "BuildMusclePlan"
             "generalFitness"-> "GetActivePlan"
             "loseWeight" -> "WeightLossPlan"
            else -> "WeightLossPlan"
        }
    }

    /**
     * Fetches the plan, builds and stores the schedule, then saves the profile, in that order. The
     * schedule id only exists after the repository has created it.
     */
    override fun generateUserPlanSchedule(profile: UserProfile): Completable {

        val fitnessGoal = profile.fitnessGoal
        val workoutWeeks = profile.workoutPlanWeeks

        val planType = getUserPlanTypeBy(fitnessGoal)
        val frequency = getFrequency(profile)


        return repository.getPlanForType(planType).flatMap {

            // Ten weeks are used when the profile has no plan length.
            val schedule = generateSchedule(workoutWeeks ?: 10, frequency,it)

            repository.createUserSchedule(schedule)

        }.flatMapCompletable {
            // The id returned by the repository links the profile to the stored schedule. The
            // Completable completes right after updateUser is called.
            profile.workoutPlanScheduleId = it.id
            TestProfileRepositoryImpl.updateUser(profile,true)
            Completable.complete()

        }
    }

    companion object {
        private const val DAY_IN_MILLIS = 86400000L
    }
}
