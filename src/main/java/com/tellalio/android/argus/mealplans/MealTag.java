package com.tellalio.android.argus.mealplans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A recipe filter: a recipe passes when its tags hold the filter value, or, for an inverted tag
 * (for example "no meat"), when they don't.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MealTag {

    @JsonProperty
    public String name;
    @JsonProperty("filter")
    private String filterValue;
    @JsonProperty
    private boolean inverted;

    public boolean isInverted() {
        return inverted;
    }

    public String filterValue() {
        return filterValue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MealTag && inverted == ((MealTag) o).inverted && Objects.equals(filterValue, ((MealTag) o).filterValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filterValue, inverted);
    }
}
