/*
 * Lists articles in a RecyclerView, each row showing its title and author's name, and reports taps
 * through a callback. ArticleClickListener is one such callback; it passes the article to the
 * activity's view model. loadItems swaps in a whole new adapter instead of changing items in
 * place.
 */
package com.tellalio.android.argus.education.articles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.core.R

/** A vertical list of articles; a tap hands the article to [onArticleClick]. */
class ArticlesListView(private val recyclerView: RecyclerView, private val onArticleClick: (EduLibArticle) -> Unit) {

    init {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    /**
     * Until the first call, the RecyclerView has no adapter and shows nothing.
     */
    fun loadItems(items: List<EduLibArticle>) {
        recyclerView.adapter = ArticlesAdapter(items, onArticleClick)
    }

    private class ArticleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val author: TextView = view.findViewById(R.id.author)
    }

    private class ArticlesAdapter(
        private val items: List<EduLibArticle>,
        private val onArticleClick: (EduLibArticle) -> Unit,
    ) : RecyclerView.Adapter<ArticleViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleViewHolder {
            val holder = ArticleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_edu_lib_article, parent, false))
            holder.itemView.setOnClickListener {
                // The position is read at tap time, so a recycled holder opens the item it now
                // shows. A tap that finds NO_POSITION, as while the row is being removed, is
                // ignored.
                if (holder.adapterPosition != RecyclerView.NO_POSITION) onArticleClick(items[holder.adapterPosition])
            }
            return holder
        }

        override fun onBindViewHolder(holder: ArticleViewHolder, position: Int) {
            holder.title.text = items[position].title
            // An article without an author leaves this field empty.
            holder.author.text = items[position].author?.name
        }

        override fun getItemCount() = items.size
    }
}

/** Opens an article of the list through the list's view model. */
class ArticleClickListener(private val activity: EduLibArticleListActivity) : (EduLibArticle) -> Unit {
    override fun invoke(article: EduLibArticle) = activity.viewModel.onArticleClick(article)
}
