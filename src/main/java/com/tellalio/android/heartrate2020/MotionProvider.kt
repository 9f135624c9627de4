/*
 * Listens to the accelerometer and gyroscope and forwards paired readings to a MotionListener. The
 * two sensor listeners share the pending readings: whichever sensor reports second completes the
 * pair and clears the held value. The pair is sent with that second event's timestamp converted
 * from nanoseconds to milliseconds. Readings arrive only between start and stop, and pairs are
 * dropped while motionListener is null.
 */
package com.tellalio.android.heartrate2020

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.tellalio.android.heartrate2020.utils.FPSTracker

class MotionProvider(val context: Context, val fps: Int) {

    /**
     * Resolved on first use, which is normally the first start or stop.
     */
    val sensorManager by lazy { context.getSystemService(Context.SENSOR_SERVICE) as SensorManager }
    val accelerometerSensor: Sensor? by lazy { sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) }
    val gyroscopeSensor: Sensor? by lazy { sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) }
    private var gyroscope: FloatArray? = null
    private var acceleration: FloatArray? = null

    var fpsTrackerA = FPSTracker("accelerometer")
    var fpsTrackerG = FPSTracker("gyro")

    var motionListener: MotionListener? = null

    // Sampling period in microseconds, twice the given frame rate
    private var SENSOR_DELAY = 1000000 / fps / 2

    // Each reading is paired with the pending reading of the other sensor; unpaired readings are held until then
    private val accelerometerSensorEventListener = object : SensorEventListener {

        override fun onSensorChanged(event: SensorEvent?) {
            event?.let {
                if (gyroscope != null) {
                    // For example, 5,000,000,000 ns becomes 5000 ms. Clearing the held gyroscope
                    // reading means each reading is used in at most one pair.
                    motionListener?.onMotion(event.values, gyroscope!!, event.timestamp / 1000000)
                    gyroscope = null
                } else {
                    // If a second accelerometer reading arrives before any gyroscope reading, it
                    // replaces this one, so only the newest is kept.
                    acceleration = event.values
                }
            }

        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }

    }

    private val gyroscoperSensorEventListener = object : SensorEventListener {

        override fun onSensorChanged(event: SensorEvent?) {
            event?.let {
                if (acceleration != null) {
                    // The pair takes the gyroscope event's timestamp here, the mirror of the
                    // accelerometer listener.
                    motionListener?.onMotion(acceleration!!, event.values, event.timestamp / 1000000)
                    acceleration = null
                } else {
                    gyroscope = event.values
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }

    }

    fun start() {
        // The rate is given in microseconds: fps 30 gives 1000000/30 = 33333, then /2 = 16666,
        // which is about 60 readings per second. An fps of 0 throws ArithmeticException when the
        // object is constructed.
        sensorManager.registerListener(
            accelerometerSensorEventListener,
            accelerometerSensor,
            SENSOR_DELAY
        )
        sensorManager.registerListener(
            gyroscoperSensorEventListener,
            gyroscopeSensor,
            SENSOR_DELAY
        )
    }

    /**
     * Held readings are not cleared, so a reading from before stop can pair with the first reading
     * after the next start.
     */
    fun stop() {
        sensorManager.unregisterListener(accelerometerSensorEventListener)
        sensorManager.unregisterListener(gyroscoperSensorEventListener)
    }
}
