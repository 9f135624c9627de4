/*
 * Acts as the view of a RecipesPresenter. Search text and tag toggles go to the presenter, which
 * answers through showTags and showRecipes, and each of those rebuilds its container from scratch.
 * A star toggle adds the recipe to, or removes it from, the favourites through the presenter.
 */
package com.tellalio.android.argus.mealplans

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe
import com.tellalio.android.argus.utils.framework.DisposableActivity

/**
 * The meal-plan recipes by meal, favourites first: a search field, tag filters and a star
 * (check box) per recipe that adds it to or removes it from the favourites.
 */
class RecipesActivity : DisposableActivity(), RecipesContract.View {

    private lateinit var presenter: RecipesContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipes)
        presenter = RecipesPresenter(this, this)
        // Every edit sends the whole current text, not just the change.
        findViewById<EditText>(R.id.recipes_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) = presenter.onQueryTextChanged(s.toString())
        })
        // Called once the layout, the presenter and the search listener are in place.
        presenter.onCreate()
    }

    override fun showTags(tags: List<MealTag>) {
        val row = findViewById<LinearLayout>(R.id.recipes_tags)
        row.removeAllViews()
        tags.forEach { tag ->
            row.addView(CheckBox(this).apply {
                text = tag.name
                setOnCheckedChangeListener { _, checked -> presenter.onTagToggled(tag, checked) }
            })
        }
    }

    override fun showRecipes(recipes: Map<MealType, Set<MealPlanRecipe>>) {
        val list = findViewById<LinearLayout>(R.id.recipes_list)
        list.removeAllViews()
        val meals = resources.getStringArray(R.array.recipe_meal_types)
        // Groups appear in enum order, FAVOURITES first, and empty or absent groups are skipped.
        // The header comes from recipe_meal_types by ordinal, so that array must list meals in the
        // enum's order.
        MealType.values().filter { !recipes[it].isNullOrEmpty() }.forEach { meal ->
            list.addView(TextView(this).apply { text = meals[meal.ordinal]; textSize = 18f })
            // Within a group, recipes are sorted by name.
            recipes.getValue(meal).sortedBy { it.name }.forEach { recipe ->
                list.addView(CheckBox(this).apply {
                    text = recipe.name
                    // Set before the listener is attached, so showing a favourite does not call
                    // the presenter.
                    isChecked = recipe.isFavourite
                    setOnCheckedChangeListener { _, favourite ->
                        if (favourite) presenter.addRecipeToFavourites(recipe) else presenter.removeRecipeFromFavourites(recipe)
                    }
                })
            }
        }
    }

    override fun onDestroy() {
        // The presenter is stopped before the activity's own teardown.
        presenter.onDestroy()
        super.onDestroy()
    }
}
