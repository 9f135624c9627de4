/*
 * The food arrives as JSON under "data" from FoodUtils.editFoodItem, and the three fields are
 * filled from it. Save returns each field's text as a string and passes that JSON back untouched,
 * so the edits travel beside the food and not inside it.
 */
package com.tellalio.android.argus.calories

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import com.fasterxml.jackson.databind.ObjectMapper
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.utils.framework.DisposableActivity

/**
 * Edits a food's serving (unit, weight) and number of servings; Save returns them with the food
 * ("data", "unit", "servingWeight", "numberOfServings").
 */
class EditFoodActivity : DisposableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_food)
        val json = intent.getStringExtra("data")
        // A missing or malformed "data" extra makes readValue throw here, so the screen cannot
        // open without the food's JSON.
        val food = ObjectMapper().readValue(json, FoodSearchData::class.java)
        title = food.name
        val unit = findViewById<EditText>(R.id.serving_unit)
        val weight = findViewById<EditText>(R.id.serving_weight)
        val servings = findViewById<EditText>(R.id.number_of_servings)
        // With no serving size both fields are left empty.
        unit.setText(food.servingSize?.unit)
        weight.setText(food.servingSize?.servingWeight)
        servings.setText(food.numberOfServings.toString())
        findViewById<android.view.View>(R.id.save_food).setOnClickListener {
            // Save does nothing unless the servings text parses as a number: "1.5" passes, while
            // "" or "abc" keeps the screen open. The parsed value is dropped and the raw text is
            // returned.
            servings.text.toString().toDoubleOrNull() ?: return@setOnClickListener
            setResult(Activity.RESULT_OK, Intent().putExtra("data", json)
                .putExtra("unit", unit.text.toString())
                .putExtra("servingWeight", weight.text.toString())
                .putExtra("numberOfServings", servings.text.toString()))
            finish()
        }
    }
}
