/*
 * Shows the calorie goal setup screen, with the daily calorie budget that CaloriesManager computes
 * for the current user, and routes the get-started button to the next step. Flags read from the
 * intent extras choose the theme, toolbar text, colours, button label, and which of several
 * outcomes the button takes. Two separate subscriptions to the test profile repository fill the
 * custom-plan text and the calorie labels, and both are disposed on destroy. Each button branch
 * finishes with result 10001, and onActivityResult passes that code upward so a chain of screens
 * closes together.
 */
package com.tellalio.android.argus.calories.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tellalio.android.BaseApplication
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.FillingView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.instantheartrate.activity.CholesterolActivity
import io.reactivex.Single
import java.io.Serializable
import java.text.NumberFormat

/**
 * Initial onboarding screen. Shows users calories to eat to achieve desired level
 */
class GetStartedActivity : DisposableActivity() {
    private var isEditMode = false
    private var mOpenedFromIHR = false
    private var showCholestrolView = false
    private var showSodiumView = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Extras are read before super.onCreate, and any missing key leaves its flag false.
        // getBoolean also yields false when a key was stored as null, which happens when the start
        // helpers receive a null argument.
        val extras = intent.extras
        if (extras != null) {
            isEditMode = extras.getBoolean(CaloriesManager.EDIT_MODE_KEY)
            if (extras.containsKey(CaloriesManager.OPENED_FROM_IHR)) {
                mOpenedFromIHR = extras.getBoolean(CaloriesManager.OPENED_FROM_IHR)
            }
            if (extras.containsKey(CaloriesManager.SHOW_CHOLESTROL_VIEW)) {
                showCholestrolView = extras.getBoolean(CaloriesManager.SHOW_CHOLESTROL_VIEW)
            }
            if (extras.containsKey(CaloriesManager.SHOW_SODIUM_VIEW)) {
                showSodiumView = extras.getBoolean(CaloriesManager.SHOW_SODIUM_VIEW)
            }
        }
        super.onCreate(savedInstanceState)

        if (!mOpenedFromIHR) {
            setTheme(R.style.Calories)
        } else if (mOpenedFromIHR) {
            setTheme(R.style.InstantHeartRate)
        }

        setContentView(R.layout.fragment_getstarted)
        initBackArrow()
        findViewById<FillingView>(R.id.main_menu_toolbars).visibility = View.VISIBLE

        // The custom-plan label replaces the layout text only when the saved gain/loss weight
        // exactly equals the user's weight or default weight, for example 70.0 against 70.0. A
        // failed lookup is only logged.
        val user: Single<UserProfile> = TestProfileRepositoryImpl.getUser()
        disposeOnDestroy(
            user.subscribe(
                { userProfile: UserProfile ->
                    val weight = userProfile.weightOrDefault.toFloat()
                    if (SharedPreferencesHelper.getCaloriesGainLossWeight()
                            .compareTo(weight) == 0
                    ) {
                        findViewById<XMLTypefaceTextView>(R.id.customPlanText).text =
                            getString(R.string.custom_calories_plans)
                    }
                }, { errorDetails: Throwable ->
                    logOnError(
                        errorDetails
                    )
                })
        )

