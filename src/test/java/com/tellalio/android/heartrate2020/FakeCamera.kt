package com.tellalio.android.heartrate2020

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.Image
import android.os.Looper
import android.util.Range
import android.util.Size
import android.view.SurfaceView
import java.nio.ByteBuffer
import kotlin.math.PI
import kotlin.math.sin
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

/**
 * Test stand-in for the devices: a back camera "0" (320x240 YUV, 30 fps) with torch, and the
 * motion sensors, registered with Robolectric. [frame] makes a YUV frame of a fingertip whose
 * brightness pulses at [bpm] (brighter with the torch on), or of an open scene without a finger.
 */
object FakeCamera {
    const val ID = "0"
    const val WIDTH = 320
    const val HEIGHT = 240

    fun install(context: Context) {
        val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(chars).apply {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
            set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30)))
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, Size(WIDTH, HEIGHT)).build())
        }
        shadowOf(context.getSystemService(CameraManager::class.java)).addCamera(ID, chars)
        val sensors = shadowOf(context.getSystemService(SensorManager::class.java))
        sensors.addSensor(SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build())
        sensors.addSensor(SensorBuilder.newBuilder().setType(Sensor.TYPE_GYROSCOPE).build())
    }

    /** The display creates the preview's surface, which Robolectric leaves to the test. */
    fun createSurface(view: SurfaceView) {
        val holder = shadowOf(view).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
    }

    /** Frame number [n] at 30 fps; timestamps are in nanoseconds like the camera's. */
    fun frame(n: Int, bpm: Double, finger: Boolean, torch: Boolean): FakeImage {
        val seconds = n / 30.0
        val luma = when {
            !finger -> 120.0 + n % 3
            torch -> 150 + 6 * sin(2 * PI * bpm / 60 * seconds)
            else -> 40.0
        }
        return FakeImage(luma.toInt(), if (finger) 110 else 128, if (finger) 170 else 128, 1_000_000_000L + n * 1_000_000_000L / 30)
    }

    /** The session's camera channel, once the camera records, as frames come only then. */
    fun runningChannel(manager: HeartRateSessionManager): CameraChannel {
        val delegate = HeartRateSessionManager::class.java.getDeclaredField("cameraChannel\$delegate")
        delegate.isAccessible = true
        val channel = (delegate.get(manager) as Lazy<*>).value as CameraChannel
        for (i in 0 until 5000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (channel.state == CameraChannelState.RUNNING) return channel
            Thread.sleep(1)
        }
        throw AssertionError("The camera did not start")
    }

    /** Waits until the channel has handed the frame on and closed it. */
    fun awaitProcessed(image: FakeImage) {
        for (i in 0 until 5000) if (image.closed) return else Thread.sleep(1)
        throw AssertionError("The frame was not processed")
    }

    class FakeImage(y: Int, u: Int, v: Int, private val time: Long) : Image() {
        @Volatile var closed = false
        private val planes = arrayOf<Plane>(plane(y, WIDTH, HEIGHT), plane(u, WIDTH / 2, HEIGHT / 2), plane(v, WIDTH / 2, HEIGHT / 2))

        private fun plane(value: Int, w: Int, h: Int) = object : Plane() {
            val bytes: ByteBuffer = ByteBuffer.wrap(ByteArray(w * h) { value.toByte() })
            override fun getRowStride() = w
            override fun getPixelStride() = 1
            override fun getBuffer() = bytes
        }

        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = WIDTH
        override fun getHeight() = HEIGHT
        override fun getTimestamp() = time
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes(): Array<Plane> = planes
        override fun close() { closed = true }
    }
}
