/*
 * Offers a full-screen reminder prompt with three choices, each scheduling a local notification
 * through NotificationScheduler with NotificationPublisher as target. The yes button schedules at
 * the current time of day. The time picker schedules at a chosen time, and both of these save the
 * time in ProjectPreferences. "Not now" schedules the second message 48 hours ahead without saving
 * anything. Every completed choice closes the activity.
 */
package com.tellalio.android.argus.main_menu

import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.tellalio.android.argus.R
import com.tellalio.android.argus.notification.NotificationPublisher
import com.tellalio.android.argus.notification.NotificationScheduler
import com.tellalio.android.argus.preferences.ProjectPreferences
import com.tellalio.android.argus.preferences.ProjectPreferencesImpl
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.XMLTypefaceTextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

open class NotificationPopUpActivity : DisposableActivity() {
    private lateinit var prefs: ProjectPreferences
    private var day1Message = ""
    private var day2Message = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_notification_popup)
        prefs = ProjectPreferencesImpl()
        day1Message = getString(R.string.day_1_notification_msg)
        day2Message = getString(R.string.day_7_notification_msg)

        // When the lesson-notification map has a "day-2-inactive-message" entry, it replaces the
        // string-resource default of day2Message.
        val dayMessageMap = AZB.getLessonNotifications()
        if (dayMessageMap.containsKey("day-2-inactive-message")) {
            day2Message = dayMessageMap["day-2-inactive-message"].toString()
        }

        findViewById<XMLTypefaceTextView>(R.id.yesPlease).setOnClickListener {
            // The current time is formatted as HH:mm and split back into a 24-hour hour and
            // minute, so 21:07 gives 21 and 7.
            val time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
            val splitTime = time.split(":")
            val hour = Integer.valueOf(splitTime[0])
            val min = Integer.valueOf(splitTime[1])
            setNotification(hour, min, getString(R.string.reminder_set_for))
            finish()
        }
        findViewById<XMLTypefaceTextView>(R.id.chooseDifferentTime).setOnClickListener {
            showTimePicker()
        }
        findViewById<XMLTypefaceTextView>(R.id.notNow).setOnClickListener {
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            // Only the hour and minute of the moment 48 hours ahead reach setReminder, along with
            // 2 and day2Message; no date is passed.
            calendar.add(Calendar.HOUR_OF_DAY, 48)
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val min = calendar.get(Calendar.MINUTE)
            NotificationScheduler.setReminder(
                this,
                NotificationPublisher::class.java,
                hour,
                min,
                2,
                day2Message
            )
            finish()

        }
    }

    /**
     * Shows a 12-hour toast, saves the time string and schedules a reminder with 1 and
     * day1Message, always passing the original 24-hour hour.
     */
    private fun setNotification(hour: Int, min: Int, toastMessage: String) {
        var amPm = "AM"
        var timeSet = ""
        var hourSelected = hour
        // 13 becomes 1 PM, 12 stays 12 PM, 0 becomes 12 AM, and 1 to 11 stay AM.
        if (hourSelected > 12) {
            hourSelected -= 12
            amPm = "PM"
        } else if (hourSelected == 12) {
            amPm = "PM"
        } else if (hourSelected == 0) {
            hourSelected = 12
        }
        // Minutes below 10 get a leading zero for the toast only, so 5 shows as 05.
        if (min > 9) timeSet = "" + min else timeSet = "0" + min

        Toast.makeText(
            this,
            "$toastMessage $hourSelected:$timeSet $amPm",
            Toast.LENGTH_LONG
        ).show()
        // The saved string keeps the 24-hour hour and the unpadded minute, so 13:05 is stored as
        // "13:5 PM", the form showTimePicker parses back.
        prefs.reminderTime = "$hour:$min $amPm"
        NotificationScheduler.setReminder(
            this,
            NotificationPublisher::class.java,
            hour,
            min,
            1,
            day1Message
        )
    }

    private fun showTimePicker() {
        val time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
        val splitTime = time.split(":")
        var mHour = Integer.valueOf(splitTime[0])
        var mMin = Integer.valueOf(splitTime[1])

        // A saved reminder replaces the current time as the picker's start value: "13:5 PM" splits
        // on ":" into "13" and "5 PM", and the minute is the part before the space.
        if (prefs.containsReminderTime()) {
            val reminderTime = prefs.reminderTime.split(":")
            mHour = reminderTime[0].toInt()
            mMin = reminderTime[1].split(" ")[0].toInt()
        }

        // false selects the 12-hour picker; choosing a time schedules it and closes the activity,
        // while cancelling the dialog leaves the activity open.
        val timePickerDialog =
            TimePickerDialog(
                this,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                { view, hourOfDay, minute ->
                    setNotification(
                        hourOfDay,
                        minute,
                        getString(R.string.reminder_set_for)
                    )
                    finish()
                }, mHour, mMin, false
            )
        timePickerDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        timePickerDialog.show()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, NotificationPopUpActivity::class.java))

        }

    }
}
