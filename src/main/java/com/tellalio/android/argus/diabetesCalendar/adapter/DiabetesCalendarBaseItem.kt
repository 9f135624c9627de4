/*
 * Adapts one plan data item to a row of the flexible adapter. Binding writes the item's title and
 * shows the check mark only when the item is completed. Equality and hash follow the wrapped data
 * item, so a row rebuilt from equal data counts as the same row when the list is replaced.
 */
package com.tellalio.android.argus.diabetesCalendar.adapter

import android.view.View
import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.diabetesCalendar.model.BaseDiabetesDataItem
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/** A row of the plan list: its title and, once done, a check mark. */
class DiabetesCalendarBaseItem(private val item: BaseDiabetesDataItem) :
        AbstractFlexibleItem<DiabetesCalendarBaseItem.ViewHolder>() {

    fun getItem(): BaseDiabetesDataItem? = item

    override fun equals(other: Any?) = other is DiabetesCalendarBaseItem && other.item == item

    override fun hashCode() = item.hashCode()

    override fun getLayoutRes() = R.layout.diabetes_plan_item

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>) = ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: List<Any>) {
        holder.title.text = item.title
        // INVISIBLE rather than GONE keeps the mark's space, so titles line up whether the item is
        // done or not.
        holder.done.visibility = if (item.completed) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Looks up both views once per holder, so each bind only sets text and visibility.
     */
    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val title: TextView = view.findViewById(R.id.diabetesPlanItemTitle)
        val done: TextView = view.findViewById(R.id.diabetesPlanItemDone)
    }
}
