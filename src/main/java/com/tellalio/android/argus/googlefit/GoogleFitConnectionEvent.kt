package com.tellalio.android.argus.googlefit

/**
 * What a Google Fit connection attempt ended in.
 */
enum class GoogleFitConnectionEvent {
    CONNECTED,
    DISCONNECTED,
    AUTHORIZATION_FAILURE,
    INTERNET_FAILURE,
    MISSING_ANDROID_PERMISSION,
    PLAY_SERVICES_FAILURE
}
