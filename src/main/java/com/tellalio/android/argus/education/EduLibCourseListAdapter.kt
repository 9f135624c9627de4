/*
 * Binds each course to a row showing its title in the course's own color, an image, and a lock
 * icon only for premium courses. A click on a row hands that course to onCourseClick. clearItems
 * and addItems only edit the backing list, and notifyItemsChanged redraws every row.
 */
package com.tellalio.android.argus.education

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader

class EduLibCourseListAdapter(
    private val items: MutableList<EduLibCourse> = mutableListOf(),
    private val onCourseClick: (EduLibCourse) -> Unit,
) : RecyclerView.Adapter<EduLibArticleViewHolder>() {

    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EduLibArticleViewHolder {
        context = parent.context
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_edu_lib_course, parent, false)
        val holder = EduLibArticleViewHolder(itemView)

        // Attached once per created holder, the listener reads the position at click time, so it
        // stays right after the holder is rebound; NO_POSITION means the holder has no adapter
        // row, e.g. while being removed, so the click is dropped.
        itemView.setOnClickListener {
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            val clickedItem = items[position]
            onCourseClick.invoke(clickedItem)
        }

        return holder
    }

    override fun onBindViewHolder(holder: EduLibArticleViewHolder, position: Int) {
        val item = items[position]
        bindTitle(holder, item)
        bindImage(holder, item)
        bindPremiumLock(holder, item)
    }

    private fun bindPremiumLock(holder: EduLibArticleViewHolder, item: EduLibCourse) {
        // Both branches set visibility because holders are recycled; without GONE a non-premium
        // course could keep an earlier row's lock.
        holder.premiumLockImage.visibility = if (item.isPremium) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun bindTitle(holder: EduLibArticleViewHolder, item: EduLibCourse) {
        holder.title.text = item.title
        holder.title.setTextColor(item.titleColor)
    }

    private fun bindImage(holder: EduLibArticleViewHolder, item: EduLibCourse) {
        PicassoImageLoader.cancelCurrentLoadInto(item.image, holder.image, R.color.light_gray)
    }

    override fun getItemCount() = items.size

    fun clearItems() {
        items.clear()
    }

    fun addItems(items: List<EduLibCourse>) {
        this.items.addAll(items)
    }

    fun notifyItemsChanged() {
        notifyDataSetChanged()
    }
}
