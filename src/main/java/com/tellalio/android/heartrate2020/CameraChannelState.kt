package com.tellalio.android.heartrate2020

/**
 * States of a [CameraChannel]; its checks compare them by this order. STOPPED sits below
 * INITIALIZING_CAMERA so that start() after stop() opens the camera again.
 */
enum class CameraChannelState {
    OFF,
    INITIALIZING_PREVIEW,
    PREVIEW_INVALID,
    PREVIEW_INITIALIZED,
    STOPPED,
    INITIALIZING_CAMERA,
    CAMERA_INITIALIZED,
    RUNNING,
}
