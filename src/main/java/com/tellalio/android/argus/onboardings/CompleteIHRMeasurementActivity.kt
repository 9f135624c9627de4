/*
 * Shows the result of a finished heart-rate scan: it reads scan metadata passed in the intent,
 * shows the waveform in a graph fragment and the rate in BPM, shows the current time and date, and
 * sends the user on to the questionnaire. onCreate must call loadArguments first, since every
 * later init step reads scanningMetadata. If no metadata arrives, the rate falls back to
 * DEFAULT_HEART_RATE and the graph fragment is added without arguments.
 */
package com.tellalio.android.argus.onboardings

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.commit

import com.tellalio.android.argus.R
import com.tellalio.android.argus.check_ins.details.sections.fragments.PpgFragment
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.instantheartrate.HeartRateScanningMetadata

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CompleteIHRMeasurementActivity : BaseCommonActivity() {
    /**
     * Null until loadArguments runs, and it stays null if the intent had no extras or no
     * SCANNING_DATA entry.
     */
    private var scanningMetadata: HeartRateScanningMetadata? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_measure_ihr)
        loadArguments()
        initGraphFragment(savedInstanceState)
        initHeartRateValue()
        initHeartView()
        initTakenAtText()
        initStartMeasurementView()
    }

    private fun initGraphFragment(savedInstanceState: Bundle?) {
        // On recreation the fragment manager restores the existing graph fragment, so adding one
        // here again would stack a second copy.
        savedInstanceState?.let {
            return
        }
        supportFragmentManager.commit {
            setReorderingAllowed(true)
            val waveform = scanningMetadata?.waveform
            // args stays null when there is no waveform, and the fragment is then added with no
            // arguments.
            val args = waveform?.let { PpgFragment.createArgs(it, R.color.ihr_waveform_graph_background) }
            add(R.id.fragmentContainerView, PpgFragment::class.java, args)
        }
    }

    private fun initHeartRateValue() {
        // toInt truncates a fractional rate, so 72.9 is shown as 72; missing metadata shows 98.
        initHeartRateValue((scanningMetadata?.heartrate ?: DEFAULT_HEART_RATE).toInt())
    }

    private fun initStartMeasurementView() {
        findViewById<ConstraintLayout>(R.id.startMeasurementView).setOnClickListener {
            IHROnboardingsQuestionnaireActivity.start(this)
            // Finishing takes this screen off the back stack, so Back from the questionnaire does
            // not come back here.
            finish()
        }
    }

    private fun initHeartView() {
        findViewById<CenteredCustomFontView>(R.id.fragment_heart_rate_icon)
            .setText(ArgusIconMap.getInstance().get("HEART_FILLED"))
    }

    private fun initTakenAtText() {
        // Both texts use the time when the screen is created, not the scan time, and are formatted
        // in the device locale.
        val dateFormat = SimpleDateFormat(TIME_FORMAT, Locale.getDefault())
        findViewById<TextView>(R.id.timestampTextView).text = "Taken at ${dateFormat.format(Date())}"
        val simpleDateFormat = SimpleDateFormat(SIMPLE_DATE_FORMAT, Locale.getDefault())
        findViewById<TextView>(R.id.dateText).text = simpleDateFormat.format(Date())
    }

    /**
     * Get arguments from Intent
     */
    private fun loadArguments() {
        if (intent.extras != null) {
            // If the key is absent, scanningMetadata stays null.
            scanningMetadata = intent.extras!!.getParcelable(SCANNING_DATA)
        }
    }

    private fun initHeartRateValue(ihtValue: Int) {
        val spannable = TextUtils.createSpannable(
            ihtValue.toString(), Color.WHITE, "BPM", Color.WHITE, 0.5f, " ", null
        )
        val mTvFragmentHeartRátetext = findViewById<XMLTypefaceTextView>(
            R.id.heart_rate_fragment_textview
        )
        mTvFragmentHeartRátetext.text = spannable
    }

    companion object {
        const val DEFAULT_HEART_RATE = 98.0
        const val TIME_FORMAT = "hh:mm a"
        const val SIMPLE_DATE_FORMAT = "EEEE, MMM dd, yyyy"
        const val SCANNING_DATA = "SCANNING_DATA"

        /**
         * Callers pass the scan result; a null value is stored as a null extra, and loadArguments
         * reads it back as null.
         */
        fun start(context: Activity, ihrValue: HeartRateScanningMetadata?) {
            val intent = Intent(context, CompleteIHRMeasurementActivity::class.java)
            intent.putExtra(SCANNING_DATA, ihrValue)
            context.startActivity(intent)
        }
    }
}
