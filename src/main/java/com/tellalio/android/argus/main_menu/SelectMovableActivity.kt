/*
 * Shows a list of activity definitions, filtered either to exercise-type entries or to GPS-capable
 * ones, and handles a tap on one of them. Callers start it through the companion's startForResult,
 * which sets the extras that the two lazy mode properties read. A tap either returns the chosen
 * definition to the caller as RESULT_OK or builds a check-in deep link and hands it to
 * ParseDeepLinkActivity. Both paths end in finish, which adds a fade transition.
 */
package com.tellalio.android.argus.main_menu

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity
import com.tellalio.android.argus.utils.KeyguardUtils
import com.tellalio.android.argus.utils.WindowUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.ActivityDefinitionViewGroup
import io.reactivex.Observable
import io.reactivex.functions.Predicate

class SelectMovableActivity : DisposableActivity() {

    /**
     * Read once, on first access. It is false when the extra is absent, but createIntent always
     * sets it to true.
     */
    val startForResultMode: Boolean by lazy {
        intent.getBooleanExtra(START_FOR_RESULT, false)
    }

    /**
     * Defaults to true when the extra is missing, so the exercise filter is the fallback.
     */
    val modeExcerciseActivity: Boolean by lazy {
        intent.getBooleanExtra(MODE_EXERCISE_ACTIVITY, true)
    }

    /**
     * Keyguard flags are held only while the window is attached. On detach they are cleared before
     * the superclass call.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        WindowUtils.addKeyguardFlags(window)
    }

    override fun onDetachedFromWindow() {
        WindowUtils.clearKeyguardFlags(window)
        super.onDetachedFromWindow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_full_user_activity)
        ButterKnife.bind(this)

        // The provider's list is copied before streaming, so later changes to it don't affect this
        // pass. With no scheduler the chain runs synchronously, so the filtered list reaches the
        // view group within onCreate. toList emits once, even when the list is empty.
        val disposable = Observable
                .fromIterable(ArrayList(ActivityDefinitionsProvider.getInstance().activities))
                .filter(getFilterFunction())
                .toList()
                .subscribe({
                    val selectActivityGroup = findViewById<ActivityDefinitionViewGroup>(R.id.content)!!
                    selectActivityGroup.insertDataIntoLayout(it, activityClick)
                }, logOnError)
        disposeOnDestroy(disposable)

        // The ?. call skips hiding the header if the view is absent, unlike the !! lookup in the
        // subscriber.
        val header = findViewById<ActivityDefinitionViewGroup>(R.id.content)
        header?.setHeaderVisibility(View.GONE)

        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.default_status_bar_color))

        initToolbar()
    }

    /**
     * For example, with modeExcerciseActivity true, only definitions whose type equals "activity"
     * pass. With it false, only those reporting isGPSAvailable pass, whatever their type.
     */
    private fun getFilterFunction(): Predicate<ActivityDefinition> {
        return when {
            modeExcerciseActivity -> Predicate { it: ActivityDefinition -> it.type == "activity" }
            else -> Predicate { it: ActivityDefinition -> it.isGPSAvailable }
        }
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar)?.apply {
            setNavigationIcon(R.drawable.abc_ic_ab_back_material)
            setNavigationOnClickListener { this@SelectMovableActivity.onBackPressed() }
        }
        findViewById<TextView>(R.id.toolbar_title)?.apply { text = "GPS" }
        ColorUtils.setToolbarTextAndIconColors(
                findViewById<Toolbar>(R.id.toolbar)!!,
                ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color)
        )
    }

    /**
     * The tapped view's tag must hold an ActivityDefinition; any other tag makes the cast throw.
     */
    private val activityClick = View.OnClickListener { view: View ->
        val activityDefinition = view.tag as ActivityDefinition
        // When an alert is shown, the callback passed to buildAlertDialog opens the deep link in
        // either mode, so the result-returning branch below is not reached.
        if (KeyguardUtils.displayKeyguardAlert(activityDefinition)) {
            KeyguardUtils.buildAlertDialog(this) { dialog: DialogInterface, which: Int ->
                openParseDeepLinkActivity(activityDefinition)
            }.show()
        } else {
            if (startForResultMode) {
                // The definition travels as an extra under ACTIVITY_DEFINITION, so
                // ActivityDefinition must be storable in an Intent.
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra(ACTIVITY_DEFINITION, activityDefinition)
                })
                finish()
            } else {
                openParseDeepLinkActivity(activityDefinition)
            }
        }
    }

    private fun openParseDeepLinkActivity(activityDefinition: ActivityDefinition) {
        // If no URI can be built, nothing happens and the activity stays open. For example, an
        // incoming addway extra of "menu" is appended as the query parameter addway=menu before
        // the launch.
        val movableAddUri: Uri? = DeepLinkUtils.newCheckInAddUri(activityDefinition)
        if (movableAddUri != null) {
            var uri = movableAddUri
            val intent = intent
            if (intent != null && intent.hasExtra("addway")) {
                uri = uri.buildUpon()
                        .appendQueryParameter("addway", intent.getStringExtra("addway"))
                        .build()
            }
            ParseDeepLinkActivity.launchDeepLinkActivity(this, uri)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action-bar home item finishes directly instead of going through onBackPressed.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun finish() {
        super.finish()
        // Runs after every finish, so the result, deep-link and home paths all fade out.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
    }

    companion object {
        const val START_FOR_RESULT = "modeStartForResult"
        const val MODE_EXERCISE_ACTIVITY = "modeExerciseActivity"
        const val ACTIVITY_DEFINITION = "activityDefinition"

        /**
         * Both overloads build the same intent. The Fragment overload delivers the result to the
         * fragment, and requireContext throws if the fragment is not attached.
         */
        fun startForResult(context: Activity, code: Int, modeExercise: Boolean = true) {
            context.startActivityForResult(createIntent(context, modeExercise), code)
        }

        fun startForResult(fragment: Fragment, code: Int, modeExercise: Boolean = true) {
            fragment.startActivityForResult(createIntent(fragment.requireContext(), modeExercise), code)
        }

        private fun createIntent(context: Context, modeExercise: Boolean): Intent {
            val intent = Intent(context, SelectMovableActivity::class.java)
            intent.putExtra(START_FOR_RESULT, true)
            intent.putExtra(MODE_EXERCISE_ACTIVITY, modeExercise)
            return intent
        }
    }
}
