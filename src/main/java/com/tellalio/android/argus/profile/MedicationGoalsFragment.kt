/*
 * Offers two choices for the medication step of the goals flow. One skips tracking by asking the
 * hosting ProfileGoalsActivity to move to the next screen. The other opens
 * AddOrEditGoalMedicineActivity to add a medicine. saveGoal registers a medicine-tracking goal
 * under a fixed key with a fixed value of 1.0.
 */
package com.tellalio.android.argus.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.tellalio.android.argus.R
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.form.meds.goal.AddOrEditGoalMedicineActivity
import com.tellalio.android.argus.view.XMLTypefaceTextView

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class MedicationGoalsFragment : GoalBaseFragment() {

    val goalsService: GoalsService = GoalsService.Default()

    companion object {
        private val GOAL_KEY = "medicine"

        fun newInstance(): Fragment {
            val args = Bundle()
            val goal = MedicationGoalsFragment()
            goal.arguments = args
            return goal
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_medication_goals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<XMLTypefaceTextView>(R.id.noTrackMedicine).setOnClickListener {
            // Casts the host directly, so this fragment must sit inside ProfileGoalsActivity or
            // the click throws ClassCastException.
            val goalsActivity = activity as ProfileGoalsActivity
            goalsActivity.moveToNextScreen()
        }

        requireView().findViewById<RelativeLayout>(R.id.addMedicationLayout).setOnClickListener {
            // activity!! throws if the fragment is no longer attached when the click arrives.
            AddOrEditGoalMedicineActivity.startForExitResult(activity!!, true)
        }
    }

    override fun saveGoal() {
        super.saveGoal()
        // Always registers the same value, 1.0, under the "medicine" key; no user input is read
        // here.
        val disposable = goalsService.registerTrackingMedicineGoal(GOAL_KEY, 1.0)
            .compose(SchedulersHelper.computingCompletable())
            .subscribe(Action {}, Consumer<Throwable> { logOnError(it) })
        disposeOnDetach(disposable)
    }
}
