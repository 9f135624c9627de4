/*
 * Backs a RecyclerView that mixes date headers and check-in rows from a list of InsightListItem.
 * Headers are plain TextViews in the default locale's full date style; check-in rows are created
 * and filled by the CheckInListViewBinder set on the adapter. Each bind installs a click listener
 * that wraps the row's data in one of the three event classes. loadItems swaps the whole list and
 * notifies both the RecyclerView and observers added through registerDataSetObserver.
 */
package com.tellalio.android.argus.insights

import android.database.DataSetObservable
import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.utils.span_range.SpanType
import java.text.DateFormat
import java.util.Date

class InsightDateClickEvent(val date: Date, val spanType: SpanType)

class InsightItemClickEvent(val checkIn: ICheckIn)

class InsightItemWorkoutEvent(val checkIn: ICheckIn)

/**
 * The insights list: date headers and check-in rows drawn by the [checkInListViewBinder]. A tap on
 * a header, a check-in or a workout log is handed to the matching callback.
 */
class InsightsAdapter(
        items: List<InsightListItem>,
        private val onDateClick: (InsightDateClickEvent) -> Unit,
        private val onItemClick: (InsightItemClickEvent) -> Unit,
        private val onWorkoutClick: (InsightItemWorkoutEvent) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<InsightListItem> = items
    /**
     * A second observer channel, apart from RecyclerView's own, for listeners added through
     * registerDataSetObserver.
     */
    private val observable = DataSetObservable()
    var checkInListViewBinder: CheckInListViewBinder? = null

    private class HeaderHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    private class CheckInHolder(val holder: CheckInListViewBinder.CheckInViewHolder) : RecyclerView.ViewHolder(holder.rootView)

    override fun getItemCount() = items.size

    /**
     * Counts only check-in rows: 2 headers and 5 check-ins give 7 rows but 5 here.
     */
    fun getCheckInItemCount() = items.count { it is InsightCheckInItem }

    fun registerDataSetObserver(observer: DataSetObserver) = observable.registerObserver(observer)

    fun loadItems(newItems: List<InsightListItem>) {
        items = newItems
        notifyDataSetChanged()
        observable.notifyChanged()
    }

    /**
     * 0 marks a header and 1 a check-in row; onCreateViewHolder picks the holder by this value.
     */
    override fun getItemViewType(position: Int) = if (items[position] is InsightDateItem) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) {
            HeaderHolder(inflater.inflate(R.layout.insights_list_header, parent, false) as TextView)
        } else {
            // The binder must be set before the first check-in row is created, or !! throws.
            CheckInHolder(checkInListViewBinder!!.createView(inflater, parent))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is HeaderHolder && item is InsightDateItem) {
            holder.textView.text = DateFormat.getDateInstance(DateFormat.FULL).format(item.date)
            holder.textView.setOnClickListener { onDateClick(InsightDateClickEvent(item.date, item.spanType)) }
        } else if (holder is CheckInHolder && item is InsightCheckInItem) {
            checkInListViewBinder!!.renderView(item.checkIn, holder.holder)
            holder.holder.position = position
            holder.itemView.setOnClickListener {
                // A check-in of type "workout_log" goes to the workout callback; any other type
                // goes to the item callback.
                if (item.checkIn.type == "workout_log") onWorkoutClick(InsightItemWorkoutEvent(item.checkIn))
                else onItemClick(InsightItemClickEvent(item.checkIn))
            }
        }
    }
}
