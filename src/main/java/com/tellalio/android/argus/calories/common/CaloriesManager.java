package com.tellalio.android.argus.calories.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.Gender;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.settings.SettingsHelper;

import java.util.Calendar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The daily calorie budget: worked out from the profile and the weight goal set during the
 * calorie setup, kept as the profile's "calories" goal.
 */
public final class CaloriesManager {

    public static final String EDIT_MODE_KEY = "edit_mode";
    public static final String OPENED_FROM_IHR = "opened_from_ihr";
    public static final String SHOW_CHOLESTROL_VIEW = "show_cholesterol_view";
    public static final String SHOW_SODIUM_VIEW = "show_sodium_view";
    public static final String CREATE_CHECKIN_IF_NOT_EXISTS = "create_checkin_if_not_exists";

    static final String BUDGET_GOAL = "calories";
    /** Activity factors, sedentary to extreme (LevelsSetup's order). */
    private static final double[] ACTIVITY_FACTORS = {1.2, 1.375, 1.55, 1.725, 1.9};
    /** Kilocalories in one kilogram of body weight. */
    private static final double KCAL_PER_KG = 7700;

    private CaloriesManager() {
    }

    /** Whole days from the epoch to the timestamp, counted in the time zone (the device's when null). */
    public static long countTimeStampInDays(long timestamp, TimeZone timeZone) {
        TimeZone zone = timeZone != null ? timeZone : TimeZone.getDefault();
        return TimeUnit.MILLISECONDS.toDays(timestamp + zone.getOffset(timestamp));
    }

    /** The budget in kcal; 0 while none is set. */
    public static int getBudgetCalorie(UserProfile userProfile) {
        Map<String, Double> goals = userProfile.getGoals();
        Double budget = goals == null ? null : goals.get(BUDGET_GOAL);
        return budget == null ? 0 : budget.intValue();
    }

    /** Keeps the budget in the profile and saves the profile on the server. */
    public static void setBudgetCalorie(int budget, UserProfile userProfile) {
        Map<String, Double> goals = userProfile.getGoals() == null ? new HashMap<>() : new HashMap<>(userProfile.getGoals());
        goals.put(BUDGET_GOAL, (double) budget);
        userProfile.setGoals(goals);
        TestProfileRepositoryImpl.updateUser(userProfile, true);
    }

    /**
     * Resting energy (Mifflin-St Jeor) times the activity level, less (or plus) the energy of the
     * chosen weekly weight change toward the goal weight.
     */
    public static int getDailyCalories(Context context, UserProfile userProfile, SettingsHelper settingsHelper) {
        SharedPreferences prefs = context.getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE);
        double weight = prefs.getFloat("USERS_ACTUAL_WEIGHT", (float) userProfile.getWeightOrDefault());
        Double heightCm = settingsHelper.getHeightCm();
        double height = heightCm != null ? heightCm : 170;
        int age = 30;
        if (userProfile.getBirthday() != null) {
            Calendar birthday = Calendar.getInstance();
            birthday.setTime(userProfile.getBirthday());
            Calendar today = Calendar.getInstance();
            age = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
            if (today.get(Calendar.MONTH) < birthday.get(Calendar.MONTH)
                    || (today.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
        }
        double resting = 10 * weight + 6.25 * height - 5 * age + (userProfile.getGender() == Gender.FEMALE ? -161 : 5);
        double goal = prefs.getFloat("calorie_gain_lose_weight", (float) weight);
        double dailyChange = prefs.getFloat("calorie_weekly_change", 0.5f) * KCAL_PER_KG / 7;
        double budget = resting * ACTIVITY_FACTORS[prefs.getInt("calorie_activity_level", 1)];
        if (Math.abs(goal - weight) >= 0.05) {
            budget += goal < weight ? -dailyChange : dailyChange;
        }
        return (int) Math.round(budget);
    }

    /** Adds the foods to their meals of the day's food check-in. */
    public static void updateCheckin(CheckIn checkIn, Map<String, List<FoodSearchData>> foodsByMeal) {
        Map<String, List<FoodSearchData>> meals = getMeals(checkIn);
        for (Map.Entry<String, List<FoodSearchData>> entry : foodsByMeal.entrySet()) {
            List<FoodSearchData> foods = meals.containsKey(entry.getKey()) ? meals.get(entry.getKey()) : new ArrayList<>();
            foods.addAll(entry.getValue());
            meals.put(entry.getKey(), foods);
        }
        setMeals(checkIn, meals);
    }

    /** The foods of the food check-in by meal ("meals" of its values). */
    public static Map<String, List<FoodSearchData>> getMeals(CheckIn checkIn) {
        Object meals = checkIn.getPrimaryValues().get("meals");
        return meals == null ? new LinkedHashMap<>()
                : MAPPER.convertValue(meals, new TypeReference<LinkedHashMap<String, List<FoodSearchData>>>() { });
    }

    /** Keeps the meals in the check-in; its value is the energy of all of them (kcal). */
    public static void setMeals(CheckIn checkIn, Map<String, List<FoodSearchData>> meals) {
        double total = 0;
        for (List<FoodSearchData> foods : meals.values()) {
            for (FoodSearchData food : foods) {
                total += food.totalCalories();
            }
        }
        checkIn.getPrimaryValues().put("meals", MAPPER.convertValue(meals, Map.class));
        checkIn.setValue(total);
    }

    private static final ObjectMapper MAPPER = new ObjectMapper();
}
