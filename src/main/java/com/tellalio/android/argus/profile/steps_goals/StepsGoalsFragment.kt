/*
 * Lets the user set a daily steps goal on a seek bar and connect Google Fit. The view model's
 * progressLiveData drives the bar: releasing the bar posts a snapped value, and the observer
 * redraws the bar and label and then asks the view model to save, so every value it receives,
 * including values loaded by refresh, is written back. Google Fit outcomes, from the view model's
 * stream or from onActivityResult, arrive as googleFitState and googleFitError, which become
 * visibility changes and a toast here.
 */
package com.tellalio.android.argus.profile.steps_goals

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tellalio.android.argus.R
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl
import com.tellalio.android.argus.profile.GoalBaseFragment
import com.tellalio.android.argus.utils.ToastUtils

import kotlinx.android.synthetic.main.fragment_steps_goals.*

class StepsGoalsFragment : GoalBaseFragment() {
    private lateinit var viewModel: StepsGoalsViewModel

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_steps_goals, container, false)
        viewModel = ViewModelProviders.of(this).get(StepsGoalsViewModel::class.java)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initEvents()
        setUpViewModel()
        setUpSeekBar()
    }

    private fun initEvents() {
        googleFitIntegrationButton.setOnClickListener {
            viewModel.integrateGoogleFit(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes are ignored, and a cancelled or failed account chooser is reported
        // as an error.
        if (requestCode == GoogleFitServiceImpl.GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION) {
            if (resultCode == Activity.RESULT_OK) {
                viewModel.onGoogleFitConnected(this)
            } else {
                viewModel.reportGoogleFitError()
            }
        }
    }

    private fun setUpViewModel() {
        viewModel.progressLiveData.observe(viewLifecycleOwner, Observer<Int> {
            // Below API 26 the minimum of 500 is drawn as bar position 0 with a fixed "500" label.
            // Otherwise the label reads back seekBar.progress, so a value above MAX_PROGRESS shows
            // as the bar's clamped value.
            if (Build.VERSION.SDK_INT < 26) {
                if (it != MIN_PROGRESS) {
                    seekBar.progress = it!!
                    stepsValue.text = progress.toString()
                } else {
                    seekBar.progress = 0
                    stepsValue.text = "500"
                }
            } else {
                seekBar.progress = it!!
                stepsValue.text = progress.toString()
            }
            viewModel.onSeekBarProgressChanged()
        })

        viewModel.googleFitState.observe(viewLifecycleOwner, Observer<Boolean> {
            changeGoogleFitIntegrationState(it!!)
        })

        viewModel.googleFitError.observe(viewLifecycleOwner, Observer<String> {
            ToastUtils.makeErrorToast(requireContext(), it, Toast.LENGTH_LONG).show()
        })

        viewModel.init()

    }

    private fun changeGoogleFitIntegrationState(integrated: Boolean) {
        // When integrated, only the already-integrated text is shown; otherwise the connect button
        // and its prompt text are shown instead.
        googleFitAlreadyIntegratedText.visibility = if (integrated) View.VISIBLE else View.GONE
        googleFitIntegrationButton.visibility = if (!integrated) View.VISIBLE else View.GONE
        googleFitIntegrationText.visibility = if (integrated) View.GONE else View.VISIBLE
    }

    // Rounds down to a multiple of the increment
    private fun calculateProgress(progress: Int): Int {
         // Integer division truncates: 7349 / 500 = 14, and 14 * 500 = 7000.
         return ((progress / PROGRESS_INCREMENT)) * PROGRESS_INCREMENT
    }

    private fun setUpSeekBar() {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            // Only the position on release is used. Values at or below 500 become 500 (320 gives
            // 500), and others snap down (7349 gives 7000) before the observer redraws and saves.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                viewModel.progressLiveData.value = if (seekBar.progress <= MIN_PROGRESS) {
                    MIN_PROGRESS
                } else {
                    calculateProgress(seekBar.progress)
                }
            }
        })

        // The max is set before the progress so that 7000 is not clamped against the bar's earlier
        // maximum.
        seekBar.max = MAX_PROGRESS
        seekBar.progress = DEFAULT_PROGRESS
    }

    private val progress: Int
        get() = seekBar.progress

    override fun saveGoal() {
        super.saveGoal()
        viewModel.saveGoal()
    }

    override fun refresh() {
        super.refresh()
        viewModel.refresh()
    }

    companion object {

        fun newInstance(): Fragment {

            val args = Bundle()

            val fragment = StepsGoalsFragment()
            fragment.arguments = args

            return fragment
        }

        /**
         * This is public because the view model falls back to it when no steps goal is stored.
         */
        const val DEFAULT_PROGRESS = 7000
        private const val PROGRESS_INCREMENT = 500
        private const val MIN_PROGRESS = 500
        private const val MAX_PROGRESS = 10000
    }
}
