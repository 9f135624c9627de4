package com.tellalio.android.argus.mealplans.service;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.mealplans.MealType;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** The meal plans' recipes and the user's favourites among them. */
public interface MealPlansService {
    Single<Map<MealType, Set<MealPlanRecipe>>> recipes();

    Single<Set<MealPlanRecipe>> userFavouriteRecipes(UserProfile userProfile);

    Completable updateUserFavouriteRecipes(List<String> favouriteRecipeIds, UserProfile userProfile);
}
