/*
 * Binds each food of a fixed list into a cell_food row. The details line takes the servings, the
 * serving weight and unit (empty text when the food has no serving size), and the energy truncated
 * to whole kcal. The list is read as given, so changes to it need the adapter notified or
 * replaced.
 */
package com.tellalio.android.argus.calories.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.FoodSearchData

/**
 * The foods of a meal: name, servings and energy; a tap on a food goes to the listener.
 */
class FoodAdapter(private val foods: List<FoodSearchData>, private val context: Context,
                  private val listener: OnFoodItemClickedListener) : RecyclerView.Adapter<FoodAdapter.Holder>() {

    fun interface OnFoodItemClickedListener {
        fun onFoodItemClicked(item: FoodSearchData)
    }

    /**
     * Looks up both text views once per row so binding does not search the layout again.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.food_name)
        val details: TextView = view.findViewById(R.id.food_details)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.cell_food, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val food = foods[position]
        holder.name.text = food.name
        holder.details.text = context.getString(R.string.food_details, food.numberOfServings,
            food.servingSize?.let { "${it.servingWeight} ${it.unit}" } ?: "", food.totalCalories().toInt())
        // The click listener is set on every bind, so a recycled row reports the food it currently
        // shows.
        holder.itemView.setOnClickListener { listener.onFoodItemClicked(food) }
    }

    override fun getItemCount() = foods.size
}
