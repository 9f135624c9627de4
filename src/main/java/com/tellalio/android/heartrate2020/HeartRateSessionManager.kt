package com.tellalio.android.heartrate2020

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.CountDownTimer
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.google.gson.Gson
import com.tellalio.android.heartrate2020.views.AutoFitSurfaceView

import java.nio.ByteBuffer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HeartRateSessionManager(
    val config: HeartRateSessionConfig,
    val context: Context,
    val previewView: AutoFitSurfaceView) : LifecycleObserver {
    
    private val TAG = "HeartRateSessionManager"
    
    data class DeviceDetails(
            var systemVersion: String,
            var model: String,
            var hardwareModel: String,
            var appVersion: String,
            var clientId: String,
            var product: String,
            var brand: String,
            var manufacturer: String,
            var device: String,
            var board: String,
            var display: String)
    
    /**
     * Built on first access, which is normally in create(); the high-speed flag passed to config
     * discovery is true once the configured fps is 120 or more.
     */
    private val cameraChannel: CameraChannel by lazy { 
        CameraChannel(context, CameraConfigDiscovery.discoverBestConfig(config.cameraId, context, config.fps >= 120), previewView) 
    }
    
    var lifecycleStateResumed = false
    private var sessionActivate = false
    private var sessionNotes: String? = null
    /**
     * Changing settings while a session runs and the screen is resumed restarts the native session
     * with the new autostop value; otherwise the value is only stored and used by the next
     * resume().
     */
    var settings: HeartRateSessionSettings = HeartRateSessionSettings()
        set(value) {
            // The new value is passed directly because field still holds the old settings at this
            // point.
            if (sessionActivate && lifecycleStateResumed)
                heartRateNative.startSession(value.autostopSeconds)
                
            field = value
        }
           
    
    private var heartRateNative: HeartRateNative = HeartRateNative()
    private var motionProvider = MotionProvider(context, config.fps)
    
    var onSessionEvent: ((SessionEvent) -> Unit)? = null
    var onStateUpdated: ((SignalProcessorState) -> Unit)? = null 
    var onChartUpdated: ((DoubleArray) -> Unit)? = null
    var onFingerUpdated: ((Int) -> Unit)? = null
    
    /**
     * Counts consecutive frames in finger state 2 and is reset by any other state; prevFingerState
     * holds the last state so the torch and callback change only on transitions.
     */
    var fingerOnCnt = 0
    var prevFingerState = 0

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        cameraChannel.onCreate()
        cameraChannel.setFrameListener(object: CameraFrameListener {
            override fun onFrame(buffer: ByteBuffer, width: Int, height: Int, stride: Int, timestamp: Long) {
                heartRateNative.ingestFrame(buffer, width, height, stride, timestamp)
            }

            override fun onFrameYUV(yBuffer: ByteBuffer, uBuffer: ByteBuffer, vBuffer: ByteBuffer, 
                width: Int, height: Int, rowStride: Int, uvRowStride: Int, uvPixelStride: Int, timestamp: Long) {
                val state = heartRateNative.ingestFrameYUV(yBuffer, uBuffer, vBuffer, width, height, rowStride, uvRowStride, uvPixelStride, timestamp)
                // Simulation replaces the native state with 2, so frames count as finger on even
                // when the native code reports otherwise.
                processFingerState(if (fingerSimulation) 2 else state)
                
                // A new coroutine is launched for every frame, so chart callbacks run off the
                // camera thread and may overlap.
                CoroutineScope(Dispatchers.Default).launch {
                    updateChart()
                }
                
                // Events are polled only from the frame callback, so they stop arriving once the
                // camera stops; fetchRemainingEvents covers that gap.
                fetchSessionEvents()
            }
        })
        
        // Clears native state before any frames or motion samples are ingested.
        heartRateNative.reset()   
        
        motionProvider.motionListener = object: MotionListener {
            override fun onMotion(accelerometer: FloatArray, gyroscope: FloatArray, timestamp: Long) {
                heartRateNative.ingestMotion(accelerometer, gyroscope, timestamp)
            }
        }
    }
    private fun fetchSessionEvents() {
        val events = heartRateNative.fetchSessionEvents()
        events.forEach { event -> 
            Log.i(TAG, "fetchSessionEvents ${event.event}")
            // Only update events carry a state for onStateUpdated, and each event of any kind
            // still reaches onSessionEvent.
            if (event.event == SessionEventEnum.update.rawValue) 
                event.state?.let { onStateUpdated?.invoke(it) }
            onSessionEvent?.invoke(event) 
        }
    }
    
    // keeps polling session events for a few seconds after the session stops
    var fetchRemainingEventsTimer: CountDownTimer? = null
    /**
     * Cancelling first keeps a single poller alive; at 100 ms ticks over 3000 ms it fetches about
     * 30 times after a stop.
     */
    private fun fetchRemainingEvents() {
        fetchRemainingEventsTimer?.cancel()
        val counter = object : CountDownTimer(3000, 100) {
            override fun onTick(millisUntilFinished: Long) = fetchSessionEvents()
            override fun onFinish() { }
        }
        counter.start()
        fetchRemainingEventsTimer = counter
    }
        
    /**
     * For example, at 30 fps it requests 120 samples, which is four seconds of signal.
     */
    suspend fun updateChart() = withContext(Dispatchers.Default) {
        // chart shows the last four seconds of signal
        onChartUpdated?.invoke(heartRateNative.chartSignal(config.fps * 4, 0))
    }
    
    /**
     * At 30 fps, the 30th consecutive state-2 frame freezes camera settings, and any other state
     * unfreezes them and restarts the count. The torch is on for every state above zero and
     * changes only when the state changes.
     */
    private fun processFingerState(fingerState: Int) {
        if (fingerState == 2) {
            fingerOnCnt++
            if (fingerOnCnt == config.fps) 
                cameraChannel.setFreezeSettings(true)
        }
        else {
            cameraChannel.setFreezeSettings(false)
            fingerOnCnt = 0
        }
        if (fingerState != prevFingerState) {
            prevFingerState = fingerState
            cameraChannel.torch = fingerState > 0
            onFingerUpdated?.invoke(fingerState)
        }
    }
    
    
    @Throws(PackageManager.NameNotFoundException::class)
    fun saveMetadata(): DeviceDetails {
        
        val systemVersion = Build.VERSION.RELEASE
        val model = Build.MODEL
        val hardwareModel = Build.HARDWARE
        // getPackageInfo throws NameNotFoundException if the package cannot be found, which is why
        // saveMetadata declares it.
        val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        // clientId is the app's own package name.
        val clientId = context.packageManager.getPackageInfo(context.packageName, 0).packageName
        val product = Build.PRODUCT
        val brand = Build.BRAND
        val manufacturer = Build.MANUFACTURER
        val device = Build.DEVICE
        val board = Build.BOARD
        val display = Build.DISPLAY
        
        val deviceDetails = DeviceDetails(systemVersion, model, hardwareModel, appVersion, clientId, product, brand, manufacturer, device, board, display)
        return deviceDetails
    }

    /** The research file of the last session: device details and notes as a JSON line, then the recording. */
    fun researchData(notes: String): ByteArray {
        // The notes are kept on the manager as well as written into the header.
        sessionNotes = notes
        val header = Gson().toJson(mapOf("device" to saveMetadata(), "notes" to sessionNotes)) + "\n"
        // A reader can split the result at the first newline: the JSON header comes first, then
        // the raw bytes of the native recording file.
        return header.toByteArray() + heartRateNative.recordingFile.readBytes()
    }
           
    fun startSession() {
        setSessionActivate(true)
    }
    fun stopSession() {
        setSessionActivate(false)
    }
    /**
     * Repeated calls with the same value do nothing. While paused, only the flag changes, and
     * onResume starts the session later.
     */
    private fun setSessionActivate(value: Boolean) {
        if (this.sessionActivate == value) return
        
        this.sessionActivate = value
        if (value && lifecycleStateResumed) {
            // Native state is cleared only when a session is started while resumed; resuming an
            // already active session after a pause keeps it.
            heartRateNative.reset()
            resume()
        }
        if (!value && lifecycleStateResumed)
            pause()
    }
    
    /**
     * Pausing stops capture but keeps sessionActivate, so the session resumes with the lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        lifecycleStateResumed = false
        if (sessionActivate) pause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        lifecycleStateResumed = true
        if (sessionActivate) resume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        cameraChannel.release()
    }
    /**
     * The native session is stopped after camera and motion input end, then events are polled for
     * three more seconds because no more frames will trigger fetching.
     */
    private fun pause() {
        cameraChannel.stop()
        motionProvider.stop()      
        heartRateNative.stopSession(true) 
        fetchRemainingEvents()    
    }
    /**
     * The session restarts with the current settings' autostop value.
     */
    private fun resume() {
        cameraChannel.start()
        motionProvider.start()
        heartRateNative.startSession(settings.autostopSeconds)
    }
    
    // While the simulator is held, frames count as finger on for the torch and the finger callback.
    private var fingerSimulation = false
    /**
     * Takes effect from the next YUV frame.
     */
    fun appendFingerSimulation(fingerOn: Boolean) {
        fingerSimulation = fingerOn
    }
}
