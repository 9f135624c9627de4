/*
 * Shows a check-in received as a parcelable extra. Heart-rate values go through HeartRateFormatter
 * and all others show as plain numbers; the time uses a long date with a short time, and the note
 * is shown as given. Without the extra the activity finishes at once. The location section is a
 * LocationFragment whose arguments are filled from a descriptor holding only this check-in.
 */
package com.tellalio.android.argus.check_ins

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor
import com.tellalio.android.argus.check_ins.details.sections.fragments.LocationFragment
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter
import com.tellalio.android.argus.utils.ApplicationContextProvider
import java.text.DateFormat

/**
 * One check-in: its value, time, note and, when it has a named place, its location section.
 */
class CheckinDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkin_detail)
        // Sets the class loader so the extras can be unparcelled into CheckIn.
        intent.setExtrasClassLoader(CheckIn::class.java.classLoader)
        // finish() returns Unit, so this both closes the screen and leaves onCreate.
        val checkIn = intent.getParcelableExtra<CheckIn>(EXTRA_CHECK_IN) ?: return finish()
        findViewById<TextView>(R.id.checkin_detail_value).text =
                if (checkIn.type == "heartrate") HeartRateFormatter().format(checkIn.value, this) else checkIn.value.toString()
        findViewById<TextView>(R.id.checkin_detail_time).text =
                DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(checkIn.timeStamp)
        findViewById<TextView>(R.id.checkin_detail_note).text = checkIn.note
        // Only on first creation: after recreation the fragment manager restores the fragment, and
        // adding it again would show two.
        if (savedInstanceState == null) {
            val location = LocationFragment()
            location.arguments = Bundle().also {
                location.fillData(it, CheckInFragmentsDescriptor(listOf(checkIn), R.color.divider_dark, R.color.blue))
            }
            supportFragmentManager.beginTransaction()
                    .add(R.id.checkin_detail_sections, location, location.getDetailFragmentTag()).commit()
        }
    }

    companion object {
        private const val EXTRA_CHECK_IN = "checkIn"

        @JvmStatic
        fun start(checkIn: ICheckIn) {
            val context = ApplicationContextProvider.getApplicationContext()
            // An ICheckIn that is not a CheckIn is rebuilt from its primary and secondary values
            // so it can be put in the intent. NEW_TASK is needed because the start comes from the
            // application context, not an activity.
            context.startActivity(Intent(context, CheckinDetailActivity::class.java)
                    .putExtra(EXTRA_CHECK_IN, checkIn as? CheckIn ?: CheckIn(checkIn.primaryValues, checkIn.secondaryValues))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
