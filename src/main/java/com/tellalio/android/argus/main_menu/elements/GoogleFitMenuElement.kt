package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.tellalio.android.argus.R

/** Opens the Google Fit app, or its store page when it is not installed. */
class GoogleFitMenuElement : MenuElement() {
    override fun deepLinkUri(): Uri? = null

    override val drawableName: String
        get() = "google_fit"

    override val isEnabled: Boolean
        get() = true

    override fun getCaption(context: Context): CharSequence = context.getString(R.string.google_fit)

    override fun executeOnClick(activity: Activity) {
        val intent = activity.packageManager.getLaunchIntentForPackage(FIT_PACKAGE)
            ?: Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$FIT_PACKAGE"))
        activity.startActivity(intent)
    }

    companion object {
        private const val FIT_PACKAGE = "com.google.android.apps.fitness"
    }
}
