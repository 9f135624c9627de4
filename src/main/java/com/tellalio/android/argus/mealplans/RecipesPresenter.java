/*
 * Drives a recipe list screen. Once a user profile arrives, it loads meal tags and all recipes,
 * merges in the user's favourites and hands the result to the view. allRecipes keeps the
 * unfiltered map by meal type, and each tag toggle, query change or favourite edit rebuilds a
 * filtered copy from it. Favourite edits change the profile and the FAVOURITES set locally first,
 * then are sent to the service in the background.
 */
package com.tellalio.android.argus.mealplans;

import android.content.Context;

import com.tellalio.android.BaseScheduler;
import com.tellalio.android.NormalScheduler;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.service.MealPlansService;
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl;
import com.tellalio.android.argus.mealplans.service.MealTagService;
import com.tellalio.android.argus.mealplans.service.MealTagServiceImpl;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecipesPresenter implements RecipesContract.Presenter {

    private static final String TAG = "RecipesPresenter";
    private final MealPlansService plansService;
    private final MealTagService tagsService;
    private final Context context;

    private final CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Holds at most one favourites upload, because updateUserProfile clears it before adding a new
     * one.
     */
    private final CompositeDisposable userUpdateDisposables = new CompositeDisposable();
    private final BaseScheduler scheduler;

    private final Set<MealTag> selectedTags = new HashSet<>();

    private RecipesContract.View view;
    /**
     * Starts empty, so filtering before the recipes load shows an empty map.
     */
    private Map<MealType, Set<MealPlanRecipe>> allRecipes = new HashMap<>();
    private String currentQuery = "";
    private UserProfile userProfile;

    public RecipesPresenter(RecipesContract.View view, Context context, MealPlansService plansService, MealTagService tagsService, BaseScheduler scheduler) {
        this.view = view;
        this.context = context;
        this.plansService = plansService;
        this.tagsService = tagsService;
        this.scheduler = scheduler;
    }

    public RecipesPresenter(RecipesContract.View view, Context context) {
        this(view, context, MealPlansServiceImpl.getInstance(context), MealTagServiceImpl.newInstance(), new NormalScheduler());
    }

    @Override
    public void onCreate() {
        // Each emitted profile is stored and starts a fresh tag load and recipe load. An error
        // here is only logged.
        disposable.add(TestProfileRepositoryImpl.INSTANCE
                .getUser()
                .subscribe(userProfile -> {
                    this.userProfile = userProfile;
                    processTags();
                    processRecipes(userProfile);
                }, throwable -> Log.d(TAG, "Error receiving user profile:", throwable)));
    }

    private void processRecipes(UserProfile userProfile) {
        // Both the recipe source and the favourites source must succeed. On an error the stack
        // trace is printed, and the earlier allRecipes and view content stay as they were.
        disposable.add(plansService
                .recipes()
                .subscribeOn(scheduler.backgroundThread())
                .observeOn(scheduler.mainThread())
                .zipWith(plansService.userFavouriteRecipes(userProfile), this::processFavourites)
                .subscribe((allRecipes, throwable) -> {
                    if (throwable != null) {
                        throwable.printStackTrace();
                        return;
                    }
                    this.allRecipes = allRecipes;
                    view.showRecipes(allRecipes);
                }));
    }

    /**
     * Mutates and returns the incoming map. Only the instances in the favourites set are flagged,
     * so a recipe under another meal type shows as a favourite only if it is that same object.
     */
    private Map<MealType, Set<MealPlanRecipe>> processFavourites(Map<MealType, Set<MealPlanRecipe>> allRecipes,
                                                                 Set<MealPlanRecipe> favouriteRecipes) {
        markRecipesAsFavourites(allRecipes, favouriteRecipes);
        allRecipes.put(MealType.FAVOURITES, favouriteRecipes);
        return allRecipes;
    }

    private void markRecipesAsFavourites(Map<MealType, Set<MealPlanRecipe>> allRecipes, Set<MealPlanRecipe> favouriteRecipes) {
        for (MealPlanRecipe favouriteRecipe : favouriteRecipes) {
            favouriteRecipe.isFavourite = true;
        }
    }

    private void processTags() {
        disposable.add(tagsService.tags()
                .subscribeOn(scheduler.backgroundThread())
                .observeOn(scheduler.mainThread())
                .subscribe((mealTags, throwable) -> {
                    if (throwable != null) {
                        Log.d(TAG, "Error receiving tags:", throwable);
                        return;
                    }
                    this.view.showTags(mealTags);
                }));
    }

    @Override
    public void onDestroy() {
        // With the NULL view swapped in, callbacks that still arrive can call the view without
        // checks.
        view = RecipesContract.View.NULL;
        disposable.clear();
    }

    @Override
    public void onTagToggled(MealTag tag, boolean selected) {
        if (selected) {
            selectedTags.add(tag);
        } else {
            selectedTags.remove(tag);
        }
        filterRecipes();
    }

    @Override
    public void onQueryTextChanged(String query) {
        // The query is lowercased here and names are lowercased in filterRecipes, so matching
        // ignores case, and an empty query matches every name.
        currentQuery = query.toLowerCase();
        filterRecipes();
    }

    private void filterRecipes() {
        // Each value in the copy is replaced with a new set, so filtering never changes allRecipes
        // or its sets.
        Map<MealType, Set<MealPlanRecipe>> toReturn = new HashMap<>(allRecipes);
        for (Map.Entry<MealType, Set<MealPlanRecipe>> entry : toReturn.entrySet()) {
            Set<MealPlanRecipe> filtered = new HashSet<>();
            for (MealPlanRecipe r : entry.getValue()) {
                boolean nameContainsQuery = r.name.toLowerCase().contains(currentQuery);
                boolean testRecipeAgainstCurrentTags = testRecipeAgainstCurrentTags(r);
                if (nameContainsQuery && testRecipeAgainstCurrentTags) {
                    filtered.add(r);
                }
            }
            toReturn.put(entry.getKey(), filtered);
        }
        view.showRecipes(toReturn);
    }

    private boolean testRecipeAgainstCurrentTags(MealPlanRecipe recipe) {
        // Tags are split on commas without trimming, e.g. "Vegan,Low Carb" gives {"vegan","low
        // carb"}. filterValue is compared as it is, so it matches only lowercase text. Each
        // non-inverted selected tag must be present and each inverted one must be absent. With no
        // tags selected, every recipe passes.
        String[] arr = recipe.tags.toLowerCase().split(",");
        Set<String> recipeTags = new HashSet<>(Arrays.asList(arr));
        for (MealTag tag : selectedTags) {
            if (!tag.isInverted()) {
                if (!recipeTags.contains(tag.filterValue())) {
                    return false;
                }
            } else {
                if (recipeTags.contains(tag.filterValue())) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void addRecipeToFavourites(MealPlanRecipe recipe) {
        // Requires that both the profile and the recipes have loaded, because userProfile and the
        // FAVOURITES entry are used without checks. The id is appended even if the list already
        // contains it.
        recipe.isFavourite = true;
        List<String> list;
        if (userProfile.hasNoFavouriteRecipes()) {
            list = new ArrayList<>();
        } else {
            list = new ArrayList<>(userProfile.getFavouriteRecipes());
        }
        list.add(recipe.id);
        userProfile.setFavouriteRecipes(list);

        allRecipes.get(MealType.FAVOURITES).add(recipe);
        filterRecipes();
        updateUserProfile();
    }

    private void updateUserProfile() {
        // Disposing any pending upload first means only the latest list is sent. The list comes
        // from the presenter's userProfile and is paired with a freshly fetched user.
        userUpdateDisposables.clear();

        userUpdateDisposables.add(TestProfileRepositoryImpl.INSTANCE
                .getUser()
                .flatMapCompletable(u -> plansService.updateUserFavouriteRecipes(userProfile.getFavouriteRecipes(), u))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> Log.d("Update finished"),
                        throwable -> Log.d(TAG, "Error updating favourite recipes:", throwable)));
    }

    @Override
    public void removeRecipeFromFavourites(MealPlanRecipe recipe) {
        recipe.isFavourite = false;
        // No scheduler is set, so this pipeline runs synchronously and the profile list is
        // replaced before the FAVOURITES set changes below. Ids are compared ignoring case, so
        // every entry matching the recipe id is removed.
        Observable
                .fromIterable(userProfile.getFavouriteRecipes())
                .filter(f -> !recipe.id.equalsIgnoreCase(f))
                .toList()
                .subscribe(list -> {
                    userProfile.setFavouriteRecipes(new ArrayList<>(list));
                    updateUserProfile();
                });

        allRecipes.get(MealType.FAVOURITES).remove(recipe);
        filterRecipes();
    }
}
