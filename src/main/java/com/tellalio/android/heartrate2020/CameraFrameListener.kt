package com.tellalio.android.heartrate2020

import java.nio.ByteBuffer

/**
 * Receives camera frames: decoded high-speed frames (one luma plane with its chroma after it) or
 * YUV_420_888 images from the ImageReader. Buffers are valid only during the call.
 */
interface CameraFrameListener {
    fun onFrame(buffer: ByteBuffer, width: Int, height: Int, stride: Int, timestamp: Long)

    fun onFrameYUV(
        yBuffer: ByteBuffer,
        uBuffer: ByteBuffer,
        vBuffer: ByteBuffer,
        width: Int,
        height: Int,
        rowStride: Int,
        uvRowStride: Int,
        uvPixelStride: Int,
        timestamp: Long
    )
}
