/*
 * Holds the state of a single-article screen and handles saving or unsaving it. The article must
 * be passed to init before anything else: it copies the fields into LiveData and asks
 * SavedArticlesService whether the article is already saved. onSaveClick disables the save button,
 * calls save or remove, and re-enables it when the call finishes. The selected state changes only
 * on success, and a toast reports either outcome.
 */
package com.tellalio.android.argus.education.articles

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.utils.getString
import com.tellalio.android.argus.utils.logOnError

class EduLibArticleViewModel(application: Application) :
    DisposableViewModel(application) {

    /**
     * lateinit, so onSaveClick before init throws UninitializedPropertyAccessException.
     */
    private lateinit var article: EduLibArticle
    /**
     * Each view model creates its own service instance.
     */
    private val savedArticlesService: SavedArticlesService = SavedArticlesServiceImpl()

    fun init(article: EduLibArticle) {
        this.article = article

        init()
    }

    val titleLiveData: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    val authorLiveData: MutableLiveData<EduLibArticleAuthor> by lazy {
        MutableLiveData<EduLibArticleAuthor>()
    }

    val mainImageLiveData: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    val contentLiveData: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    /**
     * This has no value until the first onSaveClick, which sets it false and then true again.
     */
    val saveArticleButtonEnabled: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    val saveArticleButtonSelected: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    private fun init() {
        titleLiveData.value = article.title
        authorLiveData.value = article.author
        mainImageLiveData.value = article.imageUrl
        contentLiveData.value = article.content

        // If the lookup fails, the article is shown as not saved rather than leaving the button
        // state unset.
        savedArticlesService
            .containsArticle(article)
            .subscribe(
                {
                    saveArticleButtonSelected.value = it
                },
                {
                    logOnError(it)
                    saveArticleButtonSelected.value = false
                },
            )
            .disposeOnDetach()
    }

    /**
     * shouldSave true saves the article and false removes it. The button stays disabled until that
     * call finishes, which blocks a second request in the meantime.
     */
    fun onSaveClick(shouldSave: Boolean) {
        saveArticleButtonEnabled.value = false

        // Setting LiveData.value requires the main thread, so these callbacks must be delivered
        // there.
        if (shouldSave) {
            savedArticlesService
                .saveArticle(article)
                .subscribe(
                    {
                        saveArticleButtonEnabled.value = true
                        saveArticleButtonSelected.value = true

                        val toastText = getString(R.string.saved_exclaim)
                        ToastUtils.makeInfoToast(getApplication<Application>(), toastText, Toast.LENGTH_LONG).show()
                    },
                    {
                        // On failure the selected state is left unchanged, so the button keeps
                        // showing the previous saved state.
                        ToastUtils.makeErrorToast(getApplication<Application>(), getString(R.string.error_while_saving), Toast.LENGTH_LONG).show()
                        logOnError(it)
                        saveArticleButtonEnabled.value = true
                    }
                )
                .disposeOnDetach()
        } else {
            savedArticlesService
                .removeArticle(article)
                .subscribe(
                    {
                        saveArticleButtonEnabled.value = true
                        saveArticleButtonSelected.value = false

                        val toastText = getString(R.string.unsaved_exclaim)
                        ToastUtils.makeInfoToast(getApplication<Application>(), toastText, Toast.LENGTH_LONG).show()
                    },
                    {
                        // Removal failures use the same error_while_saving text as save failures.
                        ToastUtils.makeErrorToast(getApplication<Application>(), getString(R.string.error_while_saving), Toast.LENGTH_LONG).show()
                        logOnError(it)
                        saveArticleButtonEnabled.value = true
                    }
                )
                .disposeOnDetach()
        }
    }
}
