package com.tellalio.android.argus.goals;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.Goal;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.TextUtils;

/**
 * Builds goal map keys and resolves goal values, falling back to defaults when a user profile has
 * no stored goal.
 */
public class GoalsFactory {

    /**
     * Builds an unique string key for every goal
     *
     * @param type    type of the Goal
     * @param subtype subtype of the Goal
     * @return Key string
     */
    public static String buildGoalKey(String type, String subtype) {
        // Key is the type alone when subtype is empty, otherwise "type-subtype", e.g. ("weight",
        // "a") gives "weight-a".
        String goalKey = type;
        if (!TextUtils.isEmpty(subtype)) {
            goalKey = goalKey + "-" + subtype;
        }

        return goalKey;
    }

    public static String buildGoalKey(ActivityDefinition activityDefinition) {
        return buildGoalKey(activityDefinition.getType(),
                activityDefinition.getSubtype());
    }

    /**
     * @param type  type of the Goal
     * @param value goal value
     * @return Goal instance
     */
    public static Goal createGoal(String type, Double value) {
        String timePeriod;
        // Case-insensitive, so "Weight" also gets no time period; every other type is a daily
        // goal.
        if (!"weight".equalsIgnoreCase(type)) {
            timePeriod = "day";
        } else {
            timePeriod = null;
        }
        return new Goal(timePeriod, value);
    }

    /**
     * @param activityDefinition activity definition
     * @param userProfile        user profile
     * @return default value of the goal
     */
    public static double getDefaultGoalValue(ActivityDefinition activityDefinition,
                                             UserProfile userProfile) {
        if ("weight".equalsIgnoreCase(activityDefinition.getType())) {

            // Profile weight wins when present; otherwise the fixed fallback is used. Non-weight
            // types always default to 0.
            if (userProfile.getWeight() == null) {
                return 68.05f;
            } else {
                return userProfile.getWeight();
            }

        } else {
            return 0;
        }
    }

    public static double getValue(ActivityDefinition activityDefinition,
                                  UserProfile userProfile) {
        double defaultValue = getDefaultGoalValue(activityDefinition,
                userProfile);
        // Must run before the map lookup below, which assumes an entry exists for the key.
        if (!isGoalSet(activityDefinition, userProfile)) {
            return defaultValue;
        }
        String goalKey = buildGoalKey(activityDefinition);
        Double goalDoubleValue = userProfile.getGoals().get(goalKey);
        // An entry whose goal is null still counts as set, so the default is returned here.
        return goalDoubleValue == null ? defaultValue : goalDoubleValue;
    }

    public static boolean isGoalSet(ActivityDefinition activityDefinition,
                                    UserProfile userProfile) {
        // True when any entry exists for the key, even one holding a null goal value.
        return userProfile.getGoals().containsKey(buildGoalKey(activityDefinition));
    }

}
