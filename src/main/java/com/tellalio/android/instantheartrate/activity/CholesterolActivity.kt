/*
 * Adds one number field each for the cholesterol and sodium goals, shown only when the intent's
 * matching boolean extra is true. Save loads the user profile, copies its goals, overwrites each
 * goal whose field parses as a number, stores the profile and closes the screen.
 */
package com.tellalio.android.instantheartrate.activity

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.logOnError

/**
 * The step after the calorie goal when opened from the heart rate app: the daily cholesterol and
 * sodium limits (the views the extras ask for), kept as the profile's goals of those names.
 */
class CholesterolActivity : DisposableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_log)
        findViewById<TextView>(R.id.planLogTitle).setText(R.string.cholesterol_goal_title)
        val fields = findViewById<ViewGroup>(R.id.planLogFields)
        val limits = mapOf(
            "cholesterol" to field(fields, R.string.cholesterol_goal_hint, CaloriesManager.SHOW_CHOLESTROL_VIEW),
            "sodium" to field(fields, R.string.sodium_goal_hint, CaloriesManager.SHOW_SODIUM_VIEW)
        )
        findViewById<View>(R.id.planLogSave).setOnClickListener {
            disposeOnDestroy(TestProfileRepositoryImpl.getUser().subscribe({ profile ->
                val goals = HashMap(profile.goals.orEmpty())
                // Empty, hidden or non-numeric fields give null and keep the stored goal; "140"
                // sets 140.0.
                limits.forEach { (goal, field) -> field.text.toString().toDoubleOrNull()?.let { goals[goal] = it } }
                profile.goals = goals
                TestProfileRepositoryImpl.updateUser(profile, true)
                // runOnUiThread makes finish run on the main thread whichever thread the
                // subscriber runs on.
                runOnUiThread { finish() }
            }, { logOnError(it) }))
        }
    }

    /**
     * Each field is added to the container as it is built, so the map's order is the order on
     * screen.
     */
    private fun field(fields: ViewGroup, hint: Int, extra: String) = EditText(this).apply {
        setHint(hint)
        inputType = InputType.TYPE_CLASS_NUMBER
        visibility = if (intent.getBooleanExtra(extra, false)) View.VISIBLE else View.GONE
        fields.addView(this)
    }
}
