package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Tells the custom workout logger which exercises were picked to add to it.
 */
object CustomWorkoutLoggerObserver {
    @JvmStatic
    val exercisesSelectedSubject: Subject<List<LoggedExercise>> = PublishSubject.create<List<LoggedExercise>>().toSerialized()

    @JvmStatic
    fun exercisesSelected(exercises: List<LoggedExercise>) = exercisesSelectedSubject.onNext(exercises)
}
