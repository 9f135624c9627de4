/*
 * Main-menu entry built around a ProviderCodeData. The data's cell title, when present, becomes
 * the caption. A tap opens the provider-code setup screen and then logs the opening to CleverTap.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri

import com.tellalio.android.ProviderCodeSetUpActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.provider_code.ProviderCodeData

class ReferralMenuElement(internal var providerCodeData: ProviderCodeData) : MenuElement() {
    override fun getCaption(context: Context): CharSequence {
        // A null cellTitle falls back to the referral_text string resource.
        return providerCodeData.cellTitle ?: getString(R.string.referral_text)
    }
    override fun deepLinkUri(): Uri? {
        return null
    }

    override val drawableName: String
        get() = "FB-favOFF"

    override val isEnabled: Boolean
        get() = true

    override fun executeOnClick(activity: Activity) {
        // The setup screen is requested first, and the CleverTap event is logged only after
        // startActivity has been called.
        ProviderCodeSetUpActivity.start(activity, true)
        val tracker = CleverTapEventsLogger()
        tracker.logProviderCodeEvent("Provider Code - Open", "Settings")
    }

    override fun textColor(): Int {
        return Color.WHITE
    }
}
