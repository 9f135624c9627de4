/*
 * Unchecked exception that carries the numeric id of an exercise that wasn't found.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

class ExerciseNotFoundException(id: Long) : RuntimeException("Exercise of $id not found")
