/*
 * Full-screen, non-cancelable tutorial overlay for meal-plan insights. onCreate inflates the
 * overlay layout and recolors the backgrounds of five hint and button views. It then wires the
 * Next button to open InsightDetailsOverlayDialog on top, and this overlay dismisses itself half a
 * second later, so the two overlays hand over without a visible gap.
 */
package com.tellalio.android.argus.mealplans.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.UiUtils

/**
 * A null context throws at construction because of the non-null assertion.
 */
class InsightOverlayDialog(context: Context?, theme: Int) : Dialog(context!!, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps do not cancel the overlay, so leaving it goes through the
        // Next button.
        setCancelable(false)
        setContentView(com.tellalio.android.argus.R.layout.fragment_insight_overlay)
        // Each view is looked up by id and cast, so a missing id or a different view type throws
        // here. changeDrawableBackground receives the color resource meant for that view.
        val layout = findViewById<View>(com.tellalio.android.argus.R.id.measurementView) as LinearLayout
        UiUtils.changeDrawableBackground(layout, context, com.tellalio.android.argus.R.color.food_details_tag_text_color)
        val nextBtnViewlayout = findViewById<View>(com.tellalio.android.argus.R.id.nextBtnView) as RelativeLayout
        UiUtils.changeDrawableBackground(nextBtnViewlayout, context, com.tellalio.android.argus.R.color.blue)
        val measurementTooltipViewlayout = findViewById<View>(com.tellalio.android.argus.R.id.measurementTooltipView) as RelativeLayout
        UiUtils.changeDrawableBackground(measurementTooltipViewlayout, context, com.tellalio.android.argus.R.color.white)
        val mealplantexthintlayout = findViewById<View>(com.tellalio.android.argus.R.id.mealplanTestHint) as RelativeLayout
        UiUtils.changeDrawableBackground(mealplantexthintlayout, context, com.tellalio.android.argus.R.color.white)
        val learnMorehintlayout = findViewById<View>(com.tellalio.android.argus.R.id.learnMorehint) as RelativeLayout
        UiUtils.changeDrawableBackground(learnMorehintlayout, context, com.tellalio.android.argus.R.color.white)

        findViewById<View>(com.tellalio.android.argus.R.id.nextBtnView).setOnClickListener {
            val detailsOverlayDialog = InsightDetailsOverlayDialog(context,
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
            detailsOverlayDialog.show()
            // Close this overlay shortly after the details overlay is shown
            Handler().postDelayed({ this.dismiss() }, 500)
        }
    }

}
