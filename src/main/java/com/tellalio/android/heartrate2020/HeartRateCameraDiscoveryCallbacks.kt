package com.tellalio.android.heartrate2020

/** Progress of a [HeartRateCameraDiscovery] run. */
interface HeartRateCameraDiscoveryCallbacks {
    fun onProgress(cameraId: String, secondsRemaining: Double)

    fun onComplete()
}
