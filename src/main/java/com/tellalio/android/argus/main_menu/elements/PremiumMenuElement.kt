/*
 * Main-menu entry for the premium offer. Its caption comes from a string resource and its text is
 * amber. A tap records the selection in both Facebook and CleverTap analytics and then opens the
 * premium purchase screen.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle

import com.tellalio.android.argus.R
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.facebook.appevents.AppEventsLogger

class PremiumMenuElement : MenuElement() {
    override fun deepLinkUri(): Uri? {
        return null
    }

    override val drawableName: String
        get() = "premium"

    override val isEnabled: Boolean
        get() = true

    override fun getCaption(context: Context): CharSequence {
        return context.getString(R.string.premium)
    }

    override fun executeOnClick(activity: Activity) {
        // Both loggers are built fresh on every click and are not kept on the element.
        val mAppEventsLogger = AppEventsLogger.newLogger(activity)
        val mTracker = CleverTapEventsLogger()
        val params = Bundle()
        params.putString("Selection Screen", "More Screen - Menu")
        mAppEventsLogger.logEvent("AA_Application Premium Select", params)
        mTracker.logPremiumPageEvents("Premium Page Viewed", "More Screen - Menu")
        // With SINGLE_TOP, an instance already at the top of the stack receives the intent instead
        // of a second copy being started.
        PremiumPurchaseActivity.start(activity, Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }

    override fun textColor(): Int {
        return Color.rgb(243, 174, 60)
    }
}
