/*
 * Loads the article categories for the current user profile and exposes them, together with a
 * loading flag and two navigation events, through LiveData. It is registered as a lifecycle
 * observer. ON_CREATE subscribes to the profile change stream, and ON_RESUME fetches the user
 * once. Both paths end in refresh(user), which requests the categories on the io path and
 * publishes the result. A category click fetches the user again and chooses between the article
 * list and the premium screen. Every subscription is disposed through disposeOnDetach.
 */
package com.tellalio.android.argus.education

import android.app.Application

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.model.isPremium
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.education.articles.EduLibArticleListMetadata
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.withLoading
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import io.reactivex.android.schedulers.AndroidSchedulers

class EduLibDiscoverViewModel(application: Application) : DisposableViewModel(application),
    LifecycleObserver, Loadable {

    private val educationService: EduLibService = EduLibServiceImpl()
    private val userRepository: UserProfileRepository = UserProfileRepositoryImpl()
    private val eduLibMapper: EduLibMapper = EduLibMapperImpl()

    companion object {
        private const val LOG_TAG = "EduLibDiscoverViewModel"
    }

    val articleTopicListLiveData: MutableLiveData<List<EduLibArticleCategory>> by lazy {
        MutableLiveData<List<EduLibArticleCategory>>()
    }

    val loadingLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    val articleListScreenNavigation: MutableLiveData<EduLibArticleListMetadata> by lazy {
        MutableLiveData<EduLibArticleListMetadata>()
    }

    val premiumScreenNavigation: MutableLiveData<Any> by lazy {
        MutableLiveData<Any>()
    }

    /**
     * Every profile the repository emits triggers a new category load, so a profile change reloads
     * the list without waiting for a resume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun init() {
        userRepository.userProfileChanges()
            .subscribe({ user ->
                refresh(user)
            }, logOnError)
            .disposeOnDetach()
    }

    /**
     * Runs on each resume, so a screen that is created and then resumed requests categories at
     * least twice.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun refresh() {
        userRepository.getUser()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ user ->
                refresh(user)
            }, logOnError)
            .disposeOnDetach()
    }

    fun refresh(userProfile: UserProfile) {
        Log.d(LOG_TAG, "refreshing EduLib discover data")

        // Passing this to withLoading hands over the Loadable hook, which lets setLoadingVisible
        // drive loadingLiveData while the request runs. Errors are only logged, and the previous
        // list stays in place.
        educationService.provideArticleCategories(userProfile)
            .ioSingle()
            .withLoading(this)
            .subscribe({
                articleTopicListLiveData.value = it
            }, logOnError)
            .disposeOnDetach()
    }

    /**
     * Implements Loadable by forwarding the visibility flag to the LiveData the view observes.
     */
    override fun setLoadingVisible(visible: Boolean) {
        loadingLiveData.value = visible
    }

    /**
     * The current user is fetched for each click. Non-premium topics always open the article list.
     * Premium topics open it only for premium users, and everyone else gets a premium screen
     * event.
     */
    fun onArticleCategoryClick(articleTopic: EduLibCourse) {
        userRepository.getUser()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ user ->
                if (articleTopic.isPremium) {
                    if (user.isPremium) {
                        launchArticleListScreen(articleTopic)
                    } else {
                        // The value is a new empty object that serves purely as a signal and
                        // carries no data.
                        premiumScreenNavigation.value = Any()
                    }
                } else {
                    launchArticleListScreen(articleTopic)
                }
            }, logOnError)
            .disposeOnDetach()
    }

    private fun launchArticleListScreen(articleTopic: EduLibCourse) {
        articleListScreenNavigation.value = eduLibMapper.mapToMetadata(articleTopic)
    }

}
