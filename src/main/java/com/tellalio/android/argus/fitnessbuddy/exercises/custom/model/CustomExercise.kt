package com.tellalio.android.argus.fitnessbuddy.exercises.custom.model

import com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseAccess

/**
 * An exercise the user made: its name, description, picture and the parameter it is logged by
 * ("weight", "repetition", "time", ...). [id] is the local row id, the remote id the server's key.
 */
class CustomExercise : ExerciseAccess {
    var id: Long = 0
    var timestamp: Long = 0
    override var name: String = ""
    var description: String? = null
    var imgUrl: String? = null
    var params: String? = null
    var favourite: Boolean = false
    private var remoteId: String = ""

    fun setRemoteId(remoteId: String) {
        this.remoteId = remoteId
    }

    fun remoteId(): String = remoteId
}
