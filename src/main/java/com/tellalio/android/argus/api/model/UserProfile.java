/*
 * Holds the signed-in user's profile as Jackson maps it, ignoring unknown keys, and derives
 * display and calorie values with fallbacks for missing fields. Beside the instances, one static
 * premium status is kept for the whole process: setPremiumStatus replaces it,
 * updateUserProfilePremium swaps only its status, and getPremiumStatus reads it, so every profile
 * instance sees the same value. The calorie accuracy share feeds
 * isCaloriesSetupCompleteForAccuracy, which passes only when all four inputs are present.
 */
package com.tellalio.android.argus.api.model;

import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tellalio.android.argus.api.API;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The signed-in user's profile ({@code v2/users/me}); the session's premium status is kept beside it. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfile {

    /** Kilograms, for a profile that has no weight yet. */
    public static final double DEFAULT_WEIGHT = 70.0;

    /**
     * Static and volatile, so a status written on one thread is seen by readers on other threads.
     * It belongs to no profile instance and is null until first set.
     */
    private static volatile PremiumStatus sPremiumStatus;

    private String id;
    private String email;
    private String name;
    private String about;
    private String picture;
    private String background;
    private Date birthday;
    /** When the user signed up. */
    @JsonProperty
    private Date created;
    private Gender gender;
    private UnitsType units;
    private Double weight;
    /** Centimetres. */
    private Boolean healthlineArticles;
    private List<String> favouriteRecipes;
    private String fitnessGoal;
    private String workoutFrequency;
    private Integer workoutPlanWeeks;
    private String workoutPlanScheduleId;
    /** The user's goals: goal key to target value. */
    private java.util.Map<String, Double> goals;

    public static PremiumStatus getPremiumStatus() {
        return sPremiumStatus;
    }

    public static void setPremiumStatus(PremiumStatus premiumStatus) {
        sPremiumStatus = premiumStatus;
    }

    public static void updateUserProfilePremium(PremiumStatus.Status status) {
        PremiumStatus current = sPremiumStatus;
        // The expiration date is carried over from the previous status, or is null when none was
        // set. The source is not carried over, so isPremiumFromAward reports false after this
        // call.
        sPremiumStatus = new PremiumStatus(status, current == null ? null : current.getExpirationDate());
    }

    /** Whether the user signed up on or after the given date (in the given format). */
    public static boolean checkNewUser(UserProfile userProfile, String date, String format) {
        if (userProfile.created == null) {
            return false;
        }
        try {
            // Not before the cutoff means a sign-up at exactly the parsed instant counts as new.
            // Locale.US makes text such as month names parse the same whatever the device locale.
            return !userProfile.created.before(new SimpleDateFormat(format, Locale.US).parse(date));
        } catch (ParseException e) {
            // A date that does not match the format counts as not new.
            return false;
        }
    }

    /** The share (0 to 1) of the values that calorie budgets rest on (birthday, gender, weight, units) that the profile has; the units are those shown, the default when none is stored. */
    public float calculateCaloriesAccuracy() {
        // getUnitsOrDefault never returns null, so the units slot always counts and the result is
        // at least 0.25. For example, with birthday and weight set but gender null, 3 of 4 are set
        // and the result is 0.75.
        Object[] values = {birthday, gender, weight, getUnitsOrDefault()};
        int set = 0;
        for (Object value : values) {
            if (value != null) {
                set++;
            }
        }
        return (float) set / values.length;
    }

    public static boolean isCaloriesSetupCompleteForAccuracy(float caloriesAccuracy) {
        // Only a full 4 of 4 (1.0) passes; 0.75 does not.
        return caloriesAccuracy >= 1f;
    }

    /** The picture the user chose, else the server's picture of the user at the given size; null for a profile without either. */
    public Uri getPictureUri(int sizePx) {
        if (picture != null) {
            // A chosen picture wins over the server URL, and the size argument is then not used.
            return Uri.parse(picture);
        }
        // Without an id there is nothing to build the server URL from, so null is returned.
        return id == null ? null : API.getUserProfilePictureUrl(id, sizePx);
    }

    @JsonIgnore
    public String getFirstName() {
        // Trims first so leading spaces don't give an empty first token, then splits on any run of
        // whitespace; "  First Middle Last " gives "First".
        return name == null ? null : name.trim().split("\\s+")[0];
    }

    @JsonIgnore
    public UnitsType getUnitsOrDefault() {
        return units != null ? units : UnitsType.DEFAULT;
    }

    @JsonIgnore
    public double getWeightOrDefault() {
        // A profile with no stored weight falls back to DEFAULT_WEIGHT, 70 kilograms.
        return weight != null ? weight : DEFAULT_WEIGHT;
    }

    public boolean hasNoFavouriteRecipes() {
        return favouriteRecipes == null || favouriteRecipes.isEmpty();
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAbout() { return about; }
    public void setAbout(String about) { this.about = about; }
    public String getPicture() { return picture; }
    public void setPicture(String picture) { this.picture = picture; }
    public String getBackground() { return background; }
    public void setBackground(String background) { this.background = background; }
    public Date getBirthday() { return birthday; }
    public void setBirthday(Date birthday) { this.birthday = birthday; }
    public Gender getGender() { return gender; }
    public void setGender(Gender gender) { this.gender = gender; }
    public UnitsType getUnits() { return units; }
    public void setUnits(UnitsType units) { this.units = units; }
    /** Kilograms. */
    public Double getWeight() { return weight; }
    public void setWeight(Double weight) { this.weight = weight; }
    public Boolean getHealthlineArticles() { return healthlineArticles; }
    public void setHealthlineArticles(Boolean healthlineArticles) { this.healthlineArticles = healthlineArticles; }
    public List<String> getFavouriteRecipes() { return favouriteRecipes; }
    public void setFavouriteRecipes(List<String> favouriteRecipes) { this.favouriteRecipes = favouriteRecipes; }
    public String getFitnessGoal() { return fitnessGoal; }
    public void setFitnessGoal(String fitnessGoal) { this.fitnessGoal = fitnessGoal; }
    public String getWorkoutFrequency() { return workoutFrequency; }
    public void setWorkoutFrequency(String workoutFrequency) { this.workoutFrequency = workoutFrequency; }
    public Integer getWorkoutPlanWeeks() { return workoutPlanWeeks; }
    public void setWorkoutPlanWeeks(Integer workoutPlanWeeks) { this.workoutPlanWeeks = workoutPlanWeeks; }
    public String getWorkoutPlanScheduleId() { return workoutPlanScheduleId; }
    public void setWorkoutPlanScheduleId(String workoutPlanScheduleId) { this.workoutPlanScheduleId = workoutPlanScheduleId; }
    public java.util.Map<String, Double> getGoals() { return goals; }
    public void setGoals(java.util.Map<String, Double> goals) { this.goals = goals; }
}
