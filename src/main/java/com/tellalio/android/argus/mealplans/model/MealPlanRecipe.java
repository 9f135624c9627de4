package com.tellalio.android.argus.mealplans.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A recipe of the meal plans: its id, name, meal and comma-separated tags. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MealPlanRecipe {
    public String id;
    public String name;
    public String meal;
    public String tags = "";
    public boolean isFavourite;
}
