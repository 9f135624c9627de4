/*
 * The extras of the starting intent decide what Save does. Without the meal extra it follows the
 * start() path: it binds the check-in sync service, loads the calorie check-in of the day of the
 * timestamp, adds the food to it, saves it, broadcasts "checkin" and closes. With the meal extra
 * it follows the startForFoodResult() path and returns a one-food DataWrapper instead. Both paths
 * first require a non-blank name and a numeric calorie value.
 */
package com.tellalio.android.argus.calories.activity

import android.app.Activity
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
import com.tellalio.android.argus.api.model.DataWrapper
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity

/**
 * Adds a food with its calories to the food check-in of the day of the given time: the day's
 * calories grow by the food's, and its name joins the check-in's note. Started for a food result,
 * it hands the food back instead, with the meal it was asked for.
 */
class AddFoodActivity : DisposableActivity() {

    companion object {
        private const val EXTRA_TIMESTAMP = "timestamp"
        private const val EXTRA_MEAL = "Selected_Meal_Type"
        private const val FOOD_RESULT_REQUEST = 1011

        /**
         * No meal extra is added, so Save takes the check-in path.
         */
        fun start(fragment: Fragment, timestamp: Long) {
            fragment.startActivity(Intent(fragment.requireContext(), AddFoodActivity::class.java).putExtra(EXTRA_TIMESTAMP, timestamp))
        }

        @JvmStatic
        fun startForFoodResult(activity: Activity?, meal: String?) {
            activity?.startActivityForResult(Intent(activity, AddFoodActivity::class.java).putExtra(EXTRA_MEAL, meal), FOOD_RESULT_REQUEST)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_log)
        findViewById<TextView>(R.id.planLogTitle).setText(R.string.plan_add_food)
        val fields = findViewById<ViewGroup>(R.id.planLogFields)
        val name = EditText(this).apply { setHint(R.string.plan_add_food_name_hint) }
        val calories = EditText(this).apply {
            // Number input with the decimal flag but no sign flag, so the keyboard offers digits
            // and a decimal point but no minus sign.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            setHint(R.string.plan_add_food_calories_hint)
        }
        fields.addView(name)
        fields.addView(calories)
        findViewById<TextView>(R.id.planLogSave).setOnClickListener {
            // For example, "250" gives 250.0. An empty or unparsable calories field, or a blank
            // name, shows the toast and keeps the screen open.
            val kcal = calories.text.toString().toDoubleOrNull()
            if (name.text.isBlank() || kcal == null) {
                ToastUtils.makeInfoToast(this, getString(R.string.plan_log_missing_value), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Presence of the key alone chooses the path, whatever its value.
            if (!intent.hasExtra(EXTRA_MEAL)) {
                addToDay(name.text.toString().trim(), kcal)
                return@setOnClickListener
            }
            // The returned food carries only the trimmed name and the calories.
            val food = FoodSearchData().apply { this.name = name.text.toString().trim(); this.calories = kcal }
            setResult(RESULT_OK, Intent().putExtra("data", DataWrapper(listOf(food))).putExtra(EXTRA_MEAL, intent.getStringExtra(EXTRA_MEAL)))
            finish()
        }
    }

    /**
     * Once the service is bound, its check-in for the timestamp is loaded; with no timestamp extra
     * the current time is used. doFinally unbinds on success and on error alike. An error is
     * swallowed, so the screen stays open with nothing saved.
     */
    private fun addToDay(food: String, kcal: Double) {
        val helper = CheckinsSyncServiceConnectionHelper(this)
        helper.setOnServiceReadyListener(CheckinsSyncServiceConnectionHelper.OnServiceReadySingleListener { service ->
            CheckinServiceHelper.getCaloriesCheckin(service, intent.getLongExtra(EXTRA_TIMESTAMP, System.currentTimeMillis()))
                    .doFinally { helper.unbindService() }
                    .subscribe({ checkIn ->
                        checkIn.value = checkIn.value + kcal
                        // The food name is appended to the existing note. Note "Apple" plus food
                        // "Bread" gives "Apple, Bread", and a null note gives just "Bread".
                        checkIn.primaryValues["note"] = listOfNotNull(checkIn.note, food).joinToString(", ")
                        CheckinSyncServiceAPI.createOrUpdateCheckin(this, checkIn)
                        // The broadcast carries no extras; it only tells local receivers that
                        // check-ins changed.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("checkin"))
                        finish()
                    }, { }).disposeOnDestroy()
        })
        // The listener is set before binding so it is already in place when the service connects.
        helper.bindService()
    }
}
