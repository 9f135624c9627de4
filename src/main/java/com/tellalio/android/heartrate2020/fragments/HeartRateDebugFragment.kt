/*
 * Runs a live heart-rate measurement on a camera preview and shows the signal plot, heart rate,
 * elapsed duration and finger-contact status. The camera id and frame rate come from the fragment
 * arguments and configure a lazily built HeartRateSessionManager. That manager needs the preview
 * view, so it is first used in onViewCreated after the views are looked up. Its chart, state and
 * finger callbacks are re-posted to the main thread before they touch views, and the session
 * starts as soon as the view is set up. Save stops the session and asks for notes before queuing
 * the research data for upload. A press-and-hold button feeds simulated finger contact.
 */
package com.tellalio.android.heartrate2020.fragments

import android.app.AlertDialog
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.HandlerCompat
import androidx.fragment.app.Fragment
import com.tellalio.android.heartrate2020.HeartRateSessionConfig
import com.tellalio.android.heartrate2020.HeartRateSessionManager
import com.tellalio.android.heartrate2020.R
import com.tellalio.android.heartrate2020.SignalProcessorState
import com.tellalio.android.heartrate2020.research.ResearchUploader
import com.tellalio.android.heartrate2020.research.ServiceGenerator
import com.tellalio.android.heartrate2020.views.AutoFitSurfaceView
import com.tellalio.android.heartrate2020.views.RealtimePulseView

/**
 * A simple [Fragment] subclass.
 * Use the [HeartRateDebugFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class HeartRateDebugFragment : Fragment() {
    private val TAG = "HeartRateDebugFragment"

    private lateinit var viewFinder: AutoFitSurfaceView
    private lateinit var textFingerStatus: TextView
    private lateinit var realtimePlot: RealtimePulseView
    private lateinit var heartrateTextView: TextView
    private lateinit var progressTextView: TextView
    private lateinit var saveButton: Button
    private lateinit var cancelButton: Button
    private lateinit var buttonFingerSimulator: Button

    // Arguments
    private var cameraId: String? = null
    /**
     * This stays null only when no arguments bundle was given at all. With a bundle that lacks
     * "highFps", getInt yields 0 rather than null, so the 120 default below is not used.
     */
    private var highFps: Int? = null

    /**
     * The session manager's callbacks are forwarded through this handler because views may only be
     * changed on the main thread.
     */
    val mainThreadHandler: Handler = HandlerCompat.createAsync(Looper.getMainLooper())

    /**
     * Built on first access and kept for the fragment's life. It reads cameraId, which throws if
     * absent, and viewFinder, so it must not be touched before onViewCreated has assigned
     * viewFinder.
     */
    val heartRateSessionManager: HeartRateSessionManager by lazy {
        val config = HeartRateSessionConfig(cameraId!!)
        config.fps = highFps ?: 120
        HeartRateSessionManager(config, requireContext(), viewFinder)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Get arguments:
        arguments?.let {
            cameraId = it.getString("cameraId")
            highFps = it.getInt("highFps")
        }

        // Lock the screen in its current orientation
        requireActivity().requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_LOCKED
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_heart_rate_debug, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Get references to view objects:
        viewFinder = view.findViewById((R.id.view_finder))
        textFingerStatus = view.findViewById(R.id.textFingerStatus)
        realtimePlot = view.findViewById(R.id.realtimePlot)
        heartrateTextView = view.findViewById(R.id.heartrateTextView)
        progressTextView = view.findViewById(R.id.progressTextView)
        saveButton = view.findViewById(R.id.saveButton)
        cancelButton = view.findViewById((R.id.cancelButton))
        buttonFingerSimulator = view.findViewById(R.id.buttonFingerSimulator)

        // Pressing appends a simulated finger-on sample and releasing appends finger-off. An
        // ACTION_CANCEL falls into the else branch, so no finger-off sample is appended for it.
        buttonFingerSimulator.setOnTouchListener { _, event ->
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    Log.d(TAG, "DOWN")
                    heartRateSessionManager.appendFingerSimulation(true)
                }

                MotionEvent.ACTION_UP -> {
                    Log.d(TAG, "UP")
                    heartRateSessionManager.appendFingerSimulation(false)
                }

                else -> {
                    Log.d(TAG, "Else")
                }
            }
            // Returning false leaves the event unconsumed, so the button still runs its normal
            // touch handling.
            false
        }

        // Setup view:
        saveButton.setOnClickListener { save() }
        cancelButton.setOnClickListener { requireActivity().onBackPressed() }

        // Set callbacks, posting the updates to the main thread
        heartRateSessionManager.onChartUpdated = {
            mainThreadHandler.post {
                realtimePlot.updateChart(it)
            }
        }

        heartRateSessionManager.onStateUpdated = {
            mainThreadHandler.post {
                updateState(it)
            }
        }

        heartRateSessionManager.onFingerUpdated = {
            mainThreadHandler.post {
                updateFingerState(it)
            }
        }

        lifecycle.addObserver(heartRateSessionManager)
        heartRateSessionManager.startSession()
    }

    /**
     * Measuring stops before the dialog appears. Save queues the upload and goes back, Cancel
     * restarts the session, and dismissing the dialog any other way leaves the session stopped.
     */
    private fun save() {
        // Stop the session.
        heartRateSessionManager.stopSession()

        // Show a dialog where user can enter notes:
        val input = EditText(context)
        input.hint = "Notes"
        val researchUploader =
            ResearchUploader(ServiceGenerator.retrofit)
        AlertDialog.Builder(context)
            .setTitle("Save measurement")
            .setMessage("Enter notes.")
            .setView(input)
            .setPositiveButton(
                "Save"
            ) { _, _ ->
                val notes = input.text.toString()
                // The data is queued together with the typed notes. Success and failure are only
                // logged, and the fragment leaves right after queuing without waiting for either
                // outcome.
                researchUploader.queueForUpload(ResearchUploader.TYPE_IHR3, heartRateSessionManager.researchData(notes),
                    { Log.i(TAG, "Research file stored at $it") }, { Log.e(TAG, "Research upload failed", it) })

                // Go back to intro screen.
                requireActivity().onBackPressed()
            }
            .setNegativeButton(
                "Cancel"
            ) { _, _ -> // Cancel: start the measurement again.
                heartRateSessionManager.startSession()
            }
            .show()
    }

    private fun updateState(s: SignalProcessorState) {
        // Formatting uses the default locale, so for example a heartrate of 72.46 shows as "72.5"
        // and a duration of 12.6 as "13". Some locales use a comma as the decimal separator.
        heartrateTextView.text = String.format("%.1f", s.heartrate)
        progressTextView.text = String.format("%.0f", s.duration)
    }

    private fun updateFingerState(fs: Int) {
        when (fs) {
            0 -> textFingerStatus.text = "Finger OFF"
            1 -> textFingerStatus.text = "Finger Possible"
            2 -> textFingerStatus.text = "Finger ON"
            else -> textFingerStatus.text = "Finger Unknown"
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment HeartRateDebugFragment.
         */
        @JvmStatic
        fun newInstance(cameraId: String, highFps: Int) =
            HeartRateDebugFragment().apply {
                // These keys must match those read in onCreate, and highFps is stored as an Int to
                // match the getInt call there.
                arguments = Bundle().apply {
                    putString("cameraId", cameraId)
                    putInt("highFps", highFps)
                }
            }
    }
}
