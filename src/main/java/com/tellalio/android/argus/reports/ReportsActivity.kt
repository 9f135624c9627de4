/*
 * Reads a check-in type and a timestamp from its intent and shows, in the title, the month span
 * that MonthSpanRangeController derives from that time. It then binds to the check-in sync
 * service. Once the service is ready, it queries that type's check-ins within the span, reads
 * their values and fills the body with a count plus low, average and high values formatted as
 * heart rates. The binding is released in onDestroy.
 */
package com.tellalio.android.argus.reports

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.check_ins.readCheckIns
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter
import com.tellalio.android.argus.utils.span_range.MonthSpanRangeController
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The monthly report of one check-in type: for the month of the given time, the number of
 * check-ins and their lowest, average and highest value.
 */
class ReportsActivity : AppCompatActivity() {

    private lateinit var connection: CheckinsSyncServiceConnectionHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reports)
        // start always puts this extra; an intent without it throws here.
        val type = intent.getStringExtra(EXTRA_TYPE)!!
        val month = MonthSpanRangeController()
        // Without a timestamp extra, the span is built around the current time.
        month.customTimestamp = intent.getLongExtra(EXTRA_TIMESTAMP, System.currentTimeMillis())
        findViewById<TextView>(R.id.reports_title).text =
                getString(R.string.insights_report_title) + " – " + month.formatSpanRange()
        val body = findViewById<TextView>(R.id.reports_body)
        connection = CheckinsSyncServiceConnectionHelper(this)
        // The query waits for the service connection; it passes the span's end timestamp before
        // its start timestamp.
        connection.setOnServiceReadyListener(CheckinsSyncServiceConnectionHelper.OnServiceReadySingleListener { service ->
            service.queryCheckInsByTypeAsynchronously(type, null, month.spanRange.toTimestamp, month.spanRange.fromTimestamp) { cursor ->
                val values = cursor.readCheckIns().map { it.value }
                // The cursor is closed once its values are copied into a list, before the text is
                // set.
                cursor.close()
                body.text = report(values)
            }
        })
        connection.bindService()
    }

    /**
     * Empty input returns the common empty text, so minOrNull and maxOrNull never see an empty
     * list here. E.g. values 60, 70 and 80 give "3", then low 60, average 70 and high 80 as
     * HeartRateFormatter renders them.
     */
    private fun report(values: List<Double>): String {
        if (values.isEmpty()) return getString(R.string.common_empty_text)
        val formatter = HeartRateFormatter()
        return String.format(Locale.getDefault(), "%d\n%s: %s\n%s: %s\n%s: %s", values.size,
                getString(R.string.insights_title_low_heartrate), formatter.format(values.minOrNull(), this),
                getString(R.string.insights_title_average_heartrate), formatter.format(values.average(), this),
                getString(R.string.insights_title_high_heartrate), formatter.format(values.maxOrNull(), this))
    }

    override fun onDestroy() {
        // Unbinding here keeps the service connection from outliving the activity.
        connection.unbindService()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_TIMESTAMP = "timestamp"

        /**
         * JvmStatic lets Java callers use ReportsActivity.start directly.
         */
        @JvmStatic
        fun start(context: Context, type: String, timestamp: Long) {
            context.startActivity(Intent(context, ReportsActivity::class.java)
                    .putExtra(EXTRA_TYPE, type).putExtra(EXTRA_TIMESTAMP, timestamp))
        }
    }
}
