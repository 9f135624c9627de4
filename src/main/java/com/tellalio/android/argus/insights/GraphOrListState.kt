package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.utils.span_range.SpanType
import com.tellalio.android.argus.utils.span_range.TimeSpanFilteringInput
import java.util.LinkedList

enum class GraphOrListStateType {
    GRAPH, LIST
}

interface GraphOrListStateChangedListener {
    fun onGraphOrListStateChanged(graphOrListState: GraphOrListState)
}

/**
 * Shows check-ins as a graph or as a list.
 */
interface GraphOrListStateOwner {
    fun getType(): String? = null
    fun getSubtype(): String? = null
    fun switchToGraphView()
    fun switchToListView()
    fun loadListItems(items: List<InsightListItem>)
    fun loadGraphItems(items: List<InsightGraphItem>, filteringData: TimeSpanFilteringInput)
}

/**
 * Whether the owner shows its check-ins as a graph or as a list; init() switches the owner's view,
 * loadItems() hands the check-ins to it in that form.
 */
abstract class GraphOrListState(protected val owner: GraphOrListStateOwner) {

    abstract fun init()

    abstract fun loadItems(checkIns: LinkedList<CheckIn>, input: TimeSpanFilteringInput?)

    /** Before the first span is chosen, the week grouped by day, as the statistics start. */
    protected fun inputOrDefault(input: TimeSpanFilteringInput?) = input
            ?: TimeSpanFilteringInput(SpanType.WEEK, ByDayGroupingMode())

    companion object {
        @JvmStatic
        fun create(type: GraphOrListStateType, owner: GraphOrListStateOwner): GraphOrListState =
                if (type == GraphOrListStateType.GRAPH) GraphState(owner) else ListState(owner)
    }
}

class GraphState(owner: GraphOrListStateOwner) : GraphOrListState(owner) {
    override fun init() = owner.switchToGraphView()

    override fun loadItems(checkIns: LinkedList<CheckIn>, input: TimeSpanFilteringInput?) {
        val points = checkIns.sortedBy { it.timeStamp }
                .map { InsightGraphItem(it, it.timeStamp, it.getPropertyAsDouble("value").toFloat()) }
        owner.loadGraphItems(points, inputOrDefault(input))
    }
}

class ListState(owner: GraphOrListStateOwner) : GraphOrListState(owner) {
    override fun init() = owner.switchToListView()

    override fun loadItems(checkIns: LinkedList<CheckIn>, input: TimeSpanFilteringInput?) {
        val filtering = inputOrDefault(input)
        owner.loadListItems(InsightsListItemsMapperImpl().map(checkIns, filtering.groupingMode, filtering.spanType))
    }
}
