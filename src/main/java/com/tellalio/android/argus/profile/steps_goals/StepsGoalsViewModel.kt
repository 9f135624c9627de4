/*
 * Holds the steps-goal value and the Google Fit connection state for the steps goals screen.
 * progressLiveData carries the goal: refresh loads it from the goals service, and saveGoal writes
 * the current value back under the "steps" key. Connecting Google Fit has two stages, enabling
 * integration and then authorizing the step counter against the activity. Success stores the
 * choice in shared preferences and sets googleFitState; a failure clears that state and posts a
 * message to googleFitError.
 */
package com.tellalio.android.argus.profile.steps_goals

import android.app.Application

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.googlefit.GoogleFitConnectionEvent
import com.tellalio.android.argus.googlefit.GoogleFitService
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl
import com.tellalio.android.argus.googlefit.SensorsGoogleFitStepCounter
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.computingCompletable
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.framework.DisposableViewModel

class StepsGoalsViewModel(application: Application) : DisposableViewModel(application) {
    private val googleFitService: GoogleFitService = GoogleFitServiceImpl()
    private val googleFitStepCounter: SensorsGoogleFitStepCounter = SensorsGoogleFitStepCounter()

    /**
     * It starts false, so observers see "not integrated" until init() reads the service.
     */
    val googleFitState = MutableLiveData<Boolean>().apply { value = false }
    val googleFitError = MutableLiveData<String>()
    private val goalsService: GoalsService = GoalsService.Default()
    protected var userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()

    val progressLiveData: MutableLiveData<Int> = MutableLiveData()

    fun init() {
        googleFitState.value = googleFitService.isIntegrationEnabled()
    }

    fun onSeekBarProgressChanged() {
        saveGoal()
    }

    fun saveGoal() {
        // progressLiveData must already hold a value. It is empty until refresh() or the seek bar
        // sets it, and the !! throws if it is still empty.
        val progress = progressLiveData.value!!.toDouble()
        goalsService.registerTrackingStepsGoal(GOAL_KEY, progress)
                .computingCompletable()
                .subscribe({}, logOnError).disposeOnDetach()
    }

    fun refresh() {
        val goal = goalsService.getGoalForSimpleType(GOAL_KEY)
        if (goal != null) {
            val value = goal.value
            // A stored goal with no value becomes 0, and no stored goal at all falls back to 7000.
            progressLiveData.value = (value?.toInt() ?: 0)
        } else {
            progressLiveData.value = StepsGoalsFragment.DEFAULT_PROGRESS
        }
    }

    fun integrateGoogleFit(fragment: Fragment) {
        googleFitService.enableIntegration(fragment)
                .subscribe({
                    // Any event other than CONNECTED is reported as an error, but only the
                    // stream's error path also sets googleFitState to false.
                    val status = it as GoogleFitConnectionEvent
                    if (status == GoogleFitConnectionEvent.CONNECTED) {
                        onGoogleFitConnected(fragment)
                    } else {
                        reportGoogleFitError()
                    }
                }, {
                    googleFitState.value = false
                    reportGoogleFitError()
                })
                .disposeOnDetach()
    }

    /**
     * This is reached from the stream above or from the fragment after the account chooser returns
     * RESULT_OK. The preference flag is written only after authorization succeeds.
     */
    fun onGoogleFitConnected(fragment: Fragment) {
        googleFitStepCounter
                .authorize(fragment.requireActivity())
                .subscribe({
                    SharedPreferencesHelper.setUseGoogleFit(true)
                    googleFitState.value = true
                }, {
                    googleFitState.value = false
                    reportGoogleFitError()
                })
                .disposeOnDetach()
    }

    fun reportGoogleFitError() {
        // The text is read through the application context, so the message does not depend on a
        // live fragment.
        googleFitError.value = AppContextProvider.getContext().getString(R.string.google_fit_error)
    }

    companion object {
        private var GOAL_KEY = "steps"
    }
}
