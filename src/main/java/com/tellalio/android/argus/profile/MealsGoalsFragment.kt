/*
 * Shows a seek bar for a meal consumed-calories goal, mirrors its value in a text label and saves
 * it as soon as it changes. Each progress change writes the label first, because saveGoal reads
 * the number back from that label rather than from the seek bar. The save runs through
 * GoalsService on the computing schedulers and is disposed when the fragment detaches. refresh
 * reads the stored goal under the same key and moves the seek bar to it.
 */
package com.tellalio.android.argus.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.fragment.app.Fragment

import com.tellalio.android.argus.R
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.view.XMLTypefaceTextView

class MealsGoalsFragment : GoalBaseFragment() {

    private val goalsService: GoalsService = GoalsService.Default()

    companion object {
        // Key used both to register the goal in saveGoal and to look it up in refresh, so the two
        // stay in step.
        private var CONSUMED_CALORIES_MEALS_KEY = "consumedcalories-meals"

        fun newInstance(): Fragment {
            val args = Bundle()
            val goal = MealsGoalsFragment()
            goal.arguments = args
            return goal
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_meal_goals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SeekBar>(R.id.seekBar).incrementProgressBy(1)
        requireView().findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // The label must be updated before saveGoal, which parses it; for example, progress 40
            // sets the label to "40" and saves 40.0.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, b: Boolean) {
                requireView().findViewById<XMLTypefaceTextView>(R.id.carbsTextValue).text = progress.toString()
                saveGoal()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
    }

    override fun saveGoal() {
        super.saveGoal()

        // Parses the label text as the goal value, so it relies on the label holding a plain
        // number.
        val consumedCalorie = requireView().findViewById<XMLTypefaceTextView>(R.id.carbsTextValue).text.toString().toDouble()
        // Both subscribe handlers are empty; errors are only printed by doOnError.
        val disposable = goalsService.registerTrackingConsumedCaloriesGoal(
                CONSUMED_CALORIES_MEALS_KEY, consumedCalorie)
            .compose(SchedulersHelper.computingCompletable())
            .doOnError { error -> error.printStackTrace() }
            .subscribe({}, {})

        disposeOnDetach(disposable)
    }

    override fun refresh() {
        super.refresh()

        val goal = goalsService.getGoalForSimpleType(CONSUMED_CALORIES_MEALS_KEY)

        if (goal != null) {
            // A null value becomes 0, and a fractional value is truncated, so 12.7 gives 12. A
            // changed progress fires onProgressChanged, which saves the goal again.
            requireView().findViewById<SeekBar>(R.id.seekBar).progress = goal.value?.toInt() ?: 0
        }
    }
}
