package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

/**
 * A custom exercise as the local database keeps it (table custom_exercises).
 */
data class CustomDBExercise(
    @Transient var id: Long = 0,
    var remoteId: String = "",
    var name: String = "",
    var description: String? = null,
    var imgUrl: String? = null,
    var params: String? = null,
    var favourite: Boolean = false,
    var timestamp: Long = 0
)
