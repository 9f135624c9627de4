/*
 * Drives MealPreviewActivity against a CheckInsSyncService that runs in process and is bound for
 * the application. A food check-in at today's noon, with a lunch of two foods, is inserted and
 * delivered to the service, and the preview is opened for its remote id. The test checks the meal
 * label and total, edits the first food's servings through EditFoodActivity, feeds the result back
 * by hand, and then checks both the new total and the last check-in that the preview sent to the
 * service.
 */
package com.tellalio.android.argus.calories.preview

import android.app.Activity
import android.content.ComponentName
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.api.model.ServingSizeData
import com.tellalio.android.argus.calories.EditFoodActivity
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.premium.PremiumTestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MealPreviewActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Created once per test instance; its binder answers bind requests, and deliverStartedServices
     * passes start intents to it.
     */
    private val store = Robolectric.buildService(CheckInsSyncService::class.java).create()

    /**
     * Builds one food; a null unit leaves servingSize null, as the soup uses.
     */
    private fun food(name: String, calories: Double, servings: Double, unit: String?) = FoodSearchData().apply {
        this.name = name
        this.calories = calories
        numberOfServings = servings
        servingSize = unit?.let { ServingSizeData().apply { this.unit = it; servingWeight = "1" } }
    }

    private fun deliverStartedServices() {
        // Runs every queued service start through the service, in order; the sequence stops at the
        // first null, once the queue is empty.
        generateSequence { shadowOf(app).nextStartedService }.forEach { store.withIntent(it).startCommand(0, 1) }
    }

    @Test
    fun lunchIsShownWithItsTotalAndAnEditedServingIsStored() {
        // Bind requests for CheckInsSyncService receive this service instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, CheckInsSyncService::class.java), store.get().onBind(null))
        // Today at hour 12, with the other fields taken from now; the same time is later passed to
        // start.
        val noon = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 12) }.timeInMillis
        val checkIn = CheckIn("food", null).apply { primaryValues["timestamp"] = noon; remoteId = "meal-1" }
        // Fills the check-in from the meal map: 2 servings of Apple at 95 and 1 of Soup at 150.
        CaloriesManager.updateCheckin(checkIn, mapOf("lunch" to listOf(food("Apple", 95.0, 2.0, "piece"), food("Soup", 150.0, 1.0, null))))
        CheckinSyncServiceAPI.insertCheckin(app, checkIn)
        deliverStartedServices()

        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        MealPreviewActivity.start(caller, checkIn.remoteId, noon)
        val preview = Robolectric.buildActivity(MealPreviewActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        // The switcher moves to child 1 once the meal has loaded.
        PremiumTestSupport.idleUntil { preview.findViewById<ViewSwitcher>(R.id.view_switcher).displayedChild == 1 }
        assertEquals("Lunch", preview.findViewById<TextView>(R.id.meal_type_text).text.toString())
        // 95 × 2 + 150 × 1 = 190 + 150 = 340.
        assertEquals("Total: 340 kcal", preview.findViewById<TextView>(R.id.total_meal_calories_count).text.toString())

        val list = preview.findViewById<RecyclerView>(R.id.food_recycler_view)
        // Without a measure and layout pass the RecyclerView creates no child views that could be
        // clicked.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.getChildAt(0).performClick()
        val edit = shadowOf(preview).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(EditFoodActivity::class.java, edit.intent).setup().get()
        editor.findViewById<EditText>(R.id.number_of_servings).setText("3")
        editor.findViewById<Button>(R.id.save_food).performClick()
        // The editor's result is handed back by hand, because Robolectric does not route it
        // between the activities.
        shadowOf(preview).receiveResult(edit.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)

        // With 3 servings of Apple: 95 × 3 + 150 = 285 + 150 = 435.
        assertEquals("Total: 435 kcal", preview.findViewById<TextView>(R.id.total_meal_calories_count).text.toString())
        // Drains the preview's started services; the last intent that carries a check-in holds the
        // saved state.
        val stored = generateSequence { shadowOf(preview).nextStartedService }
            .mapNotNull { it.getParcelableExtra<CheckIn>(CheckInsSyncService.EXTRA_CHECK_IN) }.last()
        assertEquals(435.0, stored.value, 0.001)
        // Index 0 is the Apple, the first food in the lunch list.
        assertEquals(3.0, CaloriesManager.getMeals(stored)["lunch"]!![0].numberOfServings, 0.001)
    }
}
