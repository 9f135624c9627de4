package com.tellalio.android.argus.settings

import android.widget.TextView
import com.tellalio.android.argus.R

/** Writes the running app's version into a settings screen's version row. */
object VersionPresenter {
    @JvmStatic
    fun setVersion(textView: TextView) {
        val context = textView.context
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        textView.text = context.getString(R.string.settings_version_format, versionName)
    }
}
