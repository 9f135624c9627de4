package com.tellalio.android.argus.education

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.education.articles.EduLibArticle
import com.tellalio.android.argus.education.articles.EduLibTag
import io.reactivex.Completable
import io.reactivex.Single

/** The education library: categories, courses and articles, read from the cache files or the library's endpoints. */
interface EduLibService {
    fun provideArticleCategories(userProfile: UserProfile): Single<List<EduLibArticleCategory>>

    fun provideArticles(userProfile: UserProfile): Single<List<EduLibArticle>>

    fun provideTags(): Single<List<EduLibTag>>

    fun cacheLibraryData(): Completable

    fun isEducationLibraryEnabled(): Boolean
}
