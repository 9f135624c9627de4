/*
 * Builds an ExerciseAPI bound to the given context that routes workout types to their screens and
 * manages locally loaded exercise data. Screen starts use the context captured by provide. Setup,
 * reload and clear each create a fresh data source on the context's assets. Setup and reload parse
 * the bundled exercise JSON inside a completable wrapped by computingCompletable and subscribed
 * without keeping the subscription.
 */
package com.tellalio.android.argus.multimodule

import android.content.Context
import android.os.Parcelable

import com.tellalio.android.argus.customworkouts.CustomWorkoutsListActivity
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.fitnessbuddy.workouts.GymWorkoutActivity
import com.tellalio.android.argus.utils.computingCompletable
import com.tellalio.android.argus.workoutplan.WorkoutPlanActivity
import com.tellalio.android.argus.workouts.WorkoutsActivity

import io.reactivex.Completable

class HeartRateExercisesApiProvider: ExerciseAPIProvider {

    /**
     * Returns a new anonymous implementation on every call, never null.
     */
    override fun provide(context: Context): ExerciseAPI? {
        return object : ExerciseAPI {
            override fun navigateToWorkout(type: String) {
                // Types other than GYM, CUSTOM and PLAN match no branch and start nothing.
                when (type) {
                    WorkoutTypeConstants.GYM -> {
                        GymWorkoutActivity.start(context, 0)
                    }
                    WorkoutTypeConstants.CUSTOM -> {
                        CustomWorkoutsListActivity.start(context)
                    }
                    WorkoutTypeConstants.PLAN -> {
                        WorkoutPlanActivity.start(context)
                    }
                }
            }

            /**
             * Uses the context argument rather than the captured one. The subscribe call has no
             * error handler, and its result is not stored.
             */
            override fun startExercisesSetup(context: Context) {
                val exercisesDataSourceImpl: ExercisesDataSourceImpl =
                    ExercisesDataSourceImpl(context.getAssets())
                computingCompletable(
                    Completable.fromAction(exercisesDataSourceImpl::initJsonExercises)
                ).subscribe()

            }

            override fun startWorkoutsActivity() {
                WorkoutsActivity.start(context)
            }

            override fun clearLocalExercisesData() {
                // A separate instance on the same assets, sharing no object with the one built
                // during setup.
                ExercisesDataSourceImpl(context.assets).clear()
            }

            override fun loadLocalExercisesData() {
                // Reloading is identical to setup, run with the context captured by provide.
                startExercisesSetup(context)
            }

            override fun startExerciseLogger(exercises: ArrayList<Parcelable>) {
            }

            override fun startExerciseLogger(
                exercises: ArrayList<Parcelable>,
                profilePhotoScreen: Boolean
            ) {
            }

            override fun logLegacyVideoWorkout(exerciseLogs: ArrayList<HashMap<String, Any?>>, duration: Int) {
            }
        }
    }

}
