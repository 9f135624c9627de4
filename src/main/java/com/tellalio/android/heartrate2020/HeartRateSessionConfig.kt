/*
 * Holds the camera id and a frame rate that defaults to 30 and can be changed.
 */
package com.tellalio.android.heartrate2020

data class HeartRateSessionConfig(
    val cameraId: String
) {
    var fps: Int = 30
}