        // Screens not opened from IHR use the calories toolbar title and status bar colours. The
        // IHR path instead tints circleView and restyles the button white on rounded_blue.
        if (!mOpenedFromIHR) {
            findViewById<XMLTypefaceTextView>(R.id.activity_with_fragment_toolbar_textview).text =
                getString(R.string.goal_setup)
            ColorUtils.setStatusBarColor(
                this,
                ContextCompat.getColor(this, R.color.calories_statusbar_color),
                ContextCompat.getColor(this, R.color.calories_color)
            )
        } else if (mOpenedFromIHR) {
            (findViewById<View>(R.id.circleView) as LinearLayout).backgroundTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this,
                        R.color.calories_color
                    )
                )
            // INVISIBLE hides txtcong but keeps its space in the layout.
            findViewById<XMLTypefaceTextView>(R.id.txtcong).visibility = View.INVISIBLE
            findViewById<XMLTypefaceTextView>(R.id.activity_with_fragment_toolbar_textview).text =
                getString(R.string.ihr_goal_setup)
            ColorUtils.setStatusBarColor(
                this,
                ContextCompat.getColor(this, R.color.black),
                ContextCompat.getColor(this, R.color.activity_main_background)
            )
            findViewById<Button>(R.id.getstartedbtn).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
            findViewById<Button>(R.id.getstartedbtn)
                .setBackgroundResource(R.drawable.rounded_blue)
        }
        // When a cholesterol or sodium step will follow, the button reads "next" instead of the
        // layout's label.
        if (mOpenedFromIHR && (showCholestrolView || showSodiumView)) {
            findViewById<Button>(R.id.getstartedbtn).setText(R.string.next)
        }

        // This must be assigned before calculateDailyCalorie runs, because that success callback
        // writes to the lateinit field and would throw if it ran first.
        mLblCalories = findViewById(com.tellalio.instantheartrate.full.R.id.lblCalories)

        calculateDailyCalorie()

        val activity: Activity = this

        // Example traces: from IHR with both follow-up flags false, the screen just closes. In
        // edit mode outside IHR, it also closes. From IHR with only sodium true,
        // CholesterolActivity opens with both flags passed on. Outside IHR and not in edit mode,
        // the nutrition screen opens with CREATE_CHECKIN_IF_NOT_EXISTS set.
        findViewById<Button>(R.id.getstartedbtn).setOnClickListener {
            if (mOpenedFromIHR && !showCholestrolView && !showSodiumView) {
                setResult(10001)
                finish()
            } else if (isEditMode && !mOpenedFromIHR) {
                setResult(10001)
                finish()
            } else if (mOpenedFromIHR && (showCholestrolView || showSodiumView)) {
                val intent = Intent(activity, CholesterolActivity::class.java)
                intent.putExtra(CaloriesManager.SHOW_CHOLESTROL_VIEW, showCholestrolView)
                intent.putExtra(CaloriesManager.SHOW_SODIUM_VIEW, showSodiumView)
                activity.startActivity(intent)
                setResult(10001)
                finish()
            } else {
                val bundle = Bundle()
                bundle.putBoolean(
                    CaloriesManager.CREATE_CHECKIN_IF_NOT_EXISTS,
                    true
                )
                val application = application
                (application as BaseApplication).openNutritionActivity(activity, bundle)
                setResult(10001)
                finish()
            }
            // finish() does not return from the listener, so this event is logged after whichever
            // branch ran.
            CleverTapEventsLogger().logEvent("Calories Goal Setup - Goal Calculated")
        }
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        return super.onCreateView(name, context, attrs)
    }

    private lateinit var mLblCalories: TextView


    private fun initBackArrow() {
        val backArrow: CenteredCustomFontView =
            findViewById(com.tellalio.instantheartrate.full.R.id.toolbar_back_arrow)
        backArrow.text =
            MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        backArrow.setOnClickListener { view: View? -> finish() }
    }

    /**
     * Only result 10001 is acted on: this screen sets the same result and closes, so the whole
     * stack of screens unwinds. Other codes are left to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == 10001) {
            setResult(10001)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The description truncates the budget to Int and formats it with locale grouping, while the
     * large label prints it with plain %d. In an English locale, 2150 therefore shows as "2,150"
     * and "2150". Errors are only logged.
     */
    private fun calculateDailyCalorie() {
        val user: Single<UserProfile> = TestProfileRepositoryImpl.getUser()
        disposeOnDestroy(
            user.subscribe(
                { userProfile: UserProfile ->
                    val calorie = CaloriesManager.getBudgetCalorie(userProfile)
                    val nf: NumberFormat = NumberFormat.getInstance()
                    findViewById<XMLTypefaceTextView>(R.id.lblCalorieDescription).text = String.format(
                        getString(R.string.daily_goal),
                        nf.format(calorie.toInt())
                    )
                    mLblCalories.text = String.format("%d", calorie)
                }, { errorDetails: Throwable ->
                    logOnError(
                        errorDetails
                    )
                })
        )
    }

    companion object {
        private val LOG_TAG = "GetStartedActivity"
        /**
         * Launches the screen for a result with request code 0. The context must be an Activity,
         * or the cast fails.
         */
        @JvmStatic
        fun start(context: Context, isEditMode: Boolean?) {
            val intent = Intent(context, GetStartedActivity::class.java)
            intent.putExtra(CaloriesManager.EDIT_MODE_KEY, isEditMode as Serializable?)
            (context as Activity).startActivityForResult(intent, 0)
        }

        /**
         * Every argument is stored even when null, and the screen reads a null value as false; the
         * IHR flag selects the IHR styling and button routing.
         */
        @JvmStatic
        fun start(
            context: Context, isEditMode: Boolean?,
            openedFromIHR: Boolean?, showCholestrolView: Boolean?, showSodiumView: Boolean?
        ) {
            val intent = Intent(context, GetStartedActivity::class.java)
            intent.putExtra(CaloriesManager.EDIT_MODE_KEY, isEditMode as Serializable?)
            intent.putExtra(CaloriesManager.OPENED_FROM_IHR, openedFromIHR as Serializable?)
            intent.putExtra(CaloriesManager.SHOW_CHOLESTROL_VIEW, showCholestrolView as Serializable?)
            intent.putExtra(CaloriesManager.SHOW_SODIUM_VIEW, showSodiumView as Serializable?)
            (context as Activity).startActivityForResult(intent, 0)
        }
    }
}
