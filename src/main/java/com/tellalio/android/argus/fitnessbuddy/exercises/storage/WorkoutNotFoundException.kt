/*
 * Unchecked exception whose message names the id of a workout that was not found.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage

class WorkoutNotFoundException(id: String) : RuntimeException("Workout of $id not found")
