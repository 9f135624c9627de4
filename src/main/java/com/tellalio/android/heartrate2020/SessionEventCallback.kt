package com.tellalio.android.heartrate2020

/** Called by the native library for each session event as it happens. */
interface SessionEventCallback {
    fun onSessionEvent(event: SessionEvent)
}
