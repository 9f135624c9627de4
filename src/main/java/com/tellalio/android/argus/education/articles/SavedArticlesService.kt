/*
 * Stores saved articles in one JSON file through FileDirectory. Each change reads the whole list,
 * edits it and writes it all back.
 */
package com.tellalio.android.argus.education.articles

import com.tellalio.android.argus.files.FileDirectory
import com.tellalio.android.argus.files.FileDirectoryImpl
import io.reactivex.Completable
import io.reactivex.Single

/** The articles the user saved, kept on the device. */
interface SavedArticlesService {
    fun savedArticles(): Single<List<EduLibArticle>>

    fun containsArticle(article: EduLibArticle): Single<Boolean>

    fun saveArticle(article: EduLibArticle): Completable

    fun removeArticle(article: EduLibArticle): Completable
}

/** Keeps the saved articles, newest last, in one JSON file; an article is known by its id. */
class SavedArticlesServiceImpl(private val files: FileDirectory = FileDirectoryImpl()) : SavedArticlesService {

    private data class SavedArticles(val items: List<EduLibArticle>? = emptyList())

    /**
     * A missing file, a file for which readJsonFile gives null, and null items all read as an
     * empty list.
     */
    private fun read(): List<EduLibArticle> =
        if (files.fileExists(FILE_NAME)) files.readJsonFile(FILE_NAME, SavedArticles::class.java)?.items.orEmpty() else emptyList()

    private fun write(articles: List<EduLibArticle>) = files.createOrWriteJsonToExistingFile(FILE_NAME, SavedArticles(articles))

    /**
     * Nothing is read until subscription, and then the read runs on the subscribing thread, as no
     * scheduler is set here.
     */
    override fun savedArticles(): Single<List<EduLibArticle>> = Single.fromCallable { read() }

    override fun containsArticle(article: EduLibArticle): Single<Boolean> =
        savedArticles().map { saved -> saved.any { it.id == article.id } }

    override fun saveArticle(article: EduLibArticle): Completable =
        Completable.fromAction { write(read().filter { it.id != article.id } + article) }

    override fun removeArticle(article: EduLibArticle): Completable =
        Completable.fromAction { write(read().filter { it.id != article.id }) }

    companion object {
        private const val FILE_NAME = "educationLibrarySavedArticles.json"
    }
}
