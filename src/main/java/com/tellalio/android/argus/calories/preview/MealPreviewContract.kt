/*
 * Splits the meal preview into a passive view and a presenter. The view only displays the meal
 * label, the foods, the total kcal, the photo and the progress state. The presenter loads the
 * check-in, applies edits and must be released through onDestroy.
 */
package com.tellalio.android.argus.calories.preview

import android.net.Uri
import com.tellalio.android.argus.api.model.FoodSearchData

/**
 * MVP pair of the meal preview.
 */
interface MealPreviewContract {

    interface View {
        fun setMealType(meal: String)

        fun showFoodItems(foodItems: List<FoodSearchData>)

        fun showTotalCaloriesCount(calories: Int)

        fun hideProgress()

        fun showFoodPhoto(photoUri: Uri)
    }

    interface Presenter {
        fun onPreviewRequested(checkinRemoteId: String, timestamp: Long)

        fun onDeleteMeal()

        fun onEditDetailsRequested()

        fun onFoodEdited(food: FoodSearchData)

        fun onDestroy()
    }
}
