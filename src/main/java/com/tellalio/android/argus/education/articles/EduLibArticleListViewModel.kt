/*
 * Backs one course's article list. init posts the course header at once, then loads the user and
 * asks the education service for the articles that user may read. It keeps only the articles the
 * course lists. A tap on an article is posted to articleScreenNavigation for the screen to act on.
 */
package com.tellalio.android.argus.education.articles

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.education.EduLibService
import com.tellalio.android.argus.education.EduLibServiceImpl
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError

/** The article list of one course: its header and the course's articles that the user may read. */
class EduLibArticleListViewModel(application: Application) : DisposableViewModel(application) {

    private val educationService: EduLibService = EduLibServiceImpl()
    private val userRepository: UserProfileRepository = UserProfileRepositoryImpl()

    val topViewsLiveData = MutableLiveData<EduLibArticleListMetadata>()
    val articleListLiveData = MutableLiveData<List<EduLibArticle>>()
    val articleScreenNavigation = MutableLiveData<EduLibArticle>()

    fun init(metadata: EduLibArticleListMetadata) {
        topViewsLiveData.value = metadata
        userRepository.getUser()
            .flatMap { educationService.provideArticles(it) }
            .ioSingle()
            .subscribe({ articles ->
                val byId = articles.associateBy { it.id }
                // Order follows the course's ids, and ids with no returned article are dropped.
                // For example, ids [a, b, c] with articles b and a give [a, b].
                articleListLiveData.value = metadata.articleIds.mapNotNull { byId[it] }
            }, logOnError)
            .disposeOnDetach()
    }

    fun onArticleClick(article: EduLibArticle) {
        articleScreenNavigation.value = article
    }
}
