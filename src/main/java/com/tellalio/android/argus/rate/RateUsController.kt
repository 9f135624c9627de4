package com.tellalio.android.argus.rate

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.Log

/**
 * The two-step rate-us prompt. Step one asks whether the user enjoys the app: yes leads to the
 * store page, no to the technical-support report, later snoozes.
 *
 * Rules: never again once rated; not again in a version the user said no in (so it returns after
 * an update); after being shown or snoozed, not for `days` days; the first time only once the app
 * has been installed `days` days, or at once for users upgraded from the legacy app.
 * The remote "two-step-rater" map may set "days", "title" and "message".
 */
class RateUsController @JvmOverloads constructor(
    private val activity: Activity,
    rater: Map<String, Any>? = null
) {
    private val preferences = RateUsSharedPreferences(activity)
    private val days: Int = (rater?.get("days") as? Number)?.toInt() ?: DEFAULT_DAYS

    fun shouldShowRateUsDialog(): Boolean {
        if (preferences.isRated || preferences.declinedVersion == preferences.currentVersion) {
            return false
        }
        val now = System.currentTimeMillis()
        val promptAfter = preferences.promptAfter
        if (promptAfter > 0) {
            return now >= promptAfter
        }
        if (preferences.isUpgradedFromLegacy) {
            return true
        }
        val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).firstInstallTime
        return now - installed >= days * DAY_MILLIS
    }

    @JvmOverloads
    fun showRateUsDialog(activity: Activity, rater: Map<String, Any>? = null) {
        snooze()
        AlertDialog.Builder(activity)
            .setTitle(rater?.get("title") as? String ?: activity.getString(R.string.rate_us_enjoy_title))
            .setMessage(rater?.get("message") as? String ?: activity.getString(R.string.rate_us_enjoy_message))
            .setPositiveButton(R.string.rate_us_yes) { _, _ -> showStoreStep(activity) }
            .setNegativeButton(R.string.rate_us_no) { _, _ ->
                preferences.setDeclinedVersion(preferences.currentVersion)
                TechnicalSupportPresenter().open({ activity }, null)
            }
            .setNeutralButton(R.string.rate_us_later, null)
            .show()
    }

    private fun showStoreStep(activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.rate_us_store_message)
            .setPositiveButton(R.string.rate_us_rate_now) { _, _ ->
                preferences.setRated()
                openStore(activity)
            }
            .setNegativeButton(R.string.rate_us_later, null)
            .show()
    }

    private fun snooze() {
        preferences.setPromptAfter(System.currentTimeMillis() + days * DAY_MILLIS)
    }

    private fun openStore(activity: Activity) {
        val pkg = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")))
        } catch (e: ActivityNotFoundException) {
            Log.e(LOG_TAG, "no store app", e)
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkg"))
            )
        }
    }

    companion object {
        private const val LOG_TAG = "RateUsController"
        private const val DEFAULT_DAYS = 3
        private const val DAY_MILLIS = 24L * 60 * 60 * 1000
    }
}
