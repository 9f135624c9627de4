/*
 * Tests HeartRateNative's processing on synthetic FakeCamera frames. It covers the rate estimate,
 * the minimum data before a rate, finger states, signal resets on a lost finger or strong motion,
 * session events with autostop, and chart padding. feed passes the planes of frames from through
 * from + count - 1, with millisecond timestamps at 30 fps, and returns the state of the last
 * frame.
 */
package com.tellalio.android.heartrate2020

import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The signal processing rules of the native stand-in, on frames from the fake camera. */
@RunWith(RobolectricTestRunner::class)
class HeartRateNativeTest {
    private val native = HeartRateNative()

    private fun feed(from: Int, count: Int, bpm: Double, finger: Boolean = true, torch: Boolean = true): Int {
        // This stays -1 when count is 0.
        var state = -1
        for (n in from until from + count) {
            val p = FakeCamera.frame(n, bpm, finger, torch).planes
            // The timestamp is 1000 + n * 1000 / 30 ms, so frame 30 is at 2000 and frame 360 at
            // 13000.
            state = native.ingestFrameYUV(p[0].buffer, p[1].buffer, p[2].buffer, FakeCamera.WIDTH, FakeCamera.HEIGHT,
                p[0].rowStride, p[1].rowStride, p[1].pixelStride, 1000L + n * 1000L / 30)
        }
        return state
    }

    @Test
    fun measuresThePulseRateOfTheFrames() {
        native.startSession(0.0)
        feed(0, 30 * 12, 66.0)
        val state = native.process()
        // Twelve seconds of frames pulsing at 66 bpm must give 66 within 1.
        assertEquals(66.0, state.heartrate, 1.0)
        assertEquals(12.0, state.duration, 0.1)
    }

    @Test
    fun knowsNoRateBeforeFourBeatsOrWithoutPulse() {
        native.startSession(0.0)
        feed(0, 30 * 2, 66.0)
        // Two seconds at 66 bpm hold only 2.2 beats, fewer than four, so there is no rate yet.
        assertEquals(0.0, native.process().heartrate, 0.0)
        native.startSession(0.0)
        // At 0 bpm the sine term stays 0, so the brightness never pulses.
        feed(0, 30 * 12, 0.0)
        assertEquals(0.0, native.process().heartrate, 0.0)
    }

    @Test
    fun tellsFingerStatesApart() {
        native.startSession(0.0)
        // Each call returns the state of a single frame: 0 without a finger, 1 for a finger
        // without torch and 2 for a lit finger.
        assertEquals(0, feed(0, 1, 66.0, finger = false))
        assertEquals(1, feed(0, 1, 66.0, torch = false))
        assertEquals(2, feed(0, 1, 66.0))
    }

    @Test
    fun lostFingerOrStrongMotionStartsTheSignalOver() {
        native.startSession(0.0)
        feed(0, 30 * 6, 66.0)
        // One frame without a finger, six seconds in, drops the signal duration back to 0.
        feed(180, 1, 66.0, finger = false)
        assertEquals(0.0, native.process().duration, 0.0)
        feed(181, 30 * 3, 66.0)
        // A small rotation leaves the three seconds of signal in place, while a rotation of 3
        // resets it.
        native.ingestMotion(floatArrayOf(0f, 0f, 9.8f), floatArrayOf(0.1f, 0f, 0f), 7000)
        assertTrue(native.process().duration > 2.5)
        native.ingestMotion(floatArrayOf(0f, 0f, 9.8f), floatArrayOf(3f, 0f, 0f), 7100)
        assertEquals(0.0, native.process().duration, 0.0)
    }

    @Test
    fun sendsUpdatesEverySecondAndStopsAtAutostop() {
        native.startSession(5.0)
        feed(0, 30 * 8, 66.0)
        val events = native.fetchSessionEvents().map { it.event }
        // With autostop at 5 s, eight seconds of frames give one 0 event, five 1 events and one 2
        // event. The second fetch is empty because fetching drains them.
        assertEquals(listOf(0, 1, 1, 1, 1, 1, 2), events)
        assertTrue(native.fetchSessionEvents().isEmpty())
    }

    @Test
    fun chartIsPaddedToTheLengthAskedFor() {
        native.startSession(0.0)
        feed(0, 30, 66.0)
        val chart = native.chartSignal(120, 0)
        assertEquals(120, chart.size)
        // Thirty frames fill only the last 30 of the 120 entries, so the first 90 stay zero.
        assertTrue(chart.take(90).all { it == 0.0 } && chart.drop(90).any { it != 0.0 })
        assertEquals(0, native.chartSignal(0, 0).size)
    }
}
