package com.tellalio.android.argus.mealplans;

/** The groups of the recipe list: the user's favourites, then one group per meal. */
public enum MealType {
    FAVOURITES, BREAKFAST, LUNCH, DINNER, SNACK
}
