package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** A food's serving: its unit (for example "g" or "cup") and its weight in that unit. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServingSizeData implements Serializable {

    private String unit;
    private String servingWeight;

    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public String getServingWeight() { return servingWeight; }
    public void setServingWeight(String servingWeight) { this.servingWeight = servingWeight; }
}
