/*
 * Shows the articles for one topic, opened through either start overload, which puts the topic
 * metadata into the intent extras. onCreate sets the layout and styles the collapsing toolbar,
 * then observes three streams from the view model before handing it the metadata from the extras.
 * The header stream sets the toolbar title, title colour, background image and description. The
 * list stream fills the RecyclerView. The navigation stream opens EduLibArticleActivity for the
 * emitted value.
 */
package com.tellalio.android.argus.education.articles

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.bumptech.glide.Glide
import com.faltenreich.skeletonlayout.SkeletonLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

class EduLibArticleListActivity : DisposableActivity() {
    companion object {
        private const val ARTICLE_TOPIC_PARAM = "ARTICLE_TOPIC_PARAM"

        /**
         * Both overloads build the same intent, so the metadata always arrives under the same
         * extra key.
         */
        fun start(fragment: Fragment, articleListData: EduLibArticleListMetadata) {
            val context = fragment.requireContext()
            fragment.startActivity(createStartingIntent(context, articleListData))
        }

        fun start(activity: Activity, articleListData: EduLibArticleListMetadata) {
            activity.startActivity(createStartingIntent(activity, articleListData))
        }

        private fun createStartingIntent(
            context: Context,
            articleListData: EduLibArticleListMetadata
        ): Intent {
            val intent = Intent(context, EduLibArticleListActivity::class.java)
            intent.putExtra(ARTICLE_TOPIC_PARAM, articleListData)
            return intent
        }
    }

    /**
     * Scoped to this activity by viewModels(), so it survives configuration changes.
     */
    internal val viewModel: EduLibArticleListViewModel by viewModels()
    /**
     * Lazy because the getter calls findViewById, which only works after setContentView; the list
     * view is first built when the list stream emits.
     */
    private val articlesListView by lazy {
        ArticlesListView(articlesRecyclerView, ArticleClickListener(this))
    }

    /**
     * These getters call findViewById on every access instead of caching the view, and they must
     * not be read before setContentView.
     */
    private val toolbar: Toolbar
        get() = findViewById(R.id.toolbar)
    private val toolbarLayout: CollapsingToolbarLayout
        get() = findViewById(R.id.toolbar_layout)
    private val articlesRecyclerView: RecyclerView
        get() = findViewById(R.id.articlesRecyclerView)
    private val skeletonLayout: SkeletonLayout
        get() = findViewById(R.id.skeletonLayout)
    private val toolbarBackground: ImageView
        get() = findViewById(R.id.toolbarBackground)
    private val descriptionTextView: TextView
        get() = findViewById(R.id.descriptionTextView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edu_lib_article_list)
        initActionBar()

        initViewModel()
    }

    private fun initActionBar() {
        setSupportActionBar(toolbar)
        // White is set for both title states here, but the header observer replaces it with the
        // topic's own titleColor.
        val actionBarTextColor = resources.getColor(R.color.white, toolbarLayout.context.theme)
        toolbarLayout.setExpandedTitleColor(actionBarTextColor)
        toolbarLayout.setCollapsedTitleTextColor(actionBarTextColor)
        // The non-null assertion holds because setSupportActionBar was called just above.
        with(supportActionBar!!) {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
    }

    /**
     * Makes the toolbar's up arrow behave like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun initViewModel() {
        with(viewModel) {
            topViewsLiveData.observe(
                this@EduLibArticleListActivity,
                {
                    toolbarLayout.title = it.title
                    val colorStateList = ColorStateList.valueOf(it.titleColor)
                    toolbarLayout.setExpandedTitleTextColor(colorStateList)
                    toolbarLayout.setCollapsedTitleTextColor(colorStateList)
                    // The skeleton is shown while Glide loads the header image, with
                    // ToolbarImageListener attached to that request.
                    skeletonLayout.showSkeleton()
                    Glide.with(toolbarBackground)
                        .load(it.image)
                        .listener(ToolbarImageListener(this@EduLibArticleListActivity))
                        .into(toolbarBackground)
                    descriptionTextView.text = it.description
                }
            )

            articleListLiveData.observe(this@EduLibArticleListActivity, {
                articlesListView.loadItems(it)
            })

            articleScreenNavigation.observe(this@EduLibArticleListActivity, {
                EduLibArticleActivity.start(this@EduLibArticleListActivity, it)
            })

            // Both non-null assertions throw if the activity was started without the extra, so
            // launch it only through start.
            init(intent.extras!!.getParcelable(ARTICLE_TOPIC_PARAM)!!)
        }
    }
}
