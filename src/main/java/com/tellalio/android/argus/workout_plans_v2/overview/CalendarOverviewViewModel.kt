/*
 * Loads a workout-plan schedule and pairs each of its days with the check-ins recorded for that
 * day's workouts, then publishes the pairs and a completion percentage. init stores the schedule
 * id, creates the repository and calls loadSchedule. loadSchedule subscribes to the repository and
 * hands the schedule to filterWithTodayCheckins, which binds the check-in sync service and does
 * the matching once the service is ready. isLoading turns true when loading starts and false on
 * error or after the matching.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.utils.ApplicationContextProvider
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutPlanScheduleJson
import com.tellalio.android.argus.workout_plans_v2.repository.WorkoutPlanV2Repository
import com.tellalio.android.argus.workout_plans_v2.repository.WorkoutPlanV2RepositoryImplementation

import io.reactivex.functions.Consumer

class CalendarOverviewViewModel(application: Application) : DisposableViewModel(application) {

    private lateinit var repository: WorkoutPlanV2Repository
    lateinit var scheduleId: String
    private lateinit var userSchedule: MutableLiveData<Map<Int, List<Any>>>
    var completedPercentage: MutableLiveData<Float> = MutableLiveData()
    var isLoading: MutableLiveData<Boolean> = MutableLiveData()
    var initialized = false

    fun init(scheduleId: String) {
        this.scheduleId = scheduleId
        repository = WorkoutPlanV2RepositoryImplementation()
        loadSchedule()
        initialized = true
    }

    fun getUserScheduleLiveData(): LiveData<Map<Int, List<Any>>> {
        // The live data is created only while scheduleId is unset, so the first call must come
        // before init. Otherwise userSchedule is never assigned.
        if (!::scheduleId.isInitialized) {
            userSchedule = MutableLiveData()
        }
        return userSchedule
    }

    fun loadSchedule() {
        isLoading.value = true
        val disposable = repository.getUserSchedule(scheduleId)
            .subscribe(Consumer { schedule ->
                filterWithTodayCheckins(schedule)
            }, {
                isLoading.postValue(false)
            })

        disposeOnDetach(disposable)
    }

    private fun filterWithTodayCheckins(schedule: WorkoutPlanScheduleJson) {
        val connectionHelper = CheckinsSyncServiceConnectionHelper(ApplicationContextProvider.getApplicationContext())
        connectionHelper.setOnServiceReadyListener { service ->
            val todayWorkout = service.getTodayWorkoutsSync(scheduleId).map { it.exerciseId to it }.toMap()
            var totalNoOfWorkoutsInSchedule = 0
            var totalNoOfWorkoutsCompleted = 0
            val listCheckins = mutableListOf<Pair<Int, List<Any>>>()
            schedule.weeks.forEach { _, workoutWeeks ->
                workoutWeeks.forEach { workoutDay ->
                    val listOfTodayWorkouts = todayWorkout.filter { it.key in workoutDay.workouts }.toList()
                    val entry = workoutDay.dayNumber to listOfTodayWorkouts.flatMap { it.second.checkins }
                    // A day counts as completed when it has at least one check-in. For example, 3
                    // such days out of 12 give 100 * 3 / 12 = 25 percent.
                    if (entry.second.isNotEmpty())
                        totalNoOfWorkoutsCompleted++
                    listCheckins.add(entry)
                    totalNoOfWorkoutsInSchedule++
                }
            }
            // With no days, no percentage is posted, which avoids dividing by zero.
            if (totalNoOfWorkoutsInSchedule != 0)
                completedPercentage.postValue((100.0f * totalNoOfWorkoutsCompleted) / totalNoOfWorkoutsInSchedule)
            // Days with the same day number in different weeks collapse into one key, and the
            // later entry wins, though each one still counted toward the percentage.
            userSchedule.postValue(
                listCheckins.associate { it }
            )
            isLoading.value = false
        }
        // The listener is registered before binding, so it is in place when the service becomes
        // ready.
        connectionHelper.bindService()
    }
}
