package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the meal-plan endpoints, which can't be had here: the recipes
 * ({@code GET /v2/mealplans/recipes}: id, name, meal, comma-separated tags) and the recipe filters
 * ({@code GET /v2/mealplans/tags}: name, filter value, inverted). Both live in the server's state,
 * seeded with a few entries.
 */
public final class FoodRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        Map<String, Object> recipes = server.store("mealplans.recipes");
        Map<String, Object> tags = server.store("mealplans.tags");
        addRecipe(server, "r1", "Oat porridge", "breakfast", "vegan,vegetarian");
        addRecipe(server, "r2", "Chicken salad", "lunch", "meat,gluten-free");
        addRecipe(server, "r3", "Lentil soup", "dinner", "vegan,vegetarian,gluten-free");
        addRecipe(server, "r4", "Beef stew", "dinner", "meat");
        addTag(server, "Vegan", "vegan", false);
        addTag(server, "Gluten free", "gluten-free", false);
        addTag(server, "No meat", "meat", true);
        server.on("GET", "/v2/mealplans/recipes", request -> new ArrayList<>(recipes.values()));
        server.on("GET", "/v2/mealplans/tags", request -> new ArrayList<>(tags.values()));
    }

    private static void addRecipe(StubServer server, String id, String name, String meal, String tags) {
        Map<String, Object> recipe = new LinkedHashMap<>();
        recipe.put("id", id);
        recipe.put("name", name);
        recipe.put("meal", meal);
        recipe.put("tags", tags);
        server.store("mealplans.recipes").put(id, recipe);
    }

    private static void addTag(StubServer server, String name, String filter, boolean inverted) {
        Map<String, Object> tag = new LinkedHashMap<>();
        tag.put("name", name);
        tag.put("filter", filter);
        tag.put("inverted", inverted);
        server.store("mealplans.tags").put(name, tag);
    }
}
