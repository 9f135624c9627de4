/*
 * An always-enabled More-menu row with no deep link, so a tap runs executeOnClick, which starts
 * the Google Fit screen with the source "more".
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.tellalio.android.argus.R
import com.tellalio.android.argus.googlefit.GoogleFitIntegrationActivity

/** Opens the app's Google Fit screen, where the user connects or disconnects Google Fit. */
class GoogleFitMenuElement : MenuElement() {
    override fun deepLinkUri(): Uri? = null

    override val drawableName: String
        get() = "google_fit"

    override val isEnabled: Boolean
        get() = true

    /**
     * The caption is read from resources on each call, using the context passed in.
     */
    override fun getCaption(context: Context): CharSequence = context.getString(R.string.google_fit)

    override fun executeOnClick(activity: Activity) {
        GoogleFitIntegrationActivity.start(activity, "more")
    }
}
