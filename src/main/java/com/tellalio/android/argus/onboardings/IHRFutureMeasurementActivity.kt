/*
 * Screen shown when the user puts off measuring. It colors the status bar and the next button, and
 * its button opens the questionnaire, logs the onboarding end event and closes itself.
 * onBoardingViews is read from the intent's extras and stays null when they lack the
 * ON_BOARDING_ACTIVITIES key.
 */
package com.tellalio.android.argus.onboardings

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.RelativeLayout

import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.heartrate_setup.OnBoardingBaseActivity
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.UiUtils

import kotlin.jvm.JvmStatic

class IHRFutureMeasurementActivity : OnBoardingBaseActivity() {

    private var onBoardingViews: ArrayList<String?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hr_setup_future_measurement)
        val bundle = intent.extras
        // The cast gives null when the key is missing from the bundle.
        if (bundle != null) onBoardingViews =
            bundle[OnBoardingBaseActivity.ON_BOARDING_ACTIVITIES] as ArrayList<String?>?

        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE)
        val drawableBackground = findViewById<RelativeLayout>(R.id.nextBtnView)
        UiUtils.changeDrawableBackground(drawableBackground, this, R.color.buttonColor)
        findViewById<RelativeLayout>(R.id.nextBtnView).setOnClickListener {
            IHROnboardingsQuestionnaireActivity.start(this)
            CleverTapEventsLogger().logOnBoardingEvents("Onboarding - End")
            finish()
        }
    }

    companion object {
        val TAG: String = "IHRFutureMeasurementActivity"

        @JvmStatic
        fun start(context: Context, vararg intentFlags: Int?) {
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, IHRFutureMeasurementActivity::class.java)
            for (currentFlag in intentFlags) {
                intent.addFlags(currentFlag!!)
            }
            context.startActivity(intent)
        }
    }
}
