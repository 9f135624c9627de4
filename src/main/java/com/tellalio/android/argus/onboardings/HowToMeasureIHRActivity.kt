/*
 * Instruction screen whose only action starts the heart-rate measurement screen and then finishes
 * itself, so Back from the measurement skips this screen.
 */
package com.tellalio.android.argus.onboardings

import android.os.Bundle

import androidx.constraintlayout.widget.ConstraintLayout

import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.BaseCommonActivity

class HowToMeasureIHRActivity : BaseCommonActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how_to_measure_ihr)
        findViewById<ConstraintLayout>(R.id.startMeasurementView).setOnClickListener {
            IHRMeasurementActivity.start(this)
            finish()
        }
    }
}
