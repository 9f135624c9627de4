package com.tellalio.android.argus.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.logOnError
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The user's plan goals, one field per goal (page n focuses the n-th); Save stores the filled ones.
 */
class ProfileGoalsActivity : DisposableActivity() {

    companion object {
        private const val EXTRA_PAGE = "page"

        /** Goal key and hint of each goal, in page order. */
        private val GOALS = listOf("consumedcalories-meals" to R.string.plan_goal_meals_hint,
                "medicine" to R.string.plan_goal_medicine_hint, "steps" to R.string.plan_goal_steps_hint)

        fun start(activity: Activity) = start(activity, 0)

        fun start(activity: Activity, page: Int) {
            activity.startActivity(Intent(activity, ProfileGoalsActivity::class.java).putExtra(EXTRA_PAGE, page))
        }
    }

    private val goalsService: GoalsService = GoalsService.Default()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_log)
        findViewById<TextView>(R.id.planLogTitle).setText(R.string.plan_set_up_goals)
        val fields = GOALS.map { (key, hint) ->
            key to EditText(this).apply {
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                setHint(hint)
                goalsService.getGoalForSimpleType(key)?.value?.let { setText(it.toString()) }
                this@ProfileGoalsActivity.findViewById<ViewGroup>(R.id.planLogFields).addView(this)
            }
        }
        fields.getOrNull(intent.getIntExtra(EXTRA_PAGE, 0))?.second?.requestFocus()
        findViewById<TextView>(R.id.planLogSave).setOnClickListener {
            val filled = fields.mapNotNull { (key, field) -> field.text.toString().toDoubleOrNull()?.let { key to it } }
            Completable.concat(filled.map { (key, value) ->
                when (key) {
                    "medicine" -> goalsService.registerTrackingMedicineGoal(key, value)
                    "steps" -> goalsService.registerTrackingStepsGoal(key, value)
                    else -> goalsService.registerTrackingConsumedCaloriesGoal(key, value)
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ finish() }, logOnError)
                    .disposeOnDestroy()
        }
    }
}
