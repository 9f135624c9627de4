/*
 * Runs the first heart-rate scan of onboarding. It hosts the scanning fragment and, as that
 * fragment's completion listener, passes the result to the measurement controller and opens the
 * result screen. A "later" link instead opens the deferred-measurement screen. Each exit logs
 * events to CleverTap and Facebook.
 */
package com.tellalio.android.argus.onboardings

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView

import androidx.core.content.ContextCompat

import butterknife.ButterKnife

import com.tellalio.android.argus.R
import com.tellalio.android.argus.check_ins.details.HeartRate2020MeasurementController
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.heartrate_setup.OnBoardingBaseActivity
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.instantheartrate.HeartRateScanningMetadata
import com.tellalio.android.instantheartrate.InstantHeartRateFragment
import com.tellalio.android.instantheartrate.OnHeartMeasurementCompleteListener
import com.facebook.appevents.AppEventsLogger

class IHRMeasurementActivity : OnBoardingBaseActivity(), OnHeartMeasurementCompleteListener {
    /**
     * Found again after recreation through the container id; otherwise it is created once in
     * onCreate.
     */
    private var heartRateFragment: InstantHeartRateFragment? = null
    private var isCompletionCalled = false
    private var onBoardingViews: ArrayList<String?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_measurement)
        ButterKnife.bind(this)

        val bundle = intent.extras
        if (bundle != null) onBoardingViews =
            bundle[OnBoardingBaseActivity.ON_BOARDING_ACTIVITIES] as ArrayList<String?>?

        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE)
        val fm = supportFragmentManager
        heartRateFragment =
            fm.findFragmentById(R.id.activity_with_fragment_container) as InstantHeartRateFragment?
        if (heartRateFragment == null) {
            fm.beginTransaction().also {
                heartRateFragment = InstantHeartRateFragment.newInstance(true)
                it.replace(R.id.activity_with_fragment_container, heartRateFragment!!)
                // commitAllowingStateLoss lets the commit go ahead even after state was saved; the
                // change is lost if the activity is then restored from that state.
                it.commitAllowingStateLoss()
            }
        }

        findViewById<TextView>(R.id.later).text = getString(R.string.measure_later)
        findViewById<TextView>(R.id.later).setTextColor(ContextCompat.getColor(this, R.color.blue))
        // Leaving through "later" opens the deferred screen, logs both events and finishes, so
        // Back does not return to the scan.
        findViewById<TextView>(R.id.later).setOnClickListener {
            IHRFutureMeasurementActivity.start(this)
            CleverTapEventsLogger().logOnBoardingEvents("Onboarding - Measure Later Screen")
            logFBEvents("AA_MeasureLater")
            finish()
        }
    }

    /**
     * Creates a new logger on each call, and each call logs one named event.
     */
    private fun logFBEvents(eventName: String ) {
        val logger = AppEventsLogger.newLogger(this)
        logger.logEvent(eventName)
    }

    override fun onMeasurementComplete(
        fragment: InstantHeartRateFragment,
        scanningData: HeartRateScanningMetadata
    ) {
        // Runs synchronously on the calling thread
        Runnable {
            // The controller runs only when ContextUtils.isNotFinishing passes for this activity;
            // the result screen below opens either way.
            if (ContextUtils.isNotFinishing(this)) {
                // A new controller with an empty list is built for each result.
                HeartRate2020MeasurementController(this, ArrayList()).handleHeartRateMeasurement(scanningData)
            }
        }.run()
        isCompletionCalled = true
        // This activity is not finished here, so it stays on the back stack under the result
        // screen.
        CompleteIHRMeasurementActivity.start(this, scanningData)
        CleverTapEventsLogger().logOnBoardingEvents("Onboarding - First Measurement Complete")
        logFBEvents("AA_OnboardingMeasurementDetails")

    }

    companion object {
        private const val LOG_TAG = "IHRMeasurementActivity"

        /**
         * Flags are handled as in IHRFutureMeasurementActivity.start, so a null flag throws.
         */
        fun start(context: Context, vararg intentFlags: Int?) {
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, IHRMeasurementActivity::class.java)
            for (currentFlag in intentFlags) {
                intent.addFlags(currentFlag!!)
            }
            context.startActivity(intent)
        }
    }
}
