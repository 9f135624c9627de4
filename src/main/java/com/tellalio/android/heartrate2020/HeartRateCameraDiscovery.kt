/*
 * Tries each back-facing camera that supports the standard capture pipeline by running a
 * heart-rate session on it for 10 seconds, reporting the countdown through callbacks. start
 * launches mainProcess on the main dispatcher. For each camera a HeartRateSessionManager is
 * registered as a lifecycle observer for its run, then stopped, unregistered and destroyed before
 * the next one. The camera list is computed once, on first use.
 */
package com.tellalio.android.heartrate2020

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import com.tellalio.android.heartrate2020.views.AutoFitSurfaceView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HeartRateCameraDiscovery(
    val context: Context,
    val lifecycle: Lifecycle,
    val previewView: AutoFitSurfaceView
    ) : LifecycleObserver {

    val cameraManager by lazy {
        context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    var callbacks : HeartRateCameraDiscoveryCallbacks? = null
    fun start(){
        // The scope isn't kept; the coroutine runs on the main thread, and delay suspends it
        // without blocking that thread.
        CoroutineScope(Dispatchers.Main).launch{
            mainProcess()
        }
    }
    fun stop(){

    }

    // Back-facing cameras that support the standard (backward compatible) capture pipeline
    val camerasWithRGB by lazy {
        cameraManager.cameraIdList.filter {
            val characteristics = cameraManager.getCameraCharacteristics(it)

            var isBackFacing = characteristics[CameraCharacteristics.LENS_FACING]!! ==
                    CameraCharacteristics.LENS_FACING_BACK

            // A camera that reports no capabilities is treated as compatible.
            var isBackwardCompatible =
                (characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
                    ?.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE)
                    ?: true)

            return@filter isBackFacing && isBackwardCompatible
        }
    }
    // Runs a 10 second session on each candidate camera in turn, reporting progress
    suspend fun mainProcess(){
        // Elapsed realtime is monotonic, so wall-clock changes don't skew the countdown.
        val start = SystemClock.elapsedRealtime()
        for(i in camerasWithRGB.indices){
            val cameraId = camerasWithRGB[i]
            // Seconds left of the whole run. The first report is near 10 s per camera.
            callbacks?.onProgress(cameraId,secondsRemaining(start))
            val sessionManager = HeartRateSessionManager(HeartRateSessionConfig(cameraId),context,previewView)
            lifecycle.addObserver(sessionManager)
            sessionManager.startSession()
            delay(10_000)
            sessionManager.stopSession()
            lifecycle.removeObserver(sessionManager)
            // Each session is fully torn down before the next camera opens.
            sessionManager.destroy()
            callbacks?.onProgress(cameraId,secondsRemaining(start))
        }
        // With no matching cameras, this is called immediately.
        callbacks?.onComplete()
    }

    /**
     * With 3 cameras and 12.5 s elapsed, this gives 30.0 - 12.5 = 17.5 seconds.
     */
    private fun secondsRemaining(start: Long) =
        camerasWithRGB.size * 10.0 - (SystemClock.elapsedRealtime() - start) / 1000.0
}
