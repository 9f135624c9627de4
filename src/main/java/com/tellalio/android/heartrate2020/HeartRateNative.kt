/*
 * Wraps a native signal-processing library that receives camera frames and motion readings and
 * exposes session control, processing, charting and event callbacks. Each instance gets its own
 * temp file and passes that path to initSystem in the constructor, so the native side is set up
 * before any other call on that instance. The Kotlin ingest wrappers copy ByteBuffer contents into
 * arrays before handing them to the native functions.
 */
package com.tellalio.android.heartrate2020

import java.io.File
import java.nio.ByteBuffer

class HeartRateNative {
    /** The native side records each session's frames and motion here. */
    val recordingFile: File = kotlin.io.createTempFile()

    constructor() {
        initSystem(recordingFile.absolutePath)
    }

    external fun chartSignal(length: Int, channel: Int): DoubleArray

    external fun fetchSessionEvents(): List<SessionEvent>

    external fun ingestFrameNative(
        buffer: ByteArray,
        width: Int,
        height: Int,
        stride: Int,
        timestamp: Long
    ): Int

    external fun ingestFrameNativeYUV(
        yBuffer: ByteArray,
        uBuffer: ByteArray,
        vBuffer: ByteArray,
        width: Int, height: Int,
        stride: Int,
        uvRowStride: Int,
        uvPixelStride: Int,
        timestamp: Long
    ): Int

    /**
     * Sends the whole buffer from index 0 to its limit, whatever its current position.
     */
    fun ingestFrame(buffer: ByteBuffer, width: Int, height: Int, stride: Int, timestamp: Long) =
        ingestFrameNative(buffer.toByteArray(), width, height, stride, timestamp)

    fun ingestFrameYUV(
        yBuffer: ByteBuffer,
        uBuffer: ByteBuffer,
        vBuffer: ByteBuffer,
        width: Int,
        height: Int,
        stride: Int,
        uvRowStride: Int,
        uvPixelStride: Int,
        timestamp: Long
    ): Int {
        // Each plane is copied separately, and the row and pixel strides are passed along
        // unchanged.
        return ingestFrameNativeYUV(
            yBuffer.toByteArray(),
            uBuffer.toByteArray(),
            vBuffer.toByteArray(),
            width,
            height,
            stride,
            uvRowStride,
            uvPixelStride,
            timestamp
        )
    }

    external fun ingestMotion(accelerometer: FloatArray, gyroscope: FloatArray, timestamp: Long)

    external fun initSystem(tempFolder: String)

    external fun process(): SignalProcessorState

    external fun registerCallback(callback: SessionEventCallback)

    external fun reset()

    external fun startSession(autostop: Double)

    external fun stopSession(explicit: Boolean)

    external fun unregisterCallback(callback: SessionEventCallback)

    // Copies the buffer contents from position 0 up to its limit without moving the original buffer's position
    internal fun ByteBuffer.toByteArray(): ByteArray {
        // Sized by limit rather than remaining, so a buffer with limit 100 and position 40 still
        // yields all 100 bytes.
        val bytes = ByteArray(limit())
        // The duplicate shares content with the original but keeps its own position, so rewinding
        // it leaves the caller's buffer untouched.
        duplicate().let {
            it.position(0)
            it.get(bytes)
        }
        return bytes
    }

    private companion object {
        init {
            // Runs when the class is first initialized, so the library is loaded before any
            // external function can be called.
            System.loadLibrary("accelerated")
        }
    }
}
