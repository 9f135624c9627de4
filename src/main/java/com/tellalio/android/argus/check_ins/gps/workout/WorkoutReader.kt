package com.tellalio.android.argus.check_ins.gps.workout

/**
 * Reads workout
 */
interface WorkoutReader
