package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/** The unit system of a profile. */
public enum UnitsType {
    @JsonProperty("metric") METRIC,
    @JsonProperty("imperial") IMPERIAL;

    public static final UnitsType DEFAULT = METRIC;
}
