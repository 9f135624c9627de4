/*
 * Implements WorkoutReader without declaring any members or state.
 */
package com.tellalio.android.argus.check_ins.gps.workout

class WorkoutReaderImpl : WorkoutReader {

}
