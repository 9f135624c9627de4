package com.tellalio.android.argus.education.articles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.logOnError

/** The Saved Articles page: the saved articles, read again each time the page resumes. */
class EduLibSavedArticlesFragment : Fragment() {

    private val savedArticlesService: SavedArticlesService = SavedArticlesServiceImpl()
    private lateinit var articlesListView: ArticlesListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_edu_lib_saved_articles, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        articlesListView = ArticlesListView(view.findViewById<RecyclerView>(R.id.savedArticlesRecyclerView)) {
            EduLibArticleActivity.start(requireActivity(), it)
        }
    }

    override fun onResume() {
        super.onResume()
        // The file is read on this thread, so the list is loaded before subscribe returns.
        savedArticlesService.savedArticles().subscribe({ articlesListView.loadItems(it) }, logOnError)
    }
}
