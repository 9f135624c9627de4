/*
 * Non-cancelable two-step tutorial overlay for meal plans. onCreate inflates a transparent layout
 * and recolors four hint and button backgrounds. The Next button uses its own label as the step
 * marker. On the first tap it swaps the take-meal-plan hints for the learn-more hints, and on the
 * second tap it dismisses the overlay.
 */
package com.tellalio.android.argus.mealplans.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * Constructing this dialog with a null context throws, because of the non-null assertion on the
 * superclass argument.
 */
class OverlayDialog(context: Context?, theme: Int) : Dialog(context!!, theme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setContentView(R.layout.fragment_tranparent)
        // Each lookup is cast to RelativeLayout, so an id bound to another view type throws
        // ClassCastException.
        val nextBtnViewlayout = findViewById<View>(R.id.nextBtnView) as RelativeLayout
        UiUtils.changeDrawableBackground(nextBtnViewlayout, context, R.color.blue)
        val takeMealPlanlayout = findViewById<View>(R.id.takeMealPlan) as RelativeLayout
        UiUtils.changeDrawableBackground(takeMealPlanlayout, context, R.color.green_color)
        val mealplantexthintlayout = findViewById<View>(R.id.mealplanTestHint) as RelativeLayout
        UiUtils.changeDrawableBackground(mealplantexthintlayout, context, R.color.white)
        val learnMorehintlayout = findViewById<View>(R.id.learnMorehint) as RelativeLayout
        UiUtils.changeDrawableBackground(learnMorehintlayout, context, R.color.white)
        // First tap shows the "learn more" hint, the second one closes the overlay
        findViewById<View>(R.id.nextBtnView).setOnClickListener {
            // The label itself is the step state. If it equals the gotit string, ignoring case,
            // the learn-more step is already showing, so this tap closes the overlay.
            if (findViewById<XMLTypefaceTextView>(R.id.nextbtn).text.toString().equals(context.getString(R.string.gotit), ignoreCase = true)) {
                dismiss()
            } else {
                // Setting the label to gotit advances the step. The learn-more views then appear,
                // and the meal-plan hint, the take-meal-plan box and the first arrow are hidden
                // with INVISIBLE, so they keep their space in the layout.
                findViewById<XMLTypefaceTextView>(R.id.nextbtn).setText(R.string.gotit)
                findViewById<LinearLayout>(R.id.learnMore).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.learnMorehint).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.arrow1).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.mealplanTestHint).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.takeMealPlan).visibility = View.INVISIBLE
                findViewById<AppCompatImageView>(R.id.arrow).visibility = View.INVISIBLE
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        System.gc()
        System.exit(0)
    }

}
