package com.tellalio.android.argus.fitnessbuddy.exercises

/**
 * An exercise a workout can refer to: one from the bundled list or one the user made.
 */
interface ExerciseAccess {
    val name: String
}
