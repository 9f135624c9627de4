/*
 * Shows each article category as a title followed by a nested list of its courses, and passes
 * course clicks on to onCourseClick. The nested list runs on an EduLibCourseListAdapter that is
 * created once per view holder and refilled when the holder is reused. clearItems and addItems
 * change the backing list without notifying, so callers must call notifyItemsChanged afterwards.
 */
package com.tellalio.android.argus.education

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.core.R

class EduLibArticleCategoryListAdapter(
    private val items: MutableList<EduLibArticleCategory> = mutableListOf(),
    private val onCourseClick: (EduLibCourse) -> Unit,
) : RecyclerView.Adapter<EduLibArticleCategoryViewHolder>() {

    /**
     * Set from the parent in onCreateViewHolder, which runs before any bind, so bindTitle can
     * resolve the color resource.
     */
    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EduLibArticleCategoryViewHolder {
        context = parent.context
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_edu_lib_article_category, parent, false)
        return EduLibArticleCategoryViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: EduLibArticleCategoryViewHolder, position: Int) {
        val item = items[position]
        bindTitle(holder, item)
        bindArticleTopics(holder, item)
    }

    private fun bindArticleTopics(holder: EduLibArticleCategoryViewHolder, articleTopic: EduLibArticleCategory) {
        // A recycled holder keeps the course adapter from an earlier category, so it is refilled
        // rather than replaced; the cast expects no other adapter type on this view.
        val adapter = holder.articleTopicListView.adapter
        if (adapter == null) {
            // toMutableList copies the courses, so a later clearItems on the nested adapter never
            // empties the category's own list.
            holder.articleTopicListView.adapter = EduLibCourseListAdapter(articleTopic.courses.toMutableList(), onCourseClick)
        } else {
            val articleAdapter = adapter as EduLibCourseListAdapter
            articleAdapter.clearItems()
            articleAdapter.addItems(articleTopic.courses)
            articleAdapter.notifyItemsChanged()
        }
    }

    private fun bindTitle(holder: EduLibArticleCategoryViewHolder, articleTopic: EduLibArticleCategory) {
        holder.title.text = articleTopic.title
        holder.title.setTextColor(ContextCompat.getColor(context, R.color.grey_color))
    }

    override fun getItemCount() = items.size

    fun clearItems() {
        items.clear()
    }

    fun addItems(items: List<EduLibArticleCategory>) {
        this.items.addAll(items)
    }

    fun notifyItemsChanged() {
        notifyDataSetChanged()
    }
}
