/*
 * Shows the settings screen: sign-in or sign-out, toolbar styling, the version text, and a logo
 * that opens secret settings after repeated taps. onCreate reads the launch extras, wires up the
 * views and subscribes to the view model. build() fills the personal, advanced and heart-rate-zone
 * fragments through the inherited settingsHelper and attaches listeners that send edits to the
 * view model. The view model's LiveData sends computed maximum and resting heart rates back into
 * the heart-rate-zone fragment.
 */
package com.tellalio.android.argus.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle

import butterknife.BindView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.lifecycle.isAtLeastCreated
import com.tellalio.android.argus.preferences.secret_settings.SecretSettingsActivity
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.view.XMLTypefaceTextView

import java.util.Date

class SettingsActivity() : GeneralSettingsActivity() {
    /**
     * Bound to the main looper, so the tap-counter reset runs on the UI thread, the same thread
     * that increments the counter.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Counts logo taps in a row and goes back to 0 when more than
     * HIDDEN_SETTINGS_MILLISECONDS_TIMEOUT passes between taps.
     */
    private var hiddenSettingsClickCounter = 0
    private val viewModel by viewModels<SettingsActivityViewModel>()

    @JvmField
    @BindView(R.id.action_technical_support)
    var technicalSupport: View? = null
    private lateinit var progressSettingsSwitcher: ViewSwitcher

    /**
     * Starts false and is set from the launch extras by initParams; build() reads it to decide
     * whether to scroll.
     */
    private var scrollToHeartRateZoneCalculation: Boolean = SCROLL_TO_HEART_RATE_ZONE_CALCULATION_DEFAULT_VALUE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs right after super.onCreate, before any of this class's own view setup.
        initParams()
        val context: Context = this
        val tintDrawableHelper = TintDrawableHelper(context)
        val toolbar: Toolbar = findViewById(com.tellalio.instantheartrate.full.R.id.toolbar)

