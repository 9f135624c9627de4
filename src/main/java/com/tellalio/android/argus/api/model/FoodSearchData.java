/*
 * Plain Java bean for one food entry. Jackson fills it through its setters, and it passes between
 * screens by Java serialization inside DataWrapper. Unknown JSON keys are ignored, so the server
 * can send fields the bean lacks.
 */
package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.UUID;

/** One food of a meal: its name, serving, number of servings and energy of one serving (kcal). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FoodSearchData implements Serializable {

    /**
     * Each new instance gets a random id, which setId or Jackson replaces when the data has an id
     * of its own.
     */
    private String id = UUID.randomUUID().toString();
    private String name;
    private ServingSizeData servingSize;
    private double numberOfServings = 1;
    private double calories;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public ServingSizeData getServingSize() { return servingSize; }
    public void setServingSize(ServingSizeData servingSize) { this.servingSize = servingSize; }
    public double getNumberOfServings() { return numberOfServings; }
    public void setNumberOfServings(double numberOfServings) { this.numberOfServings = numberOfServings; }
    public double getCalories() { return calories; }
    public void setCalories(double calories) { this.calories = calories; }

    /** The energy of all servings (kcal). */
    public double totalCalories() {
        // For example, 120 kcal per serving times 1.5 servings gives 180. numberOfServings starts
        // at 1, so a new entry counts one serving.
        return calories * numberOfServings;
    }
}
