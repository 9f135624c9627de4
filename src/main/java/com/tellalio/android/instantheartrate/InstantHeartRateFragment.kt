package com.tellalio.android.instantheartrate

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.heartrate2020.HeartRateSessionConfig
import com.tellalio.android.heartrate2020.HeartRateSessionManager
import com.tellalio.android.heartrate2020.HeartRateSessionSettings
import com.tellalio.android.heartrate2020.SessionEventEnum
import com.tellalio.android.heartrate2020.SignalProcessorState
import com.tellalio.android.heartrate2020.views.RealtimePulseView

/**
 * The measure screen: the back camera and torch measure the heart rate through the heartrate2020
 * engine while the pulse, the rate and a finger hint show. After [MEASURE_SECONDS] of steady
 * signal the host activity, an [OnHeartMeasurementCompleteListener], gets the result.
 */
class InstantHeartRateFragment : Fragment() {
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var sessionManager: HeartRateSessionManager
    private lateinit var heartrateText: TextView
    private lateinit var progress: ProgressBar
    private lateinit var pulseView: RealtimePulseView
    private lateinit var fingerHint: View
    private var waveform: DoubleArray? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_instant_heart_rate, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        heartrateText = view.findViewById(R.id.ihr_heartrate)
        progress = view.findViewById(R.id.ihr_progress)
        pulseView = view.findViewById(R.id.ihr_pulse)
        fingerHint = view.findViewById(R.id.ihr_finger_not_detected)

        val cameras = requireContext().getSystemService(CameraManager::class.java)
        val cameraId = cameras.cameraIdList.first {
            cameras.getCameraCharacteristics(it)[CameraCharacteristics.LENS_FACING] == CameraCharacteristics.LENS_FACING_BACK
        }
        sessionManager = HeartRateSessionManager(HeartRateSessionConfig(cameraId), requireContext(), view.findViewById(R.id.ihr_preview))
        sessionManager.settings = HeartRateSessionSettings().apply { autostopSeconds = MEASURE_SECONDS }
        sessionManager.onChartUpdated = { handler.post { waveform = it; pulseView.updateChart(it) } }
        sessionManager.onStateUpdated = { handler.post { showState(it) } }
        sessionManager.onFingerUpdated = { handler.post { showFinger(it) } }
        sessionManager.onSessionEvent = {
            if (it.event == SessionEventEnum.stopped.rawValue) handler.post { complete(it.state) }
        }
        lifecycle.addObserver(sessionManager)
        if (requireArguments().getBoolean(AUTO_START)) sessionManager.startSession()
        // The permission dialog pauses the screen; on resume the session opens the camera again.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST)
        }
    }

    private fun showState(state: SignalProcessorState) {
        heartrateText.text = if (state.heartrate > 0) String.format("%.0f", state.heartrate) else "--"
        progress.progress = (100 * state.duration / MEASURE_SECONDS).toInt()
    }

    /** The hint hides at once when the finger is on, and shows only after a moment without it. */
    private fun showFinger(fingerState: Int) {
        val change = ShowHideFingerNotDetected(show = fingerState != 2, debounced = fingerState != 2)
        handler.removeCallbacksAndMessages(FINGER_HINT)
        if (change.debounced) {
            handler.postAtTime({ showFingerHint(change) }, FINGER_HINT, SystemClock.uptimeMillis() + FINGER_DEBOUNCE_MS)
        } else {
            showFingerHint(change)
        }
    }

    private fun showFingerHint(change: ShowHideFingerNotDetected) {
        fingerHint.visibility = if (change.show) View.VISIBLE else View.GONE
    }

    /** A session that reached its length ends the measurement; one without a rate starts over. */
    private fun complete(state: SignalProcessorState?) {
        if (state == null || state.duration < MEASURE_SECONDS) return
        sessionManager.stopSession()
        if (state.heartrate > 0) {
            (activity as? OnHeartMeasurementCompleteListener)
                ?.onMeasurementComplete(this, HeartRateScanningMetadata(state.heartrate, waveform))
        } else {
            sessionManager.startSession()
        }
    }

    fun onNavigatedTo() = sessionManager.startSession()

    fun onNavigatedAway() = sessionManager.stopSession()

    fun requestContentLayout() {
        view?.requestLayout()
    }

    /** The details the measure page shows when the main screen is told so: hydration, steps, an alert. */
    fun showHydrationDetails() = showDetails(R.string.hydration_details)

    fun showStepsDetails() = showDetails(R.string.steps_details)

    fun showAZBAlterMsg() = showDetails(R.string.azb_alert_message)

    private fun showDetails(message: Int) {
        AlertDialog.Builder(requireContext()).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    companion object {
        const val MEASURE_SECONDS = 15.0
        private const val FINGER_DEBOUNCE_MS = 1000L
        private const val AUTO_START = "autoStart"
        private const val CAMERA_PERMISSION_REQUEST = 5
        private val FINGER_HINT = Any()

        /** With autoStart the measurement begins at once, else when the screen is navigated to. */
        @JvmStatic
        fun newInstance(autoStart: Boolean) = InstantHeartRateFragment().apply {
            arguments = Bundle().apply { putBoolean(AUTO_START, autoStart) }
        }
    }
}
