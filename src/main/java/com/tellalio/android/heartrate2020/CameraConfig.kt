package com.tellalio.android.heartrate2020

import android.util.Size

/**
 * The capture settings chosen for one camera by [CameraConfigDiscovery].
 */
class CameraConfig(val cameraId: String) {
    var highFps: Int = 30
    lateinit var size: Size
    var autoSettings: Boolean = true
}
