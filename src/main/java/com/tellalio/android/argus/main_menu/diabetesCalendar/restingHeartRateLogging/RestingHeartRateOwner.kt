package com.tellalio.android.argus.main_menu.diabetesCalendar.restingHeartRateLogging

/**
 * The host of the plan calendar: it starts a resting heart-rate measurement when the calendar's
 * heart-rate goal is tapped.
 */
interface RestingHeartRateOwner {
    fun startRestingHeartRateLoggingFromCalendar()
}
