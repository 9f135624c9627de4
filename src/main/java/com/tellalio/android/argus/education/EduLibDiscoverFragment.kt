/*
 * Hosts the course discovery list: it wraps the RecyclerView in an EduLibCoursesListView, feeds it
 * from EduLibDiscoverViewModel and reacts to the view model's loading and navigation LiveData.
 * Course clicks go to the view model. Its article-list navigation starts
 * EduLibArticleListActivity, and its premium navigation calls startPremiumPurchaseActivity, which
 * subclasses implement.
 */
package com.tellalio.android.argus.education

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.education.articles.EduLibArticleListActivity

abstract class EduLibDiscoverFragment : Fragment(), Loadable {

    private lateinit var articleTopicList: EduLibCoursesListView

    private val viewModel by viewModels<EduLibDiscoverViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_edu_lib_discover, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(requireView()) {
            val recyclerView = findViewById<RecyclerView>(R.id.articleCategoryRecyclerView)
            articleTopicList = EduLibCoursesListView(recyclerView) { articleTopic: EduLibCourse ->
                viewModel.onArticleCategoryClick(articleTopic)
            }
        }
        // Must run after articleTopicList is assigned, since the list observer writes into it.
        initViewModel()
    }

    private fun initViewModel() {
        // The view model's lifecycle hooks and every observer are tied to the view's lifecycle
        // rather than the fragment's, so they stop when the view is destroyed and a recreated view
        // gets fresh ones.
        viewLifecycleOwner.lifecycle.addObserver(viewModel)
        viewModel.articleTopicListLiveData.observe(viewLifecycleOwner) { articleTopicList.loadItems(it) }
        viewModel.loadingLiveData.observe(viewLifecycleOwner) { isVisible ->
            setLoadingVisible(isVisible)
        }
        viewModel.articleListScreenNavigation.observe(viewLifecycleOwner) { metadata ->
            EduLibArticleListActivity.start(this, metadata)
        }
        viewModel.premiumScreenNavigation.observe(viewLifecycleOwner) {
            startPremiumPurchaseActivity()
        }
    }

    override fun setLoadingVisible(visible: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.loader).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    abstract fun startPremiumPurchaseActivity()

}
