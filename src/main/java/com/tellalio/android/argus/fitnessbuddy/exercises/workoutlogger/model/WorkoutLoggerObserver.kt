package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model

import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Tells the workout logger about exercises logged from other screens.
 */
object WorkoutLoggerObserver {
    @JvmStatic
    val customExerciseLoggedSubject: Subject<CustomExercise> = PublishSubject.create<CustomExercise>().toSerialized()
}
