package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.atomic.AtomicReference

/**
 * A list row that is deleted in two steps: a swipe to the left (or a tap on its delete icon)
 * slides the row open by [swipeMargin] and shows the confirm button behind it; a tap on that
 * button deletes the row, a tap on the mask closes it. One row is open at a time: [reference]
 * holds it.
 */
abstract class DeletableItem<VH : RecyclerView.ViewHolder, T>(private val reference: AtomicReference<ClosableView>) : ClosableView {

    abstract fun swipeMargin(): Float
    abstract fun confirmDeleteMaskView(): View?
    abstract fun confirmDeleteView(): View?
    abstract fun swipeView(): View?
    abstract fun deleteView(): View?

    fun open() {
        reference.getAndSet(this)?.takeIf { it !== this }?.close()
        swipeView()?.translationX = -swipeMargin()
        confirmDeleteView()?.visibility = View.VISIBLE
        confirmDeleteMaskView()?.visibility = View.VISIBLE
    }

    override fun close() {
        reference.compareAndSet(this, null)
        swipeView()?.translationX = 0f
        confirmDeleteView()?.visibility = View.INVISIBLE
        confirmDeleteMaskView()?.visibility = View.GONE
    }

    /**
     * Makes the row at [position] of [items] deletable; [onDeleted] removes it from the data, and
     * the adapter is told where the row was at that moment.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun enableSwipeAction(adapter: RecyclerView.Adapter<*>, position: Int, items: MutableList<T>, onDeleted: () -> Unit) {
        val item = items[position]
        close()
        deleteView()?.setOnClickListener { open() }
        confirmDeleteMaskView()?.setOnClickListener { close() }
        confirmDeleteView()?.setOnClickListener {
            val index = items.indexOf(item)
            close()
            onDeleted()
            if (index >= 0) adapter.notifyItemRemoved(index)
        }
        var downX = 0f
        swipeView()?.setOnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    false
                }
                MotionEvent.ACTION_MOVE -> {
                    view.translationX = (event.rawX - downX).coerceIn(-swipeMargin(), 0f)
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (downX - event.rawX > swipeMargin() / 2) open() else if (view.translationX != 0f) close()
                    false
                }
                else -> false
            }
        }
    }
}
