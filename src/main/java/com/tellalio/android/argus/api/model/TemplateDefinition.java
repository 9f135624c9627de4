package com.tellalio.android.argus.api.model;

/** A fixed value that an activity's check-in is logged with, without asking the user. */
public class TemplateDefinition {
    private final double value;

    public TemplateDefinition(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
