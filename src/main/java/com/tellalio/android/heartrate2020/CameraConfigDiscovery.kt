/*
 * Chooses an output size and frame rate for one camera id, for either normal or high-speed
 * capture, by reading the device's capabilities through CameraManager. discoverBestConfig only
 * dispatches on the highSpeed flag. Each path fills a fresh CameraConfig with the id, a size and
 * highFps, and only the normal path also sets autoSettings.
 */
package com.tellalio.android.heartrate2020

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import kotlin.math.roundToInt

class CameraConfigDiscovery {

    companion object {

        internal val FORMAT = 35 // ImageFormat.YUV_420_888

        private val MIN_FRAME_WIDTH_MODERN = 320
        /**
         * Both hardware classes use the same 320-pixel minimum width.
         */
        private val MIN_FRAME_WIDTH_LEGACY = 320

        fun discoverBestConfig(
            cameraId: String,
            context: Context,
            highSpeed: Boolean
        ): CameraConfig {
            if (highSpeed) {
                return highSpeedConfig(context, cameraId)
            } else {
                return lowSpeedConfig(context, cameraId)
            }
        }

        private fun lowSpeedConfig(context: Context, cameraId: String): CameraConfig {

            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val chars = manager.getCameraCharacteristics(cameraId)
            val streamMap = chars.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
            )!!

            val isModernHardwareLevel = setOf(
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED,
            )
                .contains(
                    chars.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                        // a missing level is treated as legacy
                        ?: CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
                )
            val minWidthThresh =
                if (isModernHardwareLevel) MIN_FRAME_WIDTH_MODERN else MIN_FRAME_WIDTH_LEGACY
            val sizesAvailable = streamMap.getOutputSizes(FORMAT)
            // Picks the narrowest size at least minWidthThresh wide; for example, widths 176, 320
            // and 640 give 320. Indexing throws if no size qualifies.
            val bestSize = sizesAvailable
                .sortedBy { it.width }
                .filter { it.width >= minWidthThresh }[0]

            val minFrameDuration = streamMap.getOutputMinFrameDuration(
                FORMAT,
                bestSize
            )

            val fpsAvailable = chars.get(
                CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES
            )!!

            // The range with the highest upper bound wins; for example, ranges [15,15] and [7,30]
            // give [7,30] and bestFph 30.
            val bestFpsRange = fpsAvailable.sortedBy { -it.upper }[0]
            val bestFph = bestFpsRange.upper

            val cc = CameraConfig(cameraId)
            // The minimum frame duration is in nanoseconds: 33,333,333 ns allows 30 fps, capping a
            // 60 fps range to 30, while 0 means no stated minimum, so the range bound is used.
            if (minFrameDuration > 0) {
                val maxFph = Math.min(bestFph, (1_000_000_000.0 / minFrameDuration).roundToInt())
                cc.highFps = maxFph
            } else {
                cc.highFps = bestFph
            }
            cc.size = bestSize

            // automatic settings unless a non-legacy camera runs on SDK above N
            cc.autoSettings = if (isModernHardwareLevel) {
                // True for API 25 and newer.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    false
                } else {
                    true
                }
            } else {
                true
            }

            return cc
        }

        private fun highSpeedConfig(context: Context, cameraId: String): CameraConfig {
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraCharacteristics = manager.getCameraCharacteristics(cameraId)

            val streamMap = cameraCharacteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
            )!!

            val fpsAvail = streamMap.highSpeedVideoFpsRanges

            // Picks the range with the lowest upper bound; for example, [120,120] comes before
            // [240,240]. Indexing throws if the device lists no high-speed ranges.
            val lowestFps = fpsAvail.sortedBy { it.upper }[0]

            // sizes that support this rate; the narrowest one is used
            val possibleHightFpsSizes = streamMap.getHighSpeedVideoSizesFor(lowestFps)
            val bestSize = possibleHightFpsSizes.sortedBy { it.width }[0]

            val cc = CameraConfig(cameraId)
            cc.highFps = lowestFps.upper
            cc.size = bestSize
            return cc
        }
    }
}
