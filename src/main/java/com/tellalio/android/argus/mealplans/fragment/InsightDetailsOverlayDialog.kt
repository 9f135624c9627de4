package com.tellalio.android.argus.mealplans.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.tellalio.android.argus.R

/**
 * The second insights hint: how to open a measurement's details. A tap closes it.
 */
class InsightDetailsOverlayDialog(context: Context, theme: Int) : Dialog(context, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_insight_details_overlay)
        findViewById<View>(R.id.insightDetailsHint).setOnClickListener { dismiss() }
    }
}
