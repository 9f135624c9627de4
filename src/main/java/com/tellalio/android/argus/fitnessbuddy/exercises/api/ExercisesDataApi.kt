/*
 * Declares the Retrofit calls for the user's custom exercises and custom workouts. They return
 * RxJava Single or Completable values, which do nothing until subscribed. The paths are relative
 * and resolve against the base URL of the shared Retrofit instance.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.api

import com.tellalio.android.argus.api.RetrofitProvider
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The server's data of the exercises module: the signed-in user's custom exercises and custom
 * workouts, each kept by its remote id.
 */
interface ExercisesDataApi {

    @GET(API_CUSTOM_EXERCISES)
    fun getCustomExercises(): Single<List<CustomDBExercise>>

    @POST(API_CUSTOM_EXERCISES)
    fun createCustomExercise(@Body exercise: CustomDBExercise): Completable

    /**
     * The remote id is put into the URL path, and the body carries the whole exercise.
     */
    @PUT("$API_CUSTOM_EXERCISES/{remoteId}")
    fun updateCustomExercise(@Path("remoteId") remoteId: String, @Body exercise: CustomDBExercise): Completable

    @DELETE("$API_CUSTOM_EXERCISES/{remoteId}")
    fun deleteCustomExercise(@Path("remoteId") remoteId: String): Completable

    @POST(API_CUSTOM_WORKOUTS)
    fun createCustomWorkout(@Body workout: WorkoutDetailsDataModel): Completable

    /**
     * The workout's UUID is placed in the update path.
     */
    @PUT("$API_CUSTOM_WORKOUTS/{workoutUUID}")
    fun updateCustomWorkout(@Path("workoutUUID") workoutUUID: String, @Body workout: WorkoutDetailsDataModel): Completable

    companion object {
        const val API_CUSTOM_EXERCISES = "v2/data/custom_exercises"
        const val API_CUSTOM_WORKOUTS = "v2/data/custom_workouts"

        /**
         * Retrofit builds this on first access, and all callers then share it.
         */
        @JvmStatic
        val INSTANCE: ExercisesDataApi by lazy { RetrofitProvider.RETROFIT.create(ExercisesDataApi::class.java) }
    }
}
