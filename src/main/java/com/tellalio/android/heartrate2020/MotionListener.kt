package com.tellalio.android.heartrate2020

/** Receives paired accelerometer and gyroscope readings, timestamp in milliseconds. */
interface MotionListener {
    fun onMotion(accelerometer: FloatArray, gyroscope: FloatArray, timestamp: Long)
}
