package com.tellalio.android.argus.calories

import android.app.Activity
import android.content.Intent
import com.fasterxml.jackson.databind.ObjectMapper
import com.tellalio.android.argus.api.model.FoodSearchData

/**
 * Food helpers of the calorie screens.
 */
object FoodUtils {

    const val EDIT_FOOD_REQUEST = 123

    /** Opens the serving editor for the food; the edited food comes back to the activity (request 123). */
    @JvmStatic
    fun editFoodItem(food: FoodSearchData, activity: Activity) {
        activity.startActivityForResult(Intent(activity, EditFoodActivity::class.java)
            .putExtra("data", ObjectMapper().writeValueAsString(food)), EDIT_FOOD_REQUEST)
    }
}
