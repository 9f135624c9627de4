/*
 * Walks the weight and calorie onboarding screens one at a time against a stub server with a
 * signed-in user. Each test opens a screen with Robolectric, fills its views and taps continue. It
 * then checks the next started intent and what was saved to the preferences file, the test profile
 * repository or the server's users store. Values pass between screens through those stores, so
 * tests seed what a screen reads instead of driving the screens before it. Started activities are
 * not launched; the test feeds their intents into fresh activities itself.
 */
package com.tellalio.android.argus.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.Gender
import com.tellalio.android.argus.authentication.IHRAuthenticationActivity
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.calories.activity.GetStartedActivity as CalorieGoalActivity
import com.tellalio.android.argus.onboardings.WelcomeOnboardingActivity
import com.tellalio.android.argus.premium.PremiumTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class WeightSetupFlowTest {

    private lateinit var server: StubServer
    private lateinit var userId: String
    /**
     * These are getters rather than stored values, so each access reads the application and
     * preferences of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        server = PremiumTestSupport.startServer()
        // The returned id is the key of this user's record in the server's users store, which
        // serverProfile reads.
        userId = PremiumTestSupport.signIn(server)
    }

    @After
    fun tearDown() {
        server.stop()
        // Resets the default session after each test, as well as stopping the server.
        SessionController.setDefaultSession(null)
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /**
     * nextStartedActivity removes the intent it returns, so the lambda keeps it in next instead of
     * asking the shadow a second time.
     */
    private fun nextStarted(activity: Activity): Intent? {
        var next: Intent? = null
        PremiumTestSupport.idleUntil { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        return next
    }

    /**
     * Reads the signed-in user's record straight from the stub server; the !! fails the test if
     * the record is missing.
     */
    private fun serverProfile() = server.store<Map<String, Any>>("users")[userId]!!

    @Test
    fun currentWeightInPoundsIsKeptInKilogramsAndTheGoalScreenGetsTheUnit() {
        val activity = open(ActualWeightSetup::class.java)
        // Waits until the screen has checked kilograms itself, so the switch to pounds below comes
        // after the screen's own setup.
        PremiumTestSupport.idleUntil { activity.findViewById<RadioButton>(R.id.radioKG).isChecked }
        activity.findViewById<RadioButton>(R.id.radioLBS).isChecked = true
        activity.findViewById<EditText>(R.id.weightvalue).setText("150")
        activity.findViewById<LinearLayout>(R.id.bottomlayout).performClick()

        val next = nextStarted(activity)!!
        assertEquals(ExpectedWeightSetup::class.java.name, next.component!!.className)
        assertEquals("lbs", next.getStringExtra("UnitType"))
        // 150 lbs at 0.45359237 kg per pound is 68.0388 kg. The weight is stored in kilograms, and
        // the chosen unit only travels on in the intent.
        assertEquals(68.04f, prefs.getFloat("USERS_ACTUAL_WEIGHT", 0f), 0.01f)
        assertEquals(68.04, TestProfileRepositoryImpl.user.blockingGet().weight!!, 0.01)
    }

    @Test
    fun kotlinScreenRefusesAnEmptyWeightThenGoesOnInKilograms() {
        val activity = open(ActualWeightSetupActivity::class.java)
        PremiumTestSupport.idleUntil { activity.findViewById<RadioButton>(R.id.radioKG).isChecked }
        activity.findViewById<LinearLayout>(R.id.bottomlayout).performClick()
        // With the weight field left empty, continue shows a dialog with the confirm_body_weight
        // text and starts nothing.
        assertEquals(activity.getString(R.string.confirm_body_weight),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        activity.findViewById<EditText>(R.id.weightvalue).setText("80")
        activity.findViewById<LinearLayout>(R.id.bottomlayout).performClick()
        val next = nextStarted(activity)!!
        assertEquals(ExpectedWeightSetupActivity::class.java.name, next.component!!.className)
        assertEquals("kg", next.getStringExtra("UnitType"))
    }

    @Test
    fun goalBelowTheWeightAsksForTheSpeedAndTheSameGoalSkipsIt() {
        // The goal screen compares the goal against this stored current weight; a goal of 75 below
        // 80 leads to the speed question.
        prefs.edit().putFloat("USERS_ACTUAL_WEIGHT", 80f).commit()
        val caller = open(Activity::class.java)
        ExpectedWeightSetupActivity.start(caller)
        // start only queues an intent on the caller, so the test opens the goal screen with that
        // intent to get its extras.
        val kotlinScreen = open(ExpectedWeightSetupActivity::class.java, shadowOf(caller).nextStartedActivity)
        kotlinScreen.findViewById<EditText>(R.id.weightvalue).setText("75")
        kotlinScreen.findViewById<LinearLayout>(R.id.bottomlayout).performClick()
        assertEquals(WeightLoseGainSetup::class.java.name, nextStarted(kotlinScreen)!!.component!!.className)
        assertEquals(75f, prefs.getFloat("calorie_gain_lose_weight", 0f), 0.001f)

        // This screen gets pounds: 176.37 lbs is about 80.0001 kg, the stored current weight. The
        // next screen is the details rather than the speed question.
        val javaScreen = open(ExpectedWeightSetup::class.java, Intent().putExtra("UnitType", "lbs"))
        javaScreen.findViewById<EditText>(R.id.weightvalue).setText("176.37")
        javaScreen.findViewById<LinearLayout>(R.id.bottomlayout).performClick()
        assertEquals(DetailedSetup::class.java.name, nextStarted(javaScreen)!!.component!!.className)
    }

    @Test
    fun theGoalWeightSetOnTheGoalScreenLeadsTheFitStepToTheCompletionAndShowsTheCustomPlan() {
        // Current weight 80 in the profile and a goal of 80 below give a no-change goal before the
        // fit step is tried.
        TestProfileRepositoryImpl.updateUser(TestProfileRepositoryImpl.user.blockingGet().apply { weight = 80.0 })
        val caller = open(Activity::class.java)
        ExpectedWeightSetupActivity.start(caller)
        val goalScreen = open(ExpectedWeightSetupActivity::class.java, shadowOf(caller).nextStartedActivity)
        goalScreen.findViewById<EditText>(R.id.weightvalue).setText("80")
        goalScreen.findViewById<LinearLayout>(R.id.bottomlayout).performClick()
        nextStarted(goalScreen)

        // Skipping the fit step leads straight to the completion screen.
        val fitStep = open(CMGoogleFitSyncActivity::class.java)
        fitStep.findViewById<View>(R.id.skip).performClick()
        assertEquals(CompletionSetup::class.java.name, shadowOf(fitStep).nextStartedActivity.component!!.className)

        // This is the calorie GetStartedActivity under its alias, started with false; its custom
        // plan label is filled once its data arrives.
        CalorieGoalActivity.start(caller, false)
        val calorieGoal = open(CalorieGoalActivity::class.java, shadowOf(caller).nextStartedActivity)
        val label = calorieGoal.findViewById<TextView>(R.id.customPlanText)
        PremiumTestSupport.idleUntil { label.text == calorieGoal.getString(R.string.custom_calories_plans) }
        assertEquals(calorieGoal.getString(R.string.custom_calories_plans), label.text.toString())
    }

    @Test
    fun speedOptionsSayLoseForALowerGoalAndTheChoiceIsKept() {
        // Current weight 80 and goal 75 make the goal lower, so the speed options read as losing.
        prefs.edit().putFloat("USERS_ACTUAL_WEIGHT", 80f).putFloat("calorie_gain_lose_weight", 75f).commit()
        val activity = open(WeightLoseGainSetup::class.java)
        PremiumTestSupport.idleUntil { activity.findViewById<RadioButton>(R.id.radio_button_lose_weight1).text.isNotEmpty() }
        assertTrue(activity.findViewById<RadioButton>(R.id.radio_button_lose_weight1).text.startsWith("Lose 0.25 kg"))

        // Choosing the fourth option stores a weekly change of 1 before moving on to the activity
        // level.
        activity.findViewById<RadioButton>(R.id.radio_button_lose_weight4).isChecked = true
        activity.findViewById<LinearLayout>(R.id.nextbtnLayout).performClick()
        assertEquals(1f, prefs.getFloat("calorie_weekly_change", 0f), 0.001f)
        assertEquals(LevelsSetup::class.java.name, nextStarted(activity)!!.component!!.className)
    }

    @Test
    fun activityLevelIsKeptAndLeadsToTheDetails() {
        val activity = open(LevelsSetup::class.java)
        activity.findViewById<RadioButton>(R.id.radio_button_very_active).isChecked = true
        activity.findViewById<LinearLayout>(R.id.nextbtnLayout).performClick()
        // The very active radio is stored as level 3.
        assertEquals(3, prefs.getInt("calorie_activity_level", 0))
        assertEquals(DetailedSetup::class.java.name, nextStarted(activity)!!.component!!.className)
    }

    @Test
    fun detailsGiveTheDailyBudgetThatIsSavedOnTheServer() {
        // Seeds every input the details screen reads except height and gender: weights 80 and 75,
        // 0.5 a week and activity level 1.
        prefs.edit().putFloat("USERS_ACTUAL_WEIGHT", 80f).putFloat("calorie_gain_lose_weight", 75f)
            .putFloat("calorie_weekly_change", 0.5f).putInt("calorie_activity_level", 1).commit()
        val profile = TestProfileRepositoryImpl.user.blockingGet()
        // A birthday of 1 January thirty years back has always passed this year, so the age is 30
        // on any run date.
        profile.birthday = Calendar.getInstance().apply { add(Calendar.YEAR, -30); set(Calendar.MONTH, 0); set(Calendar.DAY_OF_MONTH, 1) }.time
        TestProfileRepositoryImpl.updateUser(profile)

        val activity = open(DetailedSetup::class.java)
        PremiumTestSupport.idleUntil { activity.findViewById<LinearLayout?>(R.id.options_container_id) != null }
        (activity.findViewById<LinearLayout>(R.id.options_container_id).getChildAt(1) as EditText).setText("180")
        val gender = activity.findViewById<LinearLayout>(R.id.option_radio_container_id).getChildAt(1) as RadioGroup
        (gender.getChildAt(0) as RadioButton).isChecked = true
        activity.findViewById<LinearLayout>(R.id.bottomlayout).performClick()

        // (10 * 80 + 6.25 * 180 - 5 * 30 + 5) * 1.375 less 0.5 kg a week (550 kcal a day)
        val next = nextStarted(activity)!!
        assertEquals(StepsGoalActivity::class.java.name, next.component!!.className)
        assertEquals(Gender.MALE, TestProfileRepositoryImpl.user.blockingGet().gender)
        PremiumTestSupport.idleUntil { serverProfile()["goals"] != null }
        // Traced: 800 + 1125 - 150 + 5 = 1780, times 1.375 is 2447.5, and less 550 is 1897.5,
        // which is saved as 1898.
        assertEquals(1898.0, (serverProfile()["goals"] as Map<*, *>)["calories"])
    }

    @Test
    fun stepsGoalIsSavedAndTheCompletionShowsTheBudget() {
        val profile = TestProfileRepositoryImpl.user.blockingGet()
        profile.goals = mapOf("calories" to 1898.0)
        TestProfileRepositoryImpl.updateUser(profile)
        val caller = open(Activity::class.java)
        StepsGoalActivity.start(caller, "steps", null)
        val activity = open(StepsGoalActivity::class.java, shadowOf(caller).nextStartedActivity)
        // No steps goal is seeded, and the screen shows 10,000 written with a grouping comma.
        assertEquals("Your daily goal: 10,000 steps", activity.finishText.text.toString())
        activity.finishLayout.performClick()

        val next = nextStarted(activity)!!
        assertEquals(CompletionSetup::class.java.name, next.component!!.className)
        PremiumTestSupport.idleUntil { serverProfile()["goals"] != null }
        assertEquals(10000.0, (serverProfile()["goals"] as Map<*, *>)["steps"])
        val completion = open(CompletionSetup::class.java, next)
        PremiumTestSupport.idleUntil { completion.lblCalories.text.isNotEmpty() }
        // The completion screen shows the budget from the profile goals seeded above, 1898.
        assertEquals("1898", completion.lblCalories.text.toString())
    }

    @Test
    fun landingLeadsToTheWelcomeOrToSignIn() {
        // The slideshow never ends: frames are not run, so idling the looper finishes.
        ShadowChoreographer.setPaused(true)
        val getStarted = open(GetStartedActivity::class.java)
        getStarted.findViewById<LinearLayout>(R.id.bottomlayout).performClick()
        assertEquals(WelcomeOnboardingActivity::class.java.name, shadowOf(getStarted).nextStartedActivity.component!!.className)

        // A second screen is used so the login tap is checked against a started-activity queue
        // that holds nothing from the first tap.
        val logIn = open(GetStartedActivity::class.java)
        logIn.findViewById<TextView>(R.id.login).performClick()
        assertEquals(IHRAuthenticationActivity::class.java.name, shadowOf(logIn).nextStartedActivity.component!!.className)
    }
}
