package com.tellalio.android.argus.new_workoutplayer

import java.io.Serializable

/**
 * A workout the video player plays: what it is and the exercises it shows one after another.
 */
class VideoWorkout(val name: String, val type: String, val category: String, val exerciseIds: List<String>) : Serializable
