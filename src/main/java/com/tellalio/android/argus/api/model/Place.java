package com.tellalio.android.argus.api.model;

/** The named place a check-in was made at. */
public class Place {
    private final String name;

    public Place(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
