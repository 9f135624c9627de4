/*
 * Empty marker interface; it declares no members for implementers to supply.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger

interface ExerciseListener {
}
