/*
 * Shows a SettingsFragment with three heart-rate rows: resting, maximum and an age-based switch.
 * Once the user profile loads, the helper adds the rows, and the two value rows are disabled while
 * age-based is on. The view model's live data then pushes current maximum and resting values into
 * the rows. Edits come back through onOptionValueChanged and go to the view model together with
 * the helper's profile.
 */
package com.tellalio.android.argus.settings

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.logOnError
import io.reactivex.android.schedulers.AndroidSchedulers

/** The heart-rate sub-settings: the heart-rate zone rows of the settings screen on their own. */
class InstantHeartRateSettingsActivity : DisposableActivity(), OptionsFragment.OnOptionValueChangeListener {
    private val viewModel by viewModels<SettingsActivityViewModel>()
    private lateinit var helper: InstantHeartRateSettingsHelper
    private val fragment = SettingsFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_fragment)
        findViewById<View>(R.id.activity_with_fragment_progressbar).visibility = View.GONE
        findViewById<TextView>(R.id.activity_with_fragment_toolbar_textview).setText(R.string.settings_section_heart_rate_zones)
        // commitNow attaches the fragment synchronously, so it is in place before the profile
        // arrives and rows are added to it.
        supportFragmentManager.beginTransaction().replace(R.id.activity_with_fragment_container, fragment).commitNow()
        // Delivery on the main thread lets build touch views. Errors are only logged, which leaves
        // the rows unbuilt, and the subscription is handed to disposeOnDestroy.
        TestProfileRepositoryImpl.getUser().observeOn(AndroidSchedulers.mainThread()).subscribe({ build(it) }, logOnError).disposeOnDestroy()
    }

    private fun build(user: UserProfile) {
        helper = InstantHeartRateSettingsHelper(user, this)
        // The rows start at 0.0; the live data observers added below replace these with current
        // values.
        helper.addRestingHeartRate(RESTING, 0.0, fragment)
        helper.addMaximumHeartRate(MAXIMUM, 0.0, fragment)
        helper.addAgeValue(BASED_ON_AGE, fragment)
        // The stored age-based flag sets the initial enabled state of the resting and maximum
        // rows.
        setBasedOnAge(InstantHeartRateSettingsHelper.isBasedOnAge(this))
        // The listener is attached only after helper is assigned, so onOptionValueChanged never
        // reads the lateinit helper before it is set.
        fragment.setOnOptionValueChangeListener(this)
        viewModel.maxHrLiveData.observe(this) { fragment.setOptionValue(MAXIMUM, it) }
        viewModel.restingHrLiveData.observe(this) { fragment.setOptionValue(RESTING, it) }
    }

    private fun setBasedOnAge(basedOnAge: Boolean) {
        fragment.setOptionEnabled(RESTING, !basedOnAge)
        fragment.setOptionEnabled(MAXIMUM, !basedOnAge)
    }

    /**
     * Values arrive untyped. The resting and maximum rows carry Double and the age row carries
     * Boolean, so the casts throw on any other type. Unknown ids are ignored.
     */
    override fun onOptionValueChanged(fragment: OptionsFragment?, optionId: Int, oldValue: Any?, newValue: Any?) {
        when (optionId) {
            RESTING -> viewModel.onRestingHRChanged(helper.userProfile, newValue as Double)
            MAXIMUM -> viewModel.onMaxHRChanged(helper.userProfile, newValue as Double)
            BASED_ON_AGE -> {
                // The rows are toggled before the view model is told, e.g. turning age-based on
                // disables resting and maximum at once.
                setBasedOnAge(newValue as Boolean)
                viewModel.onBasedOnAgeChanged(helper.userProfile, newValue)
            }
        }
    }

    override fun onOptionValueLaunchUri(fragment: OptionsFragment?, optionId: Int, launchUri: Uri?): Boolean = false

    private companion object {
        // The option ids of the zone rows on the settings screen.
        const val RESTING = 22
        const val MAXIMUM = 23
        const val BASED_ON_AGE = 67
    }
}
