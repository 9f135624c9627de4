package com.tellalio.android.argus.mealplans.service;

import android.content.Context;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.mealplans.MealType;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The recipes as the server lists them, grouped by meal; a favourite is the same recipe object as
 * in its meal's group. The favourites are the ids kept in the user's profile.
 */
public class MealPlansServiceImpl implements MealPlansService {

    private static MealPlansServiceImpl instance;
    private List<MealPlanRecipe> recipes;

    public static synchronized MealPlansServiceImpl getInstance(Context context) {
        if (instance == null) {
            instance = new MealPlansServiceImpl();
        }
        return instance;
    }

    private synchronized List<MealPlanRecipe> all() throws Exception {
        if (recipes == null) {
            recipes = API.getInstance().callRequest(new MealPlansRequest<>("recipes", MealPlanRecipe.class));
        }
        return recipes;
    }

    @Override
    public Single<Map<MealType, Set<MealPlanRecipe>>> recipes() {
        return Single.fromCallable(() -> {
            Map<MealType, Set<MealPlanRecipe>> byMeal = new HashMap<>();
            for (MealPlanRecipe recipe : all()) {
                byMeal.computeIfAbsent(MealType.valueOf(recipe.meal.toUpperCase(Locale.US)), meal -> new HashSet<>()).add(recipe);
            }
            return byMeal;
        });
    }

    @Override
    public Single<Set<MealPlanRecipe>> userFavouriteRecipes(UserProfile userProfile) {
        return Single.fromCallable(() -> {
            Set<MealPlanRecipe> favourites = new HashSet<>();
            if (!userProfile.hasNoFavouriteRecipes()) {
                for (MealPlanRecipe recipe : all()) {
                    if (userProfile.getFavouriteRecipes().contains(recipe.id)) {
                        favourites.add(recipe);
                    }
                }
            }
            return favourites;
        });
    }

    @Override
    public Completable updateUserFavouriteRecipes(List<String> favouriteRecipeIds, UserProfile userProfile) {
        return Completable.fromAction(() -> {
            userProfile.setFavouriteRecipes(favouriteRecipeIds);
            TestProfileRepositoryImpl.updateUser(userProfile, true);
        });
    }
}
