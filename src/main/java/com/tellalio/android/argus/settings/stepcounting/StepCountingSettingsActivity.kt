/*
 * Runs the step-counting settings screen: onCreate builds the Google Fit service and step counter,
 * picks a state object from the launch intent, starts loading the user profile and shows a
 * progress view. When the profile arrives, onRetrieved creates the SettingsHelper, has the state
 * bind its service, fills the option fragments and switches to the content view. From then on,
 * every option change goes through onOptionValueChanged, first to SettingsHelper and then to the
 * state. Profile edits are written back on pause. Google Fit is activated in two steps: the
 * connection events, then authorization, and every failure resets the step-source option to its
 * first choice.
 */
package com.tellalio.android.argus.settings.stepcounting

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.googlefit.GoogleFitConnectionEvent
import com.tellalio.android.argus.googlefit.GoogleFitService
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl
import com.tellalio.android.argus.googlefit.SensorsGoogleFitStepCounter
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.settings.SettingsFragment
import com.tellalio.android.argus.settings.SettingsHelper
import com.tellalio.android.argus.settings.StepSettingsHelper
import com.tellalio.android.argus.tracking.steps.StepCounterService
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.XMLTypefaceTextView

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_step_counting_settings.*

/**
 * The activity is responsible for enabling the step counter
 * and the step counting notification. It is managed by two
 * state classes: [DefaultState], and [GoogleFitOnlyState]
 * when started with [GOOGLE_FIT_ONLY_KEY] set.
 */
