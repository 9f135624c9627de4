package com.tellalio.android.argus.v3logger

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.utils.ToastUtils

/**
 * Logs one blood glucose value, or with startForCarbs the grams of carbs eaten, as a check-in at
 * the given time, and tells the plan that a check-in was added.
 */
class LoggingActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_TIMESTAMP = "timestamp"
        private const val EXTRA_CARBS = "carbs"

        fun start(activity: Activity, timestamp: Long) {
            activity.startActivity(Intent(activity, LoggingActivity::class.java).putExtra(EXTRA_TIMESTAMP, timestamp))
        }

        fun startForCarbs(activity: Activity, timestamp: Long) {
            activity.startActivity(Intent(activity, LoggingActivity::class.java)
                    .putExtra(EXTRA_TIMESTAMP, timestamp).putExtra(EXTRA_CARBS, true))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_log)
        val carbs = intent.getBooleanExtra(EXTRA_CARBS, false)
        findViewById<TextView>(R.id.planLogTitle).setText(if (carbs) R.string.plan_log_carbs else R.string.plan_log_glucose)
        val value = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            setHint(if (carbs) R.string.plan_log_carbs_hint else R.string.plan_log_glucose_hint)
        }
        findViewById<android.view.ViewGroup>(R.id.planLogFields).addView(value)
        findViewById<TextView>(R.id.planLogSave).setOnClickListener {
            val number = value.text.toString().toDoubleOrNull()
            if (number == null) {
                ToastUtils.makeInfoToast(this, getString(R.string.plan_log_missing_value), android.widget.Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val checkIn = if (carbs) CheckIn("food", "carbs") else CheckIn("glucose", null)
            checkIn.value = number
            checkIn.primaryValues["timestamp"] = intent.getLongExtra(EXTRA_TIMESTAMP, System.currentTimeMillis())
            CheckinSyncServiceAPI.insertCheckin(this, checkIn)
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("checkin"))
            finish()
        }
    }
}
