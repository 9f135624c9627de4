/*
 * Loads the recipe screen from a stub server as a signed-in user, then reads recipes_list, a flat
 * run of section headers and recipe checkboxes, as text. A tag checkbox and the search field
 * narrow the list. Favouriting a recipe is then checked until the server's stored user profile
 * holds its id.
 */
package com.tellalio.android.argus.mealplans

import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.premium.PremiumTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecipesPresenterTest {

    /**
     * These are field initialisers, so each test instance starts its own server and signs in.
     * tearDown undoes both.
     */
    private val server = PremiumTestSupport.startServer()
    private val userId = PremiumTestSupport.signIn(server)

    @After
    fun tearDown() {
        server.stop()
        SessionController.setDefaultSession(null)
    }

    /**
     * Reads every child of the list as a TextView, headers and recipes alike, in display order.
     */
    private fun shown(activity: RecipesActivity) =
        activity.findViewById<LinearLayout>(R.id.recipes_list).children.map { (it as TextView).text.toString() }.toList()

    private fun box(activity: RecipesActivity, container: Int, text: String) =
        activity.findViewById<LinearLayout>(container).children.first { (it as TextView).text == text } as CheckBox

    @Test
    fun recipesAreFilteredByTagsAndSearchAndAFavouriteIsSavedInTheProfile() {
        val activity = Robolectric.buildActivity(RecipesActivity::class.java).setup().get()
        PremiumTestSupport.idleUntil { shown(activity).isNotEmpty() && activity.findViewById<LinearLayout>(R.id.recipes_tags).childCount == 3 }
        assertEquals(listOf("Breakfast", "Oat porridge", "Lunch", "Chicken salad", "Dinner", "Beef stew", "Lentil soup"), shown(activity))

        box(activity, R.id.recipes_tags, "No meat").isChecked = true
        // No meat removes Chicken salad and Beef stew. Lunch, left with no recipes, loses its
        // header too.
        assertEquals(listOf("Breakfast", "Oat porridge", "Dinner", "Lentil soup"), shown(activity))
        activity.findViewById<EditText>(R.id.recipes_search).setText("SOUP")
        // Searching for SOUP in capitals still finds Lentil soup, so the match ignores case.
        assertEquals(listOf("Dinner", "Lentil soup"), shown(activity))

        box(activity, R.id.recipes_list, "Lentil soup").isChecked = true
        // A favourited recipe gets a Favourites section at the top and also stays in its Dinner
        // section.
        assertEquals(listOf("Favourites", "Lentil soup", "Dinner", "Lentil soup"), shown(activity))
        PremiumTestSupport.idleUntil { server.store<Map<String, Any>>("users")[userId]!!["favouriteRecipes"] != null }
        assertEquals(listOf("r3"), server.store<Map<String, Any>>("users")[userId]!!["favouriteRecipes"])
    }
}
