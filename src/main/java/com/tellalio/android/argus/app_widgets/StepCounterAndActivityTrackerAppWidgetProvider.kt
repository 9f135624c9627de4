/*
 * Keeps the step counter widget's update service running while at least one widget of this
 * provider is on the home screen. Standard widget broadcasts reach the framework callbacks through
 * super.onReceive. Update, restore, the public force-refresh action and user-present broadcasts
 * all start the service. Removing the last widget stops it. Every start and stop uses the same
 * explicit intent for the service class.
 */
package com.tellalio.android.argus.app_widgets

import android.annotation.TargetApi
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import com.tellalio.android.argus.utils.Log

/**
 * AppWidgetProvider class for providing data during step counter widget
 * life-cycle
 */

class StepCounterAndActivityTrackerAppWidgetProvider : AppWidgetProvider() {
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        val action = intent.action
        // The extra actions start the service only if widgetsInstalled finds at least one placed
        // widget, so a refresh broadcast with no widgets starts nothing.
        if ((INTENT_ACTION_FORCE_REFRESH == action
                        || INTENT_ACTION_USER_PRESENT == action)
                && widgetsInstalled(context) > 0) {
            startService(context)
        }
    }

    override fun onEnabled(context: Context) {
        Log.i(LOG_TAG, "Step counter app widget enabled!")
        super.onEnabled(context)
    }

    override fun onDisabled(context: Context) {
        Log.i(LOG_TAG, "Step counter app widget disabled!")
        super.onDisabled(context)
        // onDisabled runs when the last widget of this provider is removed, so the service is
        // stopped only after nothing is left to draw.
        stopService(context)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Log.i(LOG_TAG, "Step counter app widget update!")
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // Starting an already-running service does not create a second one; it only delivers the
        // intent again, so repeated updates are harmless.
        startService(context)
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onRestored(context: Context, oldWidgetIds: IntArray, newWidgetIds: IntArray) {
        Log.i(LOG_TAG, "Step counter app widget restored!")
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        startService(context)
    }

    private fun startService(context: Context) {
        context.startService(getServiceIntent(context))
    }

    private fun stopService(context: Context) {
        context.stopService(getServiceIntent(context))
    }

    private fun getServiceIntent(context: Context): Intent {
        return Intent(context, StepCounterAndActivityTrackerAppWidgetUpdateService::class.java)
    }

    companion object {
        /**
         * Public so other code can broadcast it to force a widget refresh through onReceive.
         */
        const val INTENT_ACTION_FORCE_REFRESH = "com.tellalio.instantheartrate.full.StepCounterAndActivityTrackerAppWidgetProvider" +
                ".FORCE_REFRESH"
        /**
         * User present action intent name
         */
        private const val INTENT_ACTION_USER_PRESENT = Intent.ACTION_USER_PRESENT
        private val LOG_TAG = StepCounterAndActivityTrackerAppWidgetProvider::class.java.getSimpleName()

        /**
         * Counts the widget IDs the AppWidgetManager holds for this provider's component; 0 means
         * no widget is placed.
         */
        private fun widgetsInstalled(context: Context): Int {
            val name = ComponentName(context, StepCounterAndActivityTrackerAppWidgetProvider::class.java)
            val widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(name)
            return widgetIds.size
        }
    }
}