        val titleTextView = findViewById<TextView>(com.tellalio.instantheartrate.full.R.id.toolbar_text_view_title)
        titleTextView.setTextColor(ContextCompat.getColor(context, R.color.text_color));
        val color = ContextCompat.getColor(context, R.color.text_color)
        toolbar.navigationIcon = tintDrawableHelper.getControlDrawable(
            color,
            color,
            null,
            R.drawable.abc_ic_ab_back_material
        )
        findViewById<LinearLayout>(R.id.action_terms_of_service).setOnClickListener {
            TermsAndConditionsActivity.start(
                this
            )
        }
        tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbar)
        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(context, R.color.white))

        // The session is read once here, so the sign-in and sign-out rows are shown or hidden from
        // the same snapshot; exactly one of them is visible when both rows exist.
        val session: Session? = SessionController.getDefaultSession()
        val actionSignIn = findViewById<View>(R.id.action_sign_in)
        // Both lookups are null-checked, so a layout without these rows skips them.
        if (actionSignIn != null) {
            if (session == null) {
                actionSignIn.visibility = View.VISIBLE
                actionSignIn.setOnClickListener {
                    AuthenticationActivity.start(this)
                }
            } else {
                actionSignIn.visibility = View.GONE
            }
        }

        val actionSignOut = findViewById<View>(R.id.action_sign_out)
        if (actionSignOut != null) {
            if (session != null) {
                actionSignOut.visibility = View.VISIBLE
                // The sign-out URI carries the session's user id as the "userid" query parameter
                // and is built when the row is tapped.
                actionSignOut.setOnClickListener { v ->
                    val signOutUri = DeepLinkUtils.URI_SIGN_OUT.buildUpon()
                        .appendQueryParameter("userid", session.userId)
                        .build()
                    AlertDialog.Builder(v.context).apply {
                        setTitle(R.string.dialog_sign_out_title)
                        setMessage(R.string.dialog_sign_out_message)
                        // shouldUpdateUser is cleared before the sign-out deep link is launched.
                        setPositiveButton(R.string.action_sign_out) { _, _ ->
                            shouldUpdateUser = false
                            ParseDeepLinkActivity.launchDeepLinkActivity(this@SettingsActivity, signOutUri)
                        }
                        // Cancel has an empty handler, so the dialog only closes.
                        setNegativeButton(R.string.action_cancel) { _, _ ->
                        }
                    }.create().show()
                }
            } else {
                actionSignOut.visibility = View.GONE
            }
        }

        progressSettingsSwitcher = findViewById(com.tellalio.instantheartrate.full.R.id.view_switcher_progress_settings)
        VersionPresenter.setVersion(findViewById<View>(R.id.text_view_version) as TextView)
        val imageViewTellalio = findViewById<View>(R.id.image_view_tellalio_logo) as ImageView?
        imageViewTellalio!!.setColorFilter(
            ContextCompat.getColor(
                AppContextProvider.getContext(),
                R.color.grey_ihr_color
            )
        )
        // The logo must be enabled and clickable for hiddenSettingsClickListener to get taps.
        imageViewTellalio.setOnClickListener(hiddenSettingsClickListener)
        imageViewTellalio.isEnabled = true
        imageViewTellalio.isClickable = true
        // Child 0 is shown first; later switches fade in and out over 300 ms each.
        progressSettingsSwitcher.displayedChild = 0
        val inAnimation = AlphaAnimation(0.0f, 1.0f)
        val outAnimation = AlphaAnimation(1.0f, 0.0f)
        inAnimation.duration = 300L
        outAnimation.duration = 300L
        progressSettingsSwitcher.inAnimation = inAnimation
        progressSettingsSwitcher.outAnimation = outAnimation
        // Subscribes last, after the views are set up.
        initViewModel()
    }

    private fun initViewModel() {
        // Each LiveData value is pushed into the zone fragment only if it is at least CREATED;
        // values that arrive earlier are not applied by this observer.
        viewModel.maxHrLiveData.observe(this) { maxHr ->
            val fragment = heartRateZonesFragment
            if (fragment != null && fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                fragment.setOptionValue(OPTION_ID_IHR_MAXIMUMHR, maxHr)
            }
        }
        viewModel.restingHrLiveData.observe(this) { restingHr ->
            val fragment = heartRateZonesFragment
            if (fragment != null && fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                fragment.setOptionValue(OPTION_ID_IHR_RESTING, restingHr)
            }
        }
    }

    private fun initParams() {
        val extras = intent.extras
        // Without extras, or without the key, the default false is used.
        scrollToHeartRateZoneCalculation = if (extras != null) {
            extras.getBoolean(SCROLL_TO_HEART_RATE_ZONE_CALCULATION_PARAM, SCROLL_TO_HEART_RATE_ZONE_CALCULATION_DEFAULT_VALUE)
        } else {
            SCROLL_TO_HEART_RATE_ZONE_CALCULATION_DEFAULT_VALUE
        }
    }

    /**
     * The helper is always an InstantHeartRateSettingsHelper, which the cast in build() depends
     * on.
     */
    override fun createSettingsHelper(user: UserProfile): SettingsHelper {
        return InstantHeartRateSettingsHelper(user, this)
    }

    override fun build() {
        // Lets the superclass build first; each fragment below is filled only if it exists and is
        // at least CREATED.
        super.build()
        val personalSettingsFragment = supportFragmentManager
            .findFragmentById(R.id.fragment_settings_personal) as SettingsFragment?
        if (personalSettingsFragment?.isAtLeastCreated() == true) {
            settingsHelper.addEditableFullName(personalSettingsFragment)
            settingsHelper.addEmail(personalSettingsFragment)
            settingsHelper.addBirthDay(personalSettingsFragment)
            settingsHelper.addGender(personalSettingsFragment)
            personalSettingsFragment.setOnOptionValueChangeListener(object : OptionsFragment.OnOptionValueChangeListener {
                override fun onOptionValueChanged(fragment: OptionsFragment?, id: Int, oldValue: Any?, newValue: Any?) {
                    // The helper handles the change first, and the user profile is read
                    // afterwards.
                    settingsHelper.onOptionValueChanged(fragment, id, oldValue, newValue)
                    val userProfile = settingsHelper.userProfile
                    when (id) {
                        // Option id 4 is the only one forwarded here; its new value is cast to
                        // Date and passed to the view model with the profile.
                        4 -> viewModel.onBirthdayDateChanged(userProfile, newValue as Date?)
                    }
                }

                override fun onOptionValueLaunchUri(
                    fragment: OptionsFragment?,
                    id: Int,
                    UriSerializer: Uri?
                ): Boolean {
                    // Returning false means this listener does not handle URI launches for the
                    // personal fragment.
                    return false
                }
            })
        }

        val advancedSettingsFragment =
            supportFragmentManager.findFragmentById(R.id.fragment_settings_advanced) as SettingsFragment?
        if (advancedSettingsFragment?.isAtLeastCreated() == true) {
            settingsHelper.addSaveToPhotoGallery(advancedSettingsFragment)
        }

        val heartRateZonesCalculationFragment = heartRateZonesFragment
        if (heartRateZonesCalculationFragment?.isAtLeastCreated() == true) {
            val settingsHelper = settingsHelper as InstantHeartRateSettingsHelper
            // The listener is attached before the three options are added below.
            heartRateZonesCalculationFragment.setOnOptionValueChangeListener(object : OptionsFragment.OnOptionValueChangeListener {
                override fun onOptionValueChanged(fragment: OptionsFragment?, id: Int, oldValue: Any?, newValue: Any?) {
                    val userProfile = settingsHelper.userProfile
                    when(id)  {
                        OPTION_ID_IHR_RESTING -> viewModel.onRestingHRChanged(userProfile, newValue as Double)
                        OPTION_ID_IHR_MAXIMUMHR -> viewModel.onMaxHRChanged(userProfile, newValue as Double)
                        OPTION_ID_HEARTRATE_AGE -> {
                            // When zones are age-based, resting and maximum are disabled, and they
                            // are enabled again otherwise.
                            val shouldBeBasedOnAge: Boolean = newValue as Boolean
                            fragment?.setOptionEnabled(OPTION_ID_IHR_RESTING, !shouldBeBasedOnAge)
                            fragment?.setOptionEnabled(OPTION_ID_IHR_MAXIMUMHR, !shouldBeBasedOnAge)
                            viewModel.onBasedOnAgeChanged(userProfile, shouldBeBasedOnAge)
                        }
                    }
                }

                override fun onOptionValueLaunchUri(
                    fragment: OptionsFragment?,
                    id: Int,
                    UriSerializer: Uri?
                ): Boolean {
                    return false
                }
            })

            // Both heart-rate options start at 0.0; the view model observers later overwrite them
            // with computed values.
            settingsHelper.addRestingHeartRate(OPTION_ID_IHR_RESTING, 0.0, heartRateZonesCalculationFragment)
            settingsHelper.addMaximumHeartRate(OPTION_ID_IHR_MAXIMUMHR, 0.0, heartRateZonesCalculationFragment)
            settingsHelper.addAgeValue(OPTION_ID_HEARTRATE_AGE, heartRateZonesCalculationFragment)

            // A missing age option, or any value other than true, counts as not age-based. For
            // example, null gives isEnabled false, so resting and maximum stay editable.
            val isEnabled = heartRateZonesCalculationFragment.mOptionsValues[OPTION_ID_HEARTRATE_AGE]?.value == true
            val shouldBeEnabled = !isEnabled
            // Tells the view model the initial age-based state, the same call a user toggle makes.
            viewModel.onBasedOnAgeChanged(settingsHelper.userProfile, isEnabled)
            heartRateZonesCalculationFragment.setOptionEnabled(OPTION_ID_IHR_RESTING, shouldBeEnabled)
            heartRateZonesCalculationFragment.setOptionEnabled(OPTION_ID_IHR_MAXIMUMHR, shouldBeEnabled)
        }

        // Scrolls the settings ScrollView to the top offset of the zone-calculation title within
        // its parent.
        if (scrollToHeartRateZoneCalculation)  {
            findViewById<ScrollView>(R.id.container_settings_options)
                .smoothScrollTo(0, findViewById<XMLTypefaceTextView>(R.id.heartRateZonesCalculationTextView).top)
        }
    }

    /**
     * Resets the counter; it is posted with a delay, or at once after a successful unlock.
     */
    private val hiddenSettingsResetClickCounterRunnable = Runnable { hiddenSettingsClickCounter = 0 }

    // Repeated taps on the logo open the secret settings
    private val hiddenSettingsClickListener = View.OnClickListener { _ ->
        hiddenSettingsClickCounter++
        handler.removeCallbacksAndMessages(null)

        // Each tap clears every pending handler message, so only the newest reset stays scheduled.
        // For example, six taps 400 ms apart leave the counter at 6, and a seventh within 500 ms
        // opens secret settings. A 600 ms pause first lets the reset run, and counting starts
        // again from 1.
        if (hiddenSettingsClickCounter < MAX_HIDDEN_SETTINGS_CLICK_COUNTER) {
            handler.postDelayed(hiddenSettingsResetClickCounterRunnable, HIDDEN_SETTINGS_MILLISECONDS_TIMEOUT)
        } else {
            handler.post(hiddenSettingsResetClickCounterRunnable)
            SecretSettingsActivity.start()
        }
    }

    /**
     * Looked up on every access, so the observers and build() use whatever fragment is currently
     * attached to that id.
     */
    private val heartRateZonesFragment: SettingsFragment?
    get() {
        return supportFragmentManager
            .findFragmentById(R.id.fragment_heart_rate_zones_calculation) as SettingsFragment?
    }

    /**
     * A null value or any number other than 0 gives METRIC; 0 or 0.0 (toInt gives 0) gives
     * IMPERIAL.
     */
    fun getUnitsType(newValue: Any?): UnitsType {
        return if (newValue != null && (newValue as Number).toInt() == 0) UnitsType.IMPERIAL else UnitsType.METRIC
    }

    /**
     * The activity-level URI callback is passed straight to the settings helper, unlike the
     * fragment listeners in build(), which return false.
     */
    override fun onOptionValueLaunchUri(fragment: OptionsFragment, optionId: Int, launchUri: Uri): Boolean {
        return settingsHelper.onOptionValueLaunchUri(fragment, optionId, launchUri)
    }

    companion object {
        const val EXTRA_USER_PROFILE_TO_EDIT = "SettingsActivity:UserProfile"

        const val SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT = "SubSettingsActivity:UserProfile"

        /**
         * These ids key the zone fragment's options and select the branches in its change
         * listener.
         */
        const val OPTION_ID_IHR_RESTING = 22
        const val OPTION_ID_IHR_MAXIMUMHR = 23
        const val OPTION_ID_HEARTRATE_AGE = 67


        /**
         * Seven taps, each within 500 ms of the one before, open secret settings.
         */
        private const val MAX_HIDDEN_SETTINGS_CLICK_COUNTER = 7
        private const val HIDDEN_SETTINGS_MILLISECONDS_TIMEOUT = 500L
        private const val SCROLL_TO_HEART_RATE_ZONE_CALCULATION_DEFAULT_VALUE = false

        private const val SCROLL_TO_HEART_RATE_ZONE_CALCULATION_PARAM =  "SCROLL_TO_HEART_RATE_ZONE_CALCULATION_PARAM"

        /**
         * Starts this activity with the scroll flag set to true, so build() scrolls to the
         * heart-rate-zone section.
         */
        fun startAndScrollToHeartRateZonesCalculation(activity: Activity) {
            val startIntent = Intent(activity, SettingsActivity::class.java)
            startIntent.putExtras(bundleOf(SCROLL_TO_HEART_RATE_ZONE_CALCULATION_PARAM to true))
            activity.startActivity(startIntent)
        }
    }
}
