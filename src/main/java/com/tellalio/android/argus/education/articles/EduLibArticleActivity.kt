/*
 * Shows one article and lets the user save or unsave it. The views only mirror LiveData from
 * EduLibArticleViewModel, and clicks go back to it. The article arrives as a Serializable extra
 * that start puts into the intent, and onCreate hands it to the view model once all observers are
 * registered.
 */
package com.tellalio.android.argus.education.articles

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import com.bumptech.glide.Glide
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.framework.DisposableActivity

/** One article, with the button that saves or unsaves it. */
class EduLibArticleActivity : DisposableActivity() {

    /**
     * The viewModels delegate creates the view model lazily and keeps it across configuration
     * changes.
     */
    private val viewModel: EduLibArticleViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edu_lib_article)

        val saveButton = findViewById<Button>(R.id.saveArticleButton)
        // The button's selected state stands for "saved", so a tap asks for the opposite: a
        // selected button requests unsaving.
        saveButton.setOnClickListener { viewModel.onSaveClick(!saveButton.isSelected) }
        with(viewModel) {
            titleLiveData.observe(this@EduLibArticleActivity) { findViewById<TextView>(R.id.articleTitle).text = it }
            authorLiveData.observe(this@EduLibArticleActivity) { findViewById<TextView>(R.id.articleAuthor).text = it?.name }
            contentLiveData.observe(this@EduLibArticleActivity) { findViewById<TextView>(R.id.articleContent).text = it }
            mainImageLiveData.observe(this@EduLibArticleActivity) {
                val image = findViewById<ImageView>(R.id.articleImage)
                // Glide.with(image) ties the load to the image view's lifecycle.
                Glide.with(image).load(it).into(image)
            }
            saveArticleButtonEnabled.observe(this@EduLibArticleActivity) { saveButton.isEnabled = it }
            saveArticleButtonSelected.observe(this@EduLibArticleActivity) {
                saveButton.isSelected = it
                saveButton.setText(if (it) R.string.edu_lib_unsave else R.string.edu_lib_save)
            }
            // Without the extra, the cast of null throws, so the activity must be opened through
            // start.
            init(intent.getSerializableExtra(ARTICLE_PARAM) as EduLibArticle)
        }
    }

    companion object {
        private const val ARTICLE_PARAM = "ARTICLE_PARAM"

        fun start(activity: Activity, article: EduLibArticle) {
            activity.startActivity(Intent(activity, EduLibArticleActivity::class.java).putExtra(ARTICLE_PARAM, article))
        }
    }
}
