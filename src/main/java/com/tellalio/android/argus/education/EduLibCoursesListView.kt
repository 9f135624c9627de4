/*
 * Shows the Discover categories as a vertical list. The class puts a LinearLayoutManager and a
 * category adapter on the given RecyclerView and hands the course click callback to that adapter.
 * The two view holders look up a category row's title and nested list, and a tile's title, image
 * and premium lock view.
 */
package com.tellalio.android.argus.education

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.core.R

/** The Discover list: one row per category, each with its courses. */
class EduLibCoursesListView(recyclerView: RecyclerView, onCourseClick: (EduLibCourse) -> Unit) {
    private val adapter = EduLibArticleCategoryListAdapter(onCourseClick = onCourseClick)

    init {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
    }

    /**
     * The list is replaced, not appended to: the old items are cleared before the new ones are
     * added, and the adapter is told of the change once, at the end.
     */
    fun loadItems(items: List<EduLibArticleCategory>) {
        adapter.clearItems()
        adapter.addItems(items)
        adapter.notifyItemsChanged()
    }
}

class EduLibArticleCategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.title)
    val articleTopicListView: RecyclerView = view.findViewById(R.id.articleTopicListView)
}

class EduLibArticleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.title)
    val image: ImageView = view.findViewById(R.id.image)
    val premiumLockImage: View = view.findViewById(R.id.premiumLockImage)
}
