/*
 * A started service that reads today's step count from the step counter's private preferences and
 * renders it into one RemoteViews. It pushes that same view to every widget instance of the step
 * counter provider, then stops itself.
 */
package com.tellalio.android.argus.app_widgets

import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.widget.RemoteViews
import com.tellalio.android.argus.R
import com.tellalio.android.argus.tracking.steps.StepCounterService

/**
 * Draws today's steps, as the step counter service stores them, on every placed step counter
 * widget, then stops.
 */
class StepCounterAndActivityTrackerAppWidgetUpdateService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The count defaults to 0 when the step counter has not stored one yet.
        val steps = getSharedPreferences(StepCounterService.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getInt(StepCounterService.STEPS_TODAY_COUNT_KEY, 0)
        val views = RemoteViews(packageName, R.layout.app_widget_step_counter)
        views.setTextViewText(R.id.app_widget_steps_count, getString(R.string.notification_step_counter_steps_format, steps))
        val manager = AppWidgetManager.getInstance(this)
        val ids = manager.getAppWidgetIds(ComponentName(this, StepCounterAndActivityTrackerAppWidgetProvider::class.java))
        manager.updateAppWidget(ids, views)
        // stopSelf with startId stops the service only if no newer start has arrived.
        // START_NOT_STICKY keeps Android from restarting it after a kill.
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