class StepCountingSettingsActivity : DisposableActivity(),
    OptionsFragment.OnOptionValueChangeListener, UserProfileRetriever.UserRetrieveListener {

    // Null until onRetrieved builds it from the loaded profile, and null again after onDestroy.
    // Every `!!` use below assumes the profile has already arrived.
    var settingsHelper: SettingsHelper? = null
    // Set by option ids 32, 33 and 34 and never cleared here. While it is true, every onPause
    // writes the helper's profile back through TestProfileRepositoryImpl.
    private var hasProfileChanges: Boolean = false
    private var userProfileRetriever: UserProfileRetriever? = null
    // Assigned once in initState. onCreate calls initState before starting profile retrieval, so
    // onRetrieved and the option handlers can use it.
    private lateinit var state: State
    private lateinit var googleFitService: GoogleFitService
    private lateinit var googleFitStepCounter: SensorsGoogleFitStepCounter
    // True once onRetrieved has asked the state to bind its service. onDestroy checks it so that
    // cleanUpService runs only after a bind, then resets it.
    var isBind = false

    // CONNECTED moves on to authorization. Authorization, permission and Play services failures
    // all go to the shared failure path. An internet failure only shows a toast, and DISCONNECTED
    // or any other event is ignored.
    private fun onGoogleFitConnectionEvent(googleFitConnectionEvent: GoogleFitConnectionEvent) {
        when (googleFitConnectionEvent) {
            GoogleFitConnectionEvent.AUTHORIZATION_FAILURE -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.CONNECTED -> authorizeGoogleFitClient()
            GoogleFitConnectionEvent.DISCONNECTED -> {}
            GoogleFitConnectionEvent.INTERNET_FAILURE -> showOfflineError()
            GoogleFitConnectionEvent.MISSING_ANDROID_PERMISSION -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.PLAY_SERVICES_FAILURE -> onGoogleFitAuthorizationFailed()
            else -> {}
        }
    }

    // Unlike the other failures, this only informs the user and does not reset the step-source
    // option.
    fun showOfflineError() =
        Toast.makeText(this, "Internet connection is required to make Google Fit connection", Toast.LENGTH_SHORT).show()

    // The Google Fit objects and the state are created before initProfileRetriever, because the
    // retrieval callback onRetrieved calls state.bindService.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step_counting_settings)
        googleFitService = GoogleFitServiceImpl()
        googleFitStepCounter = SensorsGoogleFitStepCounter()
        initState()
        initProfileRetriever()
        initSettingsPedometerOptionContainer()
        setupUi()
    }

    private fun initState() {
        val extras = intent.extras
        // A launch with no extras, or without the key, yields false and therefore the default
        // state.
        val showGoogleFitOnly = extras?.getBoolean(GOOGLE_FIT_ONLY_KEY, false) ?: false
        state = if (showGoogleFitOnly) GoogleFitOnlyState(this) else DefaultState(this)
    }

    private fun initProfileRetriever() {
        userProfileRetriever = UserProfileRetriever()
        userProfileRetriever!!.setRetrieveListener(this)
        // The retrieval is registered with disposeOnDestroy so it is tied to this activity's
        // lifetime.
        val disposable = userProfileRetriever!!.retrieveFromProfileRepository()
        disposeOnDestroy(disposable)
    }

    // Second activation step, reached only on a CONNECTED event. Success shows a toast and lets
    // the state react; any error takes the same path as other failures.
    private fun authorizeGoogleFitClient() {
        val disposable: Disposable = googleFitStepCounter
            .authorize(this)
            .subscribe({
                Toast.makeText(this, "Google Fit connected!", Toast.LENGTH_LONG).show()
                state.onGoogleFitActivated()
            }) { onGoogleFitAuthorizationFailed() }
        disposeOnDestroy(disposable)
    }

    // Shared failure path. Besides the toast, it forces the source option back to value 0 so the
    // screen does not keep Google Fit selected. The `!!` requires the pedometer option fragment to
    // be in the layout.
    private fun onGoogleFitAuthorizationFailed() {
        Toast.makeText(this, R.string.google_fit_error, Toast.LENGTH_LONG).show()
        val fragmentById = getFragmentById(R.id.fragment_settings_pedometer_option)
        selectDefaultOption(fragmentById!!)
    }

    private fun selectDefaultOption(pedometerOptionsFragment: SettingsFragment) {
        // step counter source option back to its first choice
        pedometerOptionsFragment.setOptionValue(52, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // result of the Google Fit authorization flow: the connection runs again with the
        // granted account
        if (requestCode == 1) {
            // RESULT_OK reruns the whole activation sequence from activateGoogleFit. Cancel or any
            // other result resets the option, and other request codes are ignored.
            if (resultCode == Activity.RESULT_OK) {
                activateGoogleFit()
            } else {
                onGoogleFitAuthorizationFailed()
            }
        }
    }

    private fun addStrideOptions() {
        val fragmentById = getFragmentById(R.id.fragment_settings_stride_length)
        if (fragmentById != null) {
            settingsHelper!!.addStrideLengths(fragmentById)
        }
    }

    // The listener receives the SwitchCompat before it changes. Turning the switch off while the
    // prompt is enabled asks for confirmation first; turning it on, or having the prompt disabled,
    // toggles it directly.
    private fun addStepCountingOption() {
        val listener = BeforeOptionCheckedListener {
            val showStepCountingPromptEnabled =
                SharedPreferencesHelper.isShowStepCountingPromptEnabled()
            val checked = it.isChecked
            if (showStepCountingPromptEnabled && checked) {
                showConfirmTurnOffStepsDialog(it)
            } else {
                it.toggle()
            }
        }

        val showStepCountingPromptEnabled =
            SharedPreferencesHelper.isShowStepCountingPromptEnabled()
        val fragmentById = getFragmentById(R.id.fragment_settings_step_counting)
        if (fragmentById != null) {
            // The hook is attached only if the prompt was enabled when the options were built, so
            // after opting out the switch toggles without intervention.
            val onBeforeOptionCheckedListener = if (showStepCountingPromptEnabled) listener else null
            // While Google Fit integration is enabled the switch shows as on, whatever the stored
            // step-counting setting is.
            val value = if (googleFitService.isIntegrationEnabled()) true else StepSettingsHelper.isStepCountingEnabled()
            settingsHelper!!.addStepCounting(fragmentById, state.getStepCountingOptionTitle(), value, onBeforeOptionCheckedListener)
        }
    }

    private fun addStepCountingNotificationOption() {
        // Same interception as the step-counting switch, but driven by the notification prompt
        // preference and its dialog.
        val listener = BeforeOptionCheckedListener {
            val showNotificationPromptEnabled =
                SharedPreferencesHelper.isShowNotificationPromptEnabled()
            val checked = it.isChecked
            if (showNotificationPromptEnabled && checked) {
                showConfirmTurnOffNotificationDialog(it)
            } else {
                it.toggle()
            }
        }
        val fragmentById = getFragmentById(R.id.fragment_settings_notification_option)
        val showNotificationPromptEnabled =
            SharedPreferencesHelper.isShowNotificationPromptEnabled()
        if (fragmentById != null) {
            val beforeOptionCheckedListener =
                if (showNotificationPromptEnabled) listener else null
            settingsHelper!!.addShowStepCountingNotification(
                fragmentById,
                beforeOptionCheckedListener
            )
        }
    }

    // The dialog is not cancelable, so only its buttons close it. Confirm always toggles the
    // switch; Cancel leaves it unchanged. The early return avoids showing a dialog on a finishing
    // activity.
    private fun showConfirmTurnOffNotificationDialog(notificationOption: SwitchCompat) {
        if (ContextUtils.isGoneOrFinishing(this)) {
            return
        }

        val alertDialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.settings_step_notification_confirm_title))
            .setCancelable(false)
            .setView(R.layout.dialog_confirm_step_notification_body)
            .setPositiveButton(R.string.action_confirm)
            { dialog, _ ->
                val dialogCheckbox: AppCompatCheckBox? = (dialog as Dialog)
                    .findViewById(R.id.settings_dont_show_message)
                // If the layout has no such checkbox, the lookup gives null and the choice counts
                // as unchecked, so the prompt stays enabled.
                val shouldTurnOffDuringNextAppSessions = dialogCheckbox != null
                        && dialogCheckbox.isChecked
                if (shouldTurnOffDuringNextAppSessions) {
                    SharedPreferencesHelper.setShowNotificationPromptEnabled(false)
                    // The preference covers later sessions; removing the switch's touch listener
                    // stops further prompts on this switch while the screen stays open.
                    clearOnTouchListener(notificationOption)
                }
                notificationOption.toggle()
            }
            .setNegativeButton(R.string.action_cancel) { dialog, _ -> dialog.dismiss() }
            .create()

        alertDialog.show()
        // Called after show(), because the dialog's content views, including the custom body, can
        // only be found once the dialog has been shown.
        setupTextOnClickAction(alertDialog)
    }

    // Mirrors the notification dialog, but opting out is stored through turnOffStepCounterPrompt.
    private fun showConfirmTurnOffStepsDialog(stepCountingOption: SwitchCompat) {
        if (ContextUtils.isGoneOrFinishing(this)) {
            return
        }

        val alertDialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.settings_step_counting_confirm_title))
            .setCancelable(false)
            .setView(R.layout.dialog_confirm_step_counting_body)
            .setPositiveButton(R.string.action_confirm)
            { dialog, _ ->
                val dialogCheckbox: AppCompatCheckBox? = (dialog as Dialog)
                    .findViewById(R.id.settings_dont_show_message)
                val shouldTurnOffDuringNextAppSessions = dialogCheckbox != null
                        && dialogCheckbox.isChecked
                if (shouldTurnOffDuringNextAppSessions) {
                    turnOffStepCounterPrompt()
                    clearOnTouchListener(stepCountingOption)
                }
                stepCountingOption.toggle()
            }
            .setNegativeButton(R.string.action_cancel) { dialog, _ -> dialog.dismiss() }
            .create()

        alertDialog.show()
        setupTextOnClickAction(alertDialog)
    }

    // Lets a tap on the label text toggle the checkbox as well. Both ids must exist in the dialog
    // body layout, or the `!!` throws.
    private fun setupTextOnClickAction(alertDialog: AlertDialog) {
        val checkbox: AppCompatCheckBox? =
            alertDialog.findViewById(R.id.settings_dont_show_message)
        val textViewDontShowMessage: View =
            alertDialog.findViewById(R.id.settings_dont_show_message_text)!!
        textViewDontShowMessage.setOnClickListener { checkbox!!.toggle() }
    }

    private fun clearOnTouchListener(stepCountingOption: SwitchCompat) {
        stepCountingOption.setOnTouchListener(null)
    }

    private fun turnOffStepCounterPrompt() {
        SharedPreferencesHelper.setShowStepCountingPromptEnabled(false)
    }

    // The container is a clickable layer over the pedometer option: while it is visible, taps show
    // the warning dialog instead of reaching the option. The 10f elevation keeps it drawn above
    // the fragment's views.
    private fun initSettingsPedometerOptionContainer() {
        val settingsPedometerOptionContainer: FrameLayout =
            findViewById(R.id.settings_pedometer_option_container)
        settingsPedometerOptionContainer.setOnClickListener { showWarningMessageStepCountingIsOff() }
        ViewCompat.setElevation(
            findViewById(R.id.settings_pedometer_option_container),
            10f
        )
    }

    // Reached only from onRetrieved. The notification option is added only if the state asks for
    // it. Child 1 replaces the progress child 0 set in setupUi, and the change listener is
    // attached only after all options are filled.
    fun onUserLoadingFinished() {
        addStepCountingOption()
        addStrideOptions()
        state.addStepCounterClientOption()
        if (state.getShouldAddStepCountingNotificationOption()) {
            addStepCountingNotificationOption()
        }

        updateStrideLengths()
        val viewSwitcherProgressSettings =
            findViewById<ViewSwitcher>(R.id.view_switcher_progress_settings)
        viewSwitcherProgressSettings.displayedChild = 1
        setOnOptionValueChangeListenerToFragments(this)
    }

    private fun setupUi() {
        val tintDrawableHelper = TintDrawableHelper(this)
        setSupportActionBar(toolbar_main)

        val toolbarTextViewTitle =
            findViewById<XMLTypefaceTextView>(com.tellalio.instantheartrate.full.R.id.toolbar_text_view_title)

        tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbar_main)
        tintDrawableHelper.setupStatusBarBackgroundFromTheme(this)

        val toolbarDrawable =
            tintDrawableHelper.getToolbarDrawable(R.drawable.abc_ic_ab_back_material)
        toolbar_main.navigationIcon = toolbarDrawable
        toolbar_main.setNavigationOnClickListener { onBackPressed() }

        val viewSwitcherProgressSettings =
            findViewById<ViewSwitcher>(R.id.view_switcher_progress_settings)
        // Child 0 is shown while the profile loads; both directions of the switch fade over 300
        // ms.
        viewSwitcherProgressSettings.displayedChild = 0

        val fadeInAnimation = AlphaAnimation(0f, 1f)
        val fadeOutAnimation = AlphaAnimation(1f, 0f)
        fadeInAnimation.duration = 300L
        fadeOutAnimation.duration = 300L
        viewSwitcherProgressSettings.inAnimation = fadeInAnimation
        viewSwitcherProgressSettings.outAnimation = fadeOutAnimation

        ColorUtils.setStatusBarColor(
            this, Color.BLACK,
            Color.BLACK
        )
        ColorUtils.setToolbarTextAndIconColors(
            toolbar_main, ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color)
        )
        setToolBarBackgroundTheme(tintDrawableHelper, toolbar_main)
    }

    private fun setToolBarBackgroundTheme(tintDrawableHelper: TintDrawableHelper, toolbar: Toolbar) {
        tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbar)
        ColorUtils.setToolbarTextAndIconColors(
            toolbar,
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
    }

    // Returns null if no fragment has that id, and throws ClassCastException if the fragment there
    // is not a SettingsFragment.
    fun getFragmentById(fragmentId: Int): SettingsFragment? {
        return supportFragmentManager.findFragmentById(fragmentId) as SettingsFragment?
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this activity from all four option fragments so they stop reporting changes to
        // it.
        setOnOptionValueChangeListenerToFragments(null)
        if (isBind) {
            state.cleanUpService()
            isBind = false
        }
        userProfileRetriever = null
        settingsHelper = null
    }

    private fun setOnOptionValueChangeListenerToFragments(listener: OptionsFragment.OnOptionValueChangeListener?) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_stride_length, listener)
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_step_counting, listener)
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_pedometer_option, listener)
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_notification_option, listener)
    }

    private fun setOnOptionValueChangeListenerToFragmentWithId(
        optionFragmentId: Int,
        listener: OptionsFragment.OnOptionValueChangeListener?
    ) {
        val fragment = supportFragmentManager.findFragmentById(optionFragmentId) as OptionsFragment?
        if (fragment != null) {
            fragment.setOnOptionValueChangeListener(listener)
        }
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause while the flag is set, so the profile may be written more than once.
        if (hasProfileChanges) {
            val userProfile = settingsHelper!!.userProfile
            TestProfileRepositoryImpl.updateUser(userProfile)
        }
    }

    override fun onOptionValueChanged(
        fragment: OptionsFragment, optionId: Int,
        from: Any?, to: Any?
    ) {
        // The helper records every change first; the cases below only add reactions that belong to
        // the screen.
        settingsHelper!!.onOptionValueChanged(fragment, optionId, from, to)
        when (optionId) {
            32 -> {
                // Id 32 also refreshes the stride-length option from the helper, before the
                // profile is marked changed.
                updateStrideLengths()
                hasProfileChanges = true
            }
            33, 34 -> {
                hasProfileChanges = true
            }
            50 -> {
                // Options 50 and 51 are switches, so `to` is cast to Boolean; any other value type
                // would throw.
                val checked = to as Boolean
                state.onStepCountingToggled(checked)
            }
            51 -> {
                Log.d(
                    LOG_TAG,
                    "notification option changed, from:$from to: $to"
                )
                val checked = to as Boolean
                state.handleShowNotificationChange(checked)
            }
            52 -> {
                // An unchanged selection is ignored.
                if (from === to) return
                // 1 selects the Google Fit client
                val optionSelected = to as Int == 1
                Log.d(
                    LOG_TAG,
                    "option changed, from:$from to: $to"
                )
                state.handleStepCounterChange(optionSelected)

            }
        }
    }

    // enabled = true hides the overlay (GONE) so touches reach the option; false shows it, so taps
    // bring up the warning. Nothing happens if the pedometer option fragment is absent.
    fun toggleSelectClientOptionEnabled(enabled: Boolean) {
        val fragmentPedometerOption = getFragmentById(R.id.fragment_settings_pedometer_option)
        if (fragmentPedometerOption != null) {
            val settingsPedometerOptionContainer: FrameLayout =
                findViewById(R.id.settings_pedometer_option_container)
            settingsPedometerOptionContainer.visibility = if (enabled) View.GONE else View.VISIBLE
        }
    }

    // Shown when the overlay set up in initSettingsPedometerOptionContainer is tapped; the early
    // return avoids a dialog on a finishing activity.
    private fun showWarningMessageStepCountingIsOff() {
        if (ContextUtils.isGoneOrFinishing(this)) {
            return
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.activity_settings_step_client_disabled_title)
            .setMessage(R.string.activity_settings_step_client_message)
            .setPositiveButton(R.string.action_ok) { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }

    // Starts the sequence again after an approved authorization result. An error in the event
    // stream itself is logged and then treated as an authorization failure.
    fun activateGoogleFit() {
        val disposable = googleFitService
            .enableIntegration(this)
            .subscribe(
                { event -> onGoogleFitConnectionEvent(event) },
                {
                    Log.e(LOG_TAG, it)
                    onGoogleFitAuthorizationFailed()
                })
        disposeOnDestroy(disposable)
    }

    // Stores the preference before notifying the state; nothing is called on googleFitService
    // here.
    fun deactivateGoogleFit() {
        SharedPreferencesHelper.setUseGoogleFit(false)
        state.onGoogleFitDeactivated()
    }

    override fun onOptionValueLaunchUri(
        fragment: OptionsFragment,
        optionId: Int,
        launchUri: Uri
    ): Boolean {
        // Whether the URI launch counts as handled is decided entirely by SettingsHelper.
        return settingsHelper!!.onOptionValueLaunchUri(
            fragment,
            optionId,
            launchUri
        )
    }

    private fun updateStrideLengths() {
        val fragmentById = getFragmentById(R.id.fragment_settings_stride_length)
        if (fragmentById != null) {
            settingsHelper!!.updateStridesLength(fragmentById)
        }
    }

    // Ignores a result that arrives after the activity is finishing. The helper is created before
    // the state binds and before any option is added, since all of them use settingsHelper.
    override fun onRetrieved(userProfile: UserProfile) {
        if (ContextUtils.isGoneOrFinishing(this)) {
            return
        }
        settingsHelper = SettingsHelper(userProfile, this)
        state.bindService()
        isBind = true
        updateStrideLengths()
        onUserLoadingFinished()
    }

    fun isGoogleFitClientOptionSelected(): Boolean {
        val fragmentById = getFragmentById(R.id.fragment_settings_pedometer_option)
        // Returns false until the profile has loaded and the helper exists.
        return settingsHelper?.isGoogleFitClientOptionSelected(fragmentById) ?: false
    }

    fun startStepCounterService() {
        StepCounterService.startStepCounter(this, false)
    }

    companion object {
        const val LOG_TAG = "StepCountingSettings"
        const val GOOGLE_FIT_ONLY_KEY = "GOOGLE_FIT_ONLY_KEY"

        /**
         * Launches without GOOGLE_FIT_ONLY_KEY, so the screen always opens in the default state.
         */
        fun start(context: Context) {
            val intent = Intent(context, StepCountingSettingsActivity::class.java)
            context.startActivity(intent)
        }
    }
}
