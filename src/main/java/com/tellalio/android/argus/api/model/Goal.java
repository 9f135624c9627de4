package com.tellalio.android.argus.api.model;

/** A goal's target value and the period it counts over ("day", or null for a standing goal such as weight). */
public class Goal {
    private final String timePeriod;
    private final Double value;

    public Goal(String timePeriod, Double value) {
        this.timePeriod = timePeriod;
        this.value = value;
    }

    public String getTimePeriod() {
        return timePeriod;
    }

    public Double getValue() {
        return value;
    }
}
