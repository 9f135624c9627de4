package com.tellalio.android.argus.calories.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity

/**
 * Adds a food with its calories to the food check-in of the day of the given time: the day's
 * calories grow by the food's, and its name joins the check-in's note.
 */
class AddFoodActivity : DisposableActivity() {

    companion object {
        private const val EXTRA_TIMESTAMP = "timestamp"

        fun start(fragment: Fragment, timestamp: Long) {
            fragment.startActivity(Intent(fragment.requireContext(), AddFoodActivity::class.java).putExtra(EXTRA_TIMESTAMP, timestamp))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_log)
        findViewById<TextView>(R.id.planLogTitle).setText(R.string.plan_add_food)
        val fields = findViewById<ViewGroup>(R.id.planLogFields)
        val name = EditText(this).apply { setHint(R.string.plan_add_food_name_hint) }
        val calories = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            setHint(R.string.plan_add_food_calories_hint)
        }
        fields.addView(name)
        fields.addView(calories)
        findViewById<TextView>(R.id.planLogSave).setOnClickListener {
            val kcal = calories.text.toString().toDoubleOrNull()
            if (name.text.isBlank() || kcal == null) {
                ToastUtils.makeInfoToast(this, getString(R.string.plan_log_missing_value), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            addToDay(name.text.toString().trim(), kcal)
        }
    }

    private fun addToDay(food: String, kcal: Double) {
        val helper = CheckinsSyncServiceConnectionHelper(this)
        helper.setOnServiceReadyListener(CheckinsSyncServiceConnectionHelper.OnServiceReadySingleListener { service ->
            CheckinServiceHelper.getCaloriesCheckin(service, intent.getLongExtra(EXTRA_TIMESTAMP, System.currentTimeMillis()))
                    .subscribe { checkIn ->
                        helper.unbindService()
                        checkIn.value = checkIn.value + kcal
                        checkIn.primaryValues["note"] = listOfNotNull(checkIn.note, food).joinToString(", ")
                        CheckinSyncServiceAPI.createOrUpdateCheckin(this, checkIn)
                        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("checkin"))
                        finish()
                    }.disposeOnDestroy()
        })
        helper.bindService()
    }
}
