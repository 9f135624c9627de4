/*
 * Fetches workout plans, and stores and reads users' plan schedules, through a Retrofit API built
 * on first use. Each call fills a BuildConfig path template with its argument, or posts the
 * schedule, and subscribes on the IO scheduler. The request therefore runs off the main thread,
 * and the caller chooses the thread that results arrive on.
 */
package com.tellalio.android.argus.workout_plans_v2.repository

import com.tellalio.android.argus.api.RetrofitProvider
import com.tellalio.android.argus.exercises.BuildConfig
import com.tellalio.android.argus.workout_plans_v2.overview.model.WeeklyWorkoutPlanJson
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutPlanScheduleJson
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

class WorkoutPlanV2RepositoryImplementation : WorkoutPlanV2Repository {

    /** The id the server gave a stored schedule. */
    class ScheduleId(val id: String)

    interface Api {
        @GET
        fun getPlan(@Url path: String): Single<List<WeeklyWorkoutPlanJson>>

        @POST("v2/data/scheduled_workouts")
        fun createSchedule(@Body schedule: WorkoutPlanScheduleJson): Single<ScheduleId>

        @GET
        fun getSchedule(@Url path: String): Single<WorkoutPlanScheduleJson>
    }

    /**
     * Created on the first call, from the shared Retrofit instance and its converters.
     */
    private val api: Api by lazy { RetrofitProvider.RETROFIT.create(Api::class.java) }

    /** The weeks of the plan of this type ("WeightLossPlan", ...). */
    fun getPlanForType(type: String): Single<List<WeeklyWorkoutPlanJson>> =
        api.getPlan(String.format(BuildConfig.API_WORKOUT_PLAN_TYPE, type)).subscribeOn(Schedulers.io())

    /**
     * Posts the schedule as the request body, serialised by the shared Retrofit converter; the
     * reply holds the id the server gave it.
     */
    fun createUserSchedule(schedule: WorkoutPlanScheduleJson): Single<ScheduleId> =
        api.createSchedule(schedule).subscribeOn(Schedulers.io())

    /**
     * The only method WorkoutPlanV2Repository also declares, so callers holding the interface
     * reach only this one.
     */
    override fun getUserSchedule(scheduleId: String): Single<WorkoutPlanScheduleJson> =
        api.getSchedule(String.format(BuildConfig.API_WORKOUT_PLAN_SCHEDULE, scheduleId)).subscribeOn(Schedulers.io())
}
