/*
 * Runs a calorie-profile settings screen. It loads the user profile, wraps it in a SettingsHelper
 * and binds to CheckInsSyncService. Once the service connects, it fills the settings fragment with
 * its option rows and swaps the progress view for the settings view. Option edits from the
 * fragment go to the helper; a units change re-adds the weight and height rows, and every change
 * refreshes the accuracy text and the done action. The helper must exist before the service
 * connects, which holds because onRetrieved creates it before calling bindService.
 */
package com.tellalio.android.argus.settings

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.fragments.OptionsFragment.OnOptionValueChangeListener
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.CenteredCustomFontView
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Acts as the listener for the settings fragment's options and for the profile retriever.
 * onRetrieved is the step that leads to the service binding.
 */
class CaloriesSettingsActivity : DisposableActivity(),
        OnOptionValueChangeListener, UserProfileRetriever.UserRetrieveListener {
    /**
     * Assigned by saveCalorieSettings in onCreate before setToolBarView runs, because
     * setToolBarBackgroundTheme colors it.
     */
    private var mDoneActionView: CenteredCustomFontView? = null
    /**
     * Set only in onServiceConnected. While it is null, onResume skips the weight refresh.
     */
    private var mCheckInsSyncServiceBinder: CheckInsSyncServiceBinder? = null
    private var mCaloriesAccuracyTextView: TextView? = null
    /**
     * Created by onRetrieved, or by the onResume subscription when still null, and cleared in
     * onDestroy.
     */
    private var mSettingsHelper: SettingsHelper? = null
    /**
     * Child 0 shows from onCreate until the service connects; child 1 shows after build() has
     * filled the fragment.
     */
    private var mProgressSettingsSwitcher: ViewSwitcher? = null
    private var mUsesDefaultProfile = false
    /**
     * Holds the result of bindService, so onDestroy unbinds only a binding that succeeded.
     */
    private var mServiceBound = false

    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mCheckInsSyncServiceBinder = service as CheckInsSyncServiceBinder
            // The weight comes from the service before the accuracy text and the rows are
            // produced, so both reflect it.
            mSettingsHelper!!.updateProfileWeight(mCheckInsSyncServiceBinder!!.service)
            updateCaloriesAccuracy()
            build()
            mProgressSettingsSwitcher!!.displayedChild = 1
        }

        // Nothing is reset here; the stale binder stays in place.
        override fun onServiceDisconnected(name: ComponentName) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calories_settings)
        // Without a saved state, or without the key, this is false.
        mUsesDefaultProfile = savedInstanceState != null &&
                savedInstanceState.getBoolean(SAVED_INSTANCE_USES_DEFAULT_PROFILE, false)
        // Retrieval is started first; the disposable returned is disposed in onDestroy.
        retrieveUserProfile()
        // Must run before updateCaloriesAccuracy so the done action exists when its visibility is
        // set.
        saveCalorieSettings()
        mCaloriesAccuracyTextView = findViewById(R.id.text_view_calories_accuracy)
        // The helper may still be null here, which gives an accuracy of 0f, so the text shows 0%
        // in place of %s.
        updateCaloriesAccuracy()
        setOnOptionValueChangeListenerToFragments(this)
        mProgressSettingsSwitcher = findViewById(com.tellalio.instantheartrate.full.R.id.view_switcher_progress_settings)
        mProgressSettingsSwitcher!!.displayedChild = 0
        // The two 300 ms alpha animations cross-fade the progress and settings children when the
        // displayed child changes.
        val fadeInAnimation = AlphaAnimation(0.0f, 1.0f)
        val fadeOutAnimation = AlphaAnimation(1.0f, 0.0f)
        val animationDuration: Long = 300
        fadeInAnimation.duration = animationDuration
        fadeOutAnimation.duration = animationDuration
        mProgressSettingsSwitcher!!.inAnimation = fadeInAnimation
        mProgressSettingsSwitcher!!.outAnimation = fadeOutAnimation
        setToolBarView()
    }

    private fun setToolBarView() {
        val context = this
        // Create tint drawable helper
        val tintDrawableHelper = TintDrawableHelper(context)

        // Toolbar
        val txtTitle = findViewById<TextView>(com.tellalio.instantheartrate.full.R.id.toolbar_text_view_title)
        val toolbar = findViewById<Toolbar>(com.tellalio.instantheartrate.full.R.id.toolbar_main)
        txtTitle.setText(R.string.activity_title_calories_settings)
        setSupportActionBar(toolbar)
        // Setup toolbar background from theme
        tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbar)
        // Setup status bar from theme
        tintDrawableHelper.setupStatusBarBackgroundFromTheme(this)
        // Setup back navigation
        toolbar.navigationIcon = tintDrawableHelper.getToolbarDrawable(R.drawable.abc_ic_ab_back_material)
        // The back arrow behaves like the system back press.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.BLACK)
        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(context, R.color.settings_activity_toolbar_text_color))
        // Runs last, so its white text and icon colors replace the color set on the line above; it
        // also turns the done action white.
        setToolBarBackgroundTheme(tintDrawableHelper, toolbar)
    }

    private fun retrieveUserProfile() {
        val retriever = UserProfileRetriever()
        retriever.setRetrieveListener(this)
        val disposable = retriever.retrieveFromProfileRepository()
        disposeOnDestroy(disposable)
    }

    @SuppressLint("CheckResult")
    private fun saveCalorieSettings() {
        mDoneActionView = findViewById(R.id.toolbar_done)
        if (mDoneActionView != null) {
            // Hide this by default.
            mDoneActionView!!.visibility = View.INVISIBLE
            // The click handler saves the helper's profile to TestProfileRepositoryImpl, then
            // computes the daily calories from that profile and the helper. It stores them as the
            // budget and closes the screen.
            mDoneActionView!!.setOnClickListener {
                val mSettingsHelper = mSettingsHelper
                val userProfile = mSettingsHelper?.userProfile
                val repositoryInteractor = TestProfileRepositoryImpl
                repositoryInteractor.updateUser(userProfile!!)
                val calories = CaloriesManager.getDailyCalories(this, userProfile, mSettingsHelper)
                CaloriesManager.setBudgetCalorie(calories, mSettingsHelper!!.userProfile)
                finish()
            }
        }
    }

    private fun setToolBarBackgroundTheme(tintDrawableHelper: TintDrawableHelper, toolbar: Toolbar) {
        tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbar)
        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(this, R.color.white))
        mDoneActionView!!.setTextColor(ContextCompat.getColor(this, R.color.white))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only logs; no other handling follows.
        if (mSettingsHelper == null) {
            Log.d(LOG_TAG, "SettingsHelper cannot be null at this point!")
        }
    }

    @SuppressLint("CheckResult")
    override fun onResume() {
        super.onResume()

        // On the first resume the service has not connected yet, so this is skipped and build()
        // adds the rows later.
        if (mCheckInsSyncServiceBinder != null) {
            mSettingsHelper!!.updateProfileWeight(mCheckInsSyncServiceBinder!!.service)
            val frag = supportFragmentManager.findFragmentById(R.id.fragment_settings_setup_calories) as SettingsFragment?
            if (frag != null)
                mSettingsHelper!!.addWeight(frag)
        }

        // A resume builds a helper from the repository user only when none exists yet. The
        // subscription lives until onDestroy, so every resume adds another one.
        val user = TestProfileRepositoryImpl.user
        val disposable = user.observeOn(AndroidSchedulers.mainThread()).subscribe({ profile: UserProfile? ->
            if (mSettingsHelper == null) mSettingsHelper = SettingsHelper(profile!!, this)
            // Re-adds the weight and height rows on every emission, including the first.
            rebuildUnits()
        }, logOnError)
        disposeOnDestroy(disposable)
    }

    /**
     * Adds each row and then sizes its container to the calorie_burn_cell_height dimension. Both
     * spinner calls look up the same id, and findViewById returns the first match in the tree, so
     * both size the same view.
     */
    protected fun build() {
        val settingsFrag = supportFragmentManager.findFragmentById(R.id.fragment_settings_setup_calories) as SettingsFragment?
        if (settingsFrag != null) {
            mSettingsHelper!!.addWeight(settingsFrag)
            val calorieBurnHeight = resources.getDimensionPixelOffset(R.dimen.calorie_burn_cell_height)
            mSettingsHelper!!.addUnits(settingsFrag)
            setLayoutViewPlacement(R.id.option_spinner_container_id, calorieBurnHeight)
            mSettingsHelper!!.addHeight(settingsFrag)
            setLayoutPlacement(R.id.options_container_id, calorieBurnHeight)
            mSettingsHelper!!.addBirthDay(settingsFrag)
            setLayoutPlacement(R.id.option_datetime_container_id, calorieBurnHeight)
            mSettingsHelper!!.addGender(settingsFrag)
            setGenderLayoutPlacement(R.id.option_radio_container_id, calorieBurnHeight)
            mSettingsHelper!!.addBodyType(settingsFrag)
            setLayoutViewPlacement(R.id.option_spinner_container_id, calorieBurnHeight)
        }
    }

    /**
     * Gives the view full width and a fixed height, with start padding only.
     */
    private fun setLayoutViewPlacement(id: Int, calorieBurnHeight: Int) {
        val spinnerContainer = findViewById<View>(id)
        val spinnerLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, calorieBurnHeight)
        spinnerContainer.layoutParams = spinnerLp
        spinnerContainer.setPadding(resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen),
                0, 0, 0)
    }

    /**
     * Same as the spinner sizing, but padding is applied on both the left and right.
     */
    private fun setLayoutPlacement(id: Int, calorieBurnHeight: Int) {
        val radioContainer = findViewById<View>(id)
        val radioLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, calorieBurnHeight)
        radioContainer.layoutParams = radioLp
        radioContainer.setPadding(resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen),
                0, resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen), 0)
    }

    /**
     * Gender gets margins on both sides and, through setViewPadding, padding on both sides as
     * well.
     */
    private fun setGenderLayoutPlacement(id: Int, calorieBurnHeight: Int) {
        val radioLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, calorieBurnHeight)
        radioLp.setMargins(resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen),
                0, resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen), 0)
        setViewPadding(id, radioLp)
    }

    private fun setViewPadding(id: Int, radioLp: LinearLayout.LayoutParams) {
        val radioContainer = findViewById<View>(id)
        radioContainer.layoutParams = radioLp
        radioContainer.setPadding(resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen),
                0, resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen), 0)
    }

    /**
     * Builds the text by replacing the last %s in the format string with the rounded percentage;
     * the string is expected to contain %s. For example, 0.756 becomes Math.round(75.6) = 76,
     * which shows as "76%".
     */
    protected fun updateCaloriesAccuracy() {
        val userProfile: UserProfile? = mSettingsHelper?.userProfile
        val caloriesAccuracy: Float = userProfile?.calculateCaloriesAccuracy() ?: 0f
        if (mCaloriesAccuracyTextView != null) {
            val percentageString = getText(R.string.activity_calories_settings_calories_accuracy_format)
            val percentItemIndex = percentageString.toString().lastIndexOf("%s")
            val builder = SpannableStringBuilder(percentageString)
            val percentageReplacement = Math.round(caloriesAccuracy * 100.0f).toString() + '%'
            // Replace "%s" with percent value.
            builder.replace(percentItemIndex, percentItemIndex + 2, percentageReplacement)
            mCaloriesAccuracyTextView!!.setText(builder)
        }

        // Show the done action only if the calories setup is complete.
        if (mDoneActionView != null) {
            // UserProfile decides from the accuracy value alone whether the setup is complete.
            val actionVisibility = if (UserProfile.isCaloriesSetupCompleteForAccuracy(caloriesAccuracy)) View.VISIBLE else View.INVISIBLE
            mDoneActionView!!.visibility = actionVisibility
        }
    }

    /**
     * The service is unbound only if onRetrieved bound it.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Detaches this activity from the fragment so no option callbacks reach it after
        // destruction.
        setOnOptionValueChangeListenerToFragments(null)
        if (mServiceBound) unbindService(mServiceConnection)
        mSettingsHelper = null
        mCaloriesAccuracyTextView = null
        mDoneActionView = null
    }

    private fun setOnOptionValueChangeListenerToFragmentWithId(optionFragmentId: Int,
                                                               listener: OnOptionValueChangeListener?) {
        // When no fragment with this id exists, nothing is set.
        val optionsFragmentForId = supportFragmentManager.findFragmentById(optionFragmentId) as OptionsFragment?
        if (optionsFragmentForId != null) optionsFragmentForId.setOnOptionValueChangeListener(listener)
    }

    private fun setOnOptionValueChangeListenerToFragments(
            listener: OnOptionValueChangeListener?) {
        setOnOptionValueChangeListenerToFragmentWithId(
                R.id.fragment_settings_setup_calories, listener)
    }

    override fun onOptionValueChanged(fragment: OptionsFragment, option: Int, oldValue: Any?, newValue: Any?) {
        // The helper updates first, so the units rebuild and the accuracy below see the new value.
        mSettingsHelper!!.onOptionValueChanged(fragment, option, oldValue, newValue)
        // Option 16 is the units option.
        if (option == 16) {
            unitChange(oldValue, newValue)
        }
        updateCaloriesAccuracy()
    }

    override fun onOptionValueLaunchUri(fragment: OptionsFragment, option: Int, launchUri: Uri): Boolean {
        return mSettingsHelper!!.onOptionValueLaunchUri(fragment, option, launchUri)
    }

    /**
     * A null or nonzero value counts as metric. For example, going from 0 to 1 is IMPERIAL to
     * METRIC and triggers a rebuild, while going from 1 to 2 is METRIC to METRIC and does not.
     */
    private fun unitChange(oldValue: Any?, newValue: Any?) {
        // A units value of 0 stands for imperial units.
        val oldUnit = if (oldValue != null && (oldValue as Number).toInt() == 0)
            UnitsType.IMPERIAL else UnitsType.METRIC
        val newUnit = if (newValue != null && (newValue as Number).toInt() == 0)
            UnitsType.IMPERIAL else UnitsType.METRIC
        if (oldUnit !== newUnit) {
            rebuildUnits()
        }
    }

    /**
     * Only the weight and height rows are re-added; the other rows are left as they are.
     */
    private fun rebuildUnits() {
        // Get fragment
        val settingsFrag = supportFragmentManager.findFragmentById(R.id.fragment_settings_setup_calories) as SettingsFragment?
        if (settingsFrag != null) {
            mSettingsHelper!!.addWeight(settingsFrag)
            mSettingsHelper!!.addHeight(settingsFrag)
        }
    }

    override fun onRetrieved(userProfile: UserProfile) {
        // Replaces any helper that onResume created. BIND_AUTO_CREATE starts the service if
        // needed, and a false return leaves mServiceBound false.
        mSettingsHelper = SettingsHelper(userProfile, this)
        // Bind to Check-Ins Sync Service
        val intent = Intent(this, CheckInsSyncService::class.java)
        mServiceBound = bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE or
                Context.BIND_ABOVE_CLIENT or Context.BIND_IMPORTANT)
    }

    companion object {
        private const val LOG_TAG = "CaloriesSettingsActivity"
        private const val SAVED_INSTANCE_USES_DEFAULT_PROFILE = "DefaultUserProfileUsed"
    }
}
