/*
 * Builds one numeric input per property of the check-in type inside the planLogFields container.
 * On save it parses every input and stores each value under its property in the CheckIn's
 * primaryValues, with the first value also set as the main value. It then inserts the check-in
 * through CheckinSyncServiceAPI, sends a local "checkin" broadcast and closes the screen. If any
 * input is blank or not a number, nothing is stored and the screen stays open.
 */
package com.tellalio.android.argus.addmulticheckin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.utils.ToastUtils

/**
 * Logs a check-in of the given type that takes several values at once: blood pressure takes the
 * systolic and the diastolic pressure (the systolic one is its value); other types one value.
 */
class AddMultiCheckinActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_TYPE = "type"

        /** Property and hint of each value of the type. */
        private fun fieldsOf(type: String) = if (type == "bloodpressure")
            /**
             * The order of the pairs matters, because the first pair's value becomes checkIn.value
             * on save. For blood pressure that puts systolic first.
             */
            listOf("systolic" to R.string.plan_log_systolic_hint, "diastolic" to R.string.plan_log_diastolic_hint)
        else listOf("value" to R.string.plan_log_value_hint)

        fun start(activity: Activity, type: String) {
            activity.startActivity(Intent(activity, AddMultiCheckinActivity::class.java).putExtra(EXTRA_TYPE, type))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_log)
        // A launch without the type extra falls back to the blood pressure form.
        val type = intent.getStringExtra(EXTRA_TYPE) ?: "bloodpressure"
        findViewById<TextView>(R.id.planLogTitle).setText(
                if (type == "bloodpressure") R.string.plan_log_blood_pressure else R.string.plan_log_check_in)
        // Each property is paired with its own EditText, and the inputs are added to the container
        // in the same order as fieldsOf. The list keeps that order for the save step.
        val fields = fieldsOf(type).map { (property, hint) ->
            property to EditText(this).apply {
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                setHint(hint)
                this@AddMultiCheckinActivity.findViewById<ViewGroup>(R.id.planLogFields).addView(this)
            }
        }
        findViewById<TextView>(R.id.planLogSave).setOnClickListener {
            val values = fields.map { (property, field) -> property to field.text.toString().toDoubleOrNull() }
            // A single null blocks the whole save and shows a toast, so a half-filled blood
            // pressure reading is never stored.
            if (values.any { it.second == null }) {
                ToastUtils.makeInfoToast(this, getString(R.string.plan_log_missing_value), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val checkIn = CheckIn(type, null)
            values.forEach { (property, value) -> checkIn.primaryValues[property] = value }
            // The check above guarantees every value is non-null here. Because the values are in
            // fieldsOf order, this picks the systolic value for blood pressure.
            checkIn.value = values.first().second!!
            CheckinSyncServiceAPI.insertCheckin(this, checkIn)
            // Receivers registered for the "checkin" action in this process are told that a
            // check-in was added.
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("checkin"))
            finish()
        }
    }
}
