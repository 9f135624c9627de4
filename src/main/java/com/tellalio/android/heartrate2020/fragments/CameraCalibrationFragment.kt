/*
 * Shows a camera preview and runs a HeartRateCameraDiscovery on it when the start button is
 * pressed. The discovery object receives the fragment's lifecycle and the preview surface when it
 * is built. It is also registered as an observer of the hosting activity's lifecycle until this
 * fragment's view is destroyed. Its progress and completion callbacks only write log lines.
 */
package com.tellalio.android.heartrate2020.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.tellalio.android.heartrate2020.HeartRateCameraDiscovery
import com.tellalio.android.heartrate2020.HeartRateCameraDiscoveryCallbacks
import com.tellalio.android.heartrate2020.R
import com.tellalio.android.heartrate2020.views.AutoFitSurfaceView

class CameraCalibrationFragment : Fragment() {
    private val TAG = "CameraCalibrationFragment"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_camera_calibration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new discovery object is built each time the view is created, and it is built here
        // because requireView() throws before the view exists.
        val hrd = HeartRateCameraDiscovery(
            requireContext(),
            lifecycle,
            requireView().findViewById<AutoFitSurfaceView>(R.id.previewView)
        )

        hrd.callbacks = object : HeartRateCameraDiscoveryCallbacks {
            override fun onProgress(cameraId: String, secondsRemaining: Double) {
                Log.d(TAG, "On progress")
            }

            override fun onComplete() {
                Log.d(TAG, "On complete")
            }
        }

        requireView().findViewById<Button>(R.id.startButton).setOnClickListener {
            hrd.start()
        }

        val activityLifecycle = requireActivity().lifecycle
        activityLifecycle.addObserver(hrd)
        // The activity outlives the fragment's view, so without this removal the activity
        // lifecycle would keep notifying and referencing the discovery object of a destroyed view,
        // and each re-created view would add another.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                activityLifecycle.removeObserver(hrd)
            }
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            CameraCalibrationFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
