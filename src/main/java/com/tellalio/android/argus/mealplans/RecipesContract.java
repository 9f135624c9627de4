package com.tellalio.android.argus.mealplans;

import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * MVP pair of the recipe list.
 */
public interface RecipesContract {

    interface View {
        void showRecipes(Map<MealType, Set<MealPlanRecipe>> recipes);

        void showTags(List<MealTag> tags);

        /** A view that shows nothing, for callbacks that arrive after the screen is gone. */
        View NULL = new View() {
            @Override
            public void showRecipes(Map<MealType, Set<MealPlanRecipe>> recipes) {
            }

            @Override
            public void showTags(List<MealTag> tags) {
            }
        };
    }

    interface Presenter {
        void onCreate();

        void onDestroy();

        void onTagToggled(MealTag tag, boolean selected);

        void onQueryTextChanged(String query);

        void addRecipeToFavourites(MealPlanRecipe recipe);

        void removeRecipeFromFavourites(MealPlanRecipe recipe);
    }
}
