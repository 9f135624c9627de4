/*
 * start puts the goal key and, when it is not null, the value into the intent that onCreate reads
 * back. On the finish tap, the goal is merged into the profile's goals map and CompletionSetup
 * follows.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.utils.logOnError
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.NumberFormat

/**
 * Onboarding step that sets a daily goal of the profile (the "steps" goal by default 10000), then
 * shows the completed setup.
 */
class StepsGoalActivity : BaseOnboardingActivity() {

    @BindView(R.id.finishLayout)
    lateinit var finishLayout: LinearLayout

    @BindView(R.id.finishText)
    lateinit var finishText: TextView

    @JvmField
    @BindView(R.id.image_background)
    var imageBackground: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupFullscreen()
        setContentView(R.layout.activity_steps_goal)
        ButterKnife.bind(this)
        // The background is loaded only when the layout has the optional image view.
        imageBackground?.let { BackgroundLoader.loadOnboardingBackground(it) }

        val goalKey = intent.getStringExtra(GOAL_KEY) ?: "steps"
        val goal = intent.getDoubleExtra(GOAL_VALUE, DEFAULT_STEPS)
        // The goal is formatted with the default locale; for example, 10000.0 shows as "10,000" in
        // an English locale.
        finishText.text = getString(R.string.steps_goal_text, NumberFormat.getInstance().format(goal))
        finishLayout.setOnClickListener {
            // The subscription is tied to the screen's lifetime through disposeOnDestroy, and
            // errors are only logged.
            disposeOnDestroy(TestProfileRepositoryImpl.user.observeOn(AndroidSchedulers.mainThread()).subscribe({ profile ->
                profile.goals = (profile.goals ?: emptyMap()) + (goalKey to goal)
                TestProfileRepositoryImpl.updateUser(profile, true)
                startActivity(Intent(this, CompletionSetup::class.java))
                // Finishing keeps this step off the back stack behind the completion screen.
                finish()
            }, logOnError))
        }
    }

    companion object {
        private const val GOAL_KEY = "goalKey"
        private const val GOAL_VALUE = "goalValue"
        private const val DEFAULT_STEPS = 10000.0

        fun start(context: Context, goalKey: String, goal: Double?) {
            val intent = Intent(context, StepsGoalActivity::class.java).putExtra(GOAL_KEY, goalKey)
            goal?.let { intent.putExtra(GOAL_VALUE, it) }
            context.startActivity(intent)
        }
    }
}
