/*
 * Builds a manual log form on the plan-log layout: a downscaled preview of the photo file, a name
 * field, a decimal calorie field and a meal spinner. On save it checks both inputs and appends the
 * new food after any foods passed in. In picker mode it returns that list and the meal to the
 * caller as the activity result. Otherwise it writes them into a check-in: either the one passed
 * in, or one fetched for the current time through the bound sync service. In both logging cases it
 * merges the foods into the meal, records the photo's file URI under that meal, hands the check-in
 * to the sync API and finishes.
 */
package com.tellalio.android.argus.calories.classify

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.DataWrapper
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.datetime.MealTimeHelper
import com.tellalio.android.argus.utils.framework.DisposableActivity
import java.io.File

/**
 * A food photo from the camera: the user names the food and its calories and picks the meal; the
 * food joins that meal of the day's food check-in (the given one, else today's), with the photo as
 * the meal's photo. In picker mode the foods go back to the caller instead.
 */
class FoodPhotoActivity : DisposableActivity() {

    /**
     * Intent keys read back in onCreate; EXTRA_MEAL also keys the chosen meal in the picker-mode
     * result.
     */
    companion object {
        private const val EXTRA_PHOTO = "photo"
        private const val EXTRA_CHECKIN = "checkin"
        private const val EXTRA_MEAL = "Selected_Meal_Type"
        private const val EXTRA_FOODS = "foods"
        private const val EXTRA_SHOW_MEAL_PICKER = "showMealPicker"
        private const val EXTRA_PICKER_MODE = "pickerMode"

        /** The location and search options have no part on this screen. */
        fun start(
            activity: Activity, photo: File, checkIn: CheckIn?, meal: String?, foods: ArrayList<FoodSearchData>,
            location: Location?, showLocation: Boolean, allowSearch: Boolean, showMealPicker: Boolean, pickerMode: Boolean
        ) {
            // The photo travels as a path string, the check-in as a parcelable extra that may be
            // null, and the foods as a serializable list that onCreate reads back as a List.
            activity.startActivity(
                Intent(activity, FoodPhotoActivity::class.java).putExtra(EXTRA_PHOTO, photo.path)
                    .putExtra(EXTRA_CHECKIN, checkIn).putExtra(EXTRA_MEAL, meal).putExtra(EXTRA_FOODS, foods)
                    .putExtra(EXTRA_SHOW_MEAL_PICKER, showMealPicker).putExtra(EXTRA_PICKER_MODE, pickerMode)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_log)
        findViewById<TextView>(R.id.planLogTitle).setText(R.string.food_photo_title)
        // The path extra is required: the `!!` throws when the activity is started without it, so
        // start is the expected entry point.
        val photo = File(intent.getStringExtra(EXTRA_PHOTO)!!)
        val fields = findViewById<ViewGroup>(R.id.planLogFields)
        fields.addView(ImageView(this).apply { setImageBitmap(decodePreview(photo.path)) })
        val name = EditText(this).apply { setHint(R.string.plan_add_food_name_hint) }
        val calories = EditText(this).apply {
            // The decimal flag lets the user type values such as 250.5.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            setHint(R.string.food_calories_hint)
        }
        val meals = resources.getStringArray(R.array.meal_labels)
        val mealPicker = Spinner(this).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, meals)
            // Preselects the meal passed in, or else the label MealTimeHelper gives for now.
            // indexOf returns -1 when that label is not in meal_labels, and coerceAtLeast turns it
            // into 0, the first entry.
            setSelection(meals.indexOf(intent.getStringExtra(EXTRA_MEAL) ?: MealTimeHelper.getMealLabelByTimeOfDay()).coerceAtLeast(0))
            // A hidden spinner still supplies its selection on save, so the preselected meal is
            // then the one logged.
            visibility = if (intent.getBooleanExtra(EXTRA_SHOW_MEAL_PICKER, true)) View.VISIBLE else View.GONE
        }
        listOf(name, calories, mealPicker).forEach { fields.addView(it) }
        findViewById<View>(R.id.planLogSave).setOnClickListener {
            // Text such as "abc" or an empty field gives null here.
            val kcal = calories.text.toString().toDoubleOrNull()
            // A blank name or unreadable calories leave the screen open with a toast and log
            // nothing.
            if (name.text.isBlank() || kcal == null) {
                ToastUtils.makeInfoToast(this, getString(R.string.plan_log_missing_value), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Foods passed in come first and the new food last; with no foods extra the list holds
            // only the new food, whose name is trimmed.
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            val foods = (intent.getSerializableExtra(EXTRA_FOODS) as List<FoodSearchData>? ?: emptyList()) +
                FoodSearchData().apply { this.name = name.text.toString().trim(); this.calories = kcal }
            // The spinner label is used as-is as the meal key in the check-in's "meals" and
            // "photos" maps.
            val meal = mealPicker.selectedItem.toString()
            if (intent.getBooleanExtra(EXTRA_PICKER_MODE, false)) {
                // The result carries the foods wrapped under "data" and the meal under the same
                // key used for the incoming meal.
                setResult(RESULT_OK, Intent().putExtra("data", DataWrapper(foods)).putExtra(EXTRA_MEAL, meal))
                finish()
            } else {
                // A check-in given by the caller is updated directly; without one, logToday
                // fetches one first.
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<CheckIn>(EXTRA_CHECKIN)?.let { log(it, meal, foods, photo) } ?: logToday(meal, foods, photo)
            }
        }
    }

    /**
     * Decodes in two passes: the first reads only the bounds, the second decodes at a power-of-two
     * sample size. The size doubles only while halving again would keep the longer side at or
     * above the screen's longer side. Example: with a 2340 px target, an 8000 px image gets 2,
     * since 8000/4 = 2000 falls below 2340, and decodes at 4000 px.
     */
    private fun decodePreview(path: String): Bitmap? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        val target = maxOf(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
        val largest = maxOf(options.outWidth, options.outHeight)
        var sample = 1
        while (largest / (sample * 2) >= target) sample *= 2
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        return BitmapFactory.decodeFile(path, options)
    }

    /**
     * Binds the sync service and, once it is ready, fetches the food check-in for the current
     * time. doFinally unbinds whether the fetch succeeds or fails, and disposeOnDestroy drops the
     * subscription with the activity.
     */
    private fun logToday(meal: String, foods: List<FoodSearchData>, photo: File) {
        val helper = CheckinsSyncServiceConnectionHelper(this)
        helper.setOnServiceReadyListener(CheckinsSyncServiceConnectionHelper.OnServiceReadySingleListener { service ->
            CheckinServiceHelper.getCaloriesCheckin(service, System.currentTimeMillis()).doFinally { helper.unbindService() }.subscribe { checkIn ->
                log(checkIn, meal, foods, photo)
            }.disposeOnDestroy()
        })
        // Binding comes after the listener is set, so the ready callback has a listener to reach.
        helper.bindService()
    }

    private fun log(checkIn: CheckIn, meal: String, foods: List<FoodSearchData>, photo: File) {
        // updateCheckin appends to the meal's existing foods rather than replacing them, and
        // recomputes the check-in's total.
        CaloriesManager.updateCheckin(checkIn, mapOf(meal to foods))
        // The photos map is copied into a new HashMap, or started empty, before the entry is set.
        // Each meal holds one photo URI, so logging to a meal that already has one replaces it.
        val photos = HashMap(checkIn.primaryValues["photos"] as Map<*, *>? ?: emptyMap<Any, Any>())
        photos[meal] = Uri.fromFile(photo).toString()
        checkIn.primaryValues["photos"] = photos
        // The activity finishes right after handing the check-in to the sync API, without waiting
        // for the outcome.
        CheckinSyncServiceAPI.createOrUpdateCheckin(this, checkIn)
        finish()
    }
}
