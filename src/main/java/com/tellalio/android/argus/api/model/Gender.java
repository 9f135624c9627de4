/*
 * Gender as Jackson reads and writes it, using the lowercase strings male and female.
 */
package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum Gender {
    @JsonProperty("male") MALE,
    @JsonProperty("female") FEMALE
}
