/*
 * Application entry point that runs the install checks, moves the database and settings over from
 * the legacy app, and starts main-process services, then logs how long startup took. The legacy
 * settings transfer runs only when upgradedFromLegacyApp is set. It and the service and
 * FlowManager setup are limited to the main process.
 */
package com.tellalio.android.argus

import android.app.Application
import android.content.Context

import com.tellalio.android.BaseApplication
import com.tellalio.android.argus.db.LegacyDatabaseHelper
import com.tellalio.android.argus.legacy.LegacyInstantHeartRateDatabaseHelper
import com.tellalio.android.argus.rate.RateUsSharedPreferences
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ProcessUtils
import com.gu.toolargetool.TooLargeTool
import com.raizlabs.android.dbflow.config.FlowManager

/**
 * Application class for InstantHeartRate.
 */
class HeartRateApplication : BaseApplication() {

    private val LOG_TAG = "HeartRateApplication"

    /**
     * A new helper is created on each call.
     */
    override fun getLegacyDatabaseHelper(): LegacyDatabaseHelper {
        return LegacyInstantHeartRateDatabaseHelper(this)
    }

    override fun getDefaultLoggerTag(): String {
        return "HeartRate"
    }

    override fun onCreate() {
        // Elapsed nanoseconds divided by 1000000.0 gives milliseconds, so 250000000 ns logs 250.0
        // [ms].
        val startTime = System.nanoTime()
        super.onCreate()
        isFirstInstall(this)
        isInstallFromUpdate(this)

        TooLargeTool.startLogging(this)
        transferDatabaseFromLegacyApp()
        // Read only after transferDatabaseFromLegacyApp has run.
        if (upgradedFromLegacyApp) {
            transferSettingsFromLegacyApp()
        }
        // Other processes of the app skip the step counter service and the FlowManager init.
        if (ProcessUtils.isMainProcess(this)) {
            startStepCounterService()
            FlowManager.init(this)
        }
        val finishTime = System.nanoTime()
        Log.i(LOG_TAG, "startup time total = " + (finishTime - startTime) / 1000000.0 + " [ms]")
    }

    private fun transferSettingsFromLegacyApp() {
        // Repeats the main-process check, so settings are written only from the main process.
        if (!ProcessUtils.isMainProcess(this)) {
            return
        }

        val rateUsSharedPreferences = RateUsSharedPreferences(this)
        rateUsSharedPreferences.setUpgradedFromLegacy(true)
        rateUsSharedPreferences.resetVersionData()
    }
}
