/*
 * Counts frames and, every 240 frames, logs the average frame rate over that window on a separate
 * thread.
 */
package com.tellalio.android.heartrate2020.utils

import android.os.SystemClock
import android.util.Log

class FPSTracker(val name: String) {
    val TAG = "FPSTracker"

    var frameCnt: Int = 0
    var lastTimestamp: Long = 0
    val outputFrequency = 240

    fun newFrame() {
        newFrame(SystemClock.elapsedRealtimeNanos())
    }

    fun newFrame(timestamp: Long) {
        // The first frame only opens the window, so the first report spans 239 intervals.
        if (lastTimestamp == 0L) lastTimestamp = timestamp
        frameCnt += 1

        if (frameCnt % outputFrequency == 0) {
            // Example: 240 frames over 4,000,000,000 ns gives 240 / 4.0 = 60 fps.
            val fps = outputFrequency / ((timestamp - lastTimestamp) / 1_000_000_000.0)

            lastTimestamp = timestamp

            Thread {
                Log.i(TAG, "FPS $name: $fps")
            }.start()
        }
    }
}
