/*
 * Turns the library's raw records, which point at each other by id, into the category, course,
 * article and tag models the screens show. map first runs mapArticles to learn which article ids
 * the user may read. It then builds each category's courses from its course links and keeps only
 * those readable ids. mapToMetadata later turns one course into the header and id list of its
 * article screen.
 */
package com.tellalio.android.argus.education

import android.graphics.Color
import com.tellalio.android.argus.education.api.EduLibApiArticle
import com.tellalio.android.argus.education.api.EduLibApiAuthor
import com.tellalio.android.argus.education.api.EduLibApiCategory
import com.tellalio.android.argus.education.api.EduLibApiCourse
import com.tellalio.android.argus.education.api.EduLibApiTag
import com.tellalio.android.argus.education.articles.EduLibArticle
import com.tellalio.android.argus.education.articles.EduLibArticleAuthor
import com.tellalio.android.argus.education.articles.EduLibArticleListMetadata
import com.tellalio.android.argus.education.articles.EduLibTag

/**
 * The conversions from library records to screen models, with the user's premium state deciding
 * which articles are readable.
 */
interface EduLibMapper {
    fun map(
        categories: List<EduLibApiCategory>,
        authors: List<EduLibApiAuthor>,
        articles: List<EduLibApiArticle>,
        courses: List<EduLibApiCourse>,
        tags: List<EduLibApiTag>,
        isPremium: Boolean,
    ): List<EduLibArticleCategory>

    fun mapArticles(
        authors: List<EduLibApiAuthor>,
        articles: List<EduLibApiArticle>,
        tags: List<EduLibApiTag>,
        isPremium: Boolean,
    ): List<EduLibArticle>

    fun mapTags(tags: List<EduLibApiTag>): List<EduLibTag>

    fun mapToMetadata(course: EduLibCourse): EduLibArticleListMetadata
}

/**
 * Resolves the records' links by id. Premium articles are left out for users who are not premium;
 * a premium course keeps its premium flag, which the Discover page checks on opening it.
 */
class EduLibMapperImpl : EduLibMapper {

    override fun map(
        categories: List<EduLibApiCategory>,
        authors: List<EduLibApiAuthor>,
        articles: List<EduLibApiArticle>,
        courses: List<EduLibApiCourse>,
        tags: List<EduLibApiTag>,
        isPremium: Boolean,
    ): List<EduLibArticleCategory> {
        // For example, a course links articles a1, a2 and a9, a2 is premium and the user is not,
        // and no a9 record exists. Only a1 is readable, so the course keeps articleIds [a1].
        val readableArticleIds = mapArticles(authors, articles, tags, isPremium).map { it.id }.toSet()
        // Courses without an id cannot be linked and are dropped; for a repeated id, the last
        // record wins.
        val coursesById = courses.filter { it.id != null }.associateBy { it.id }
        // Every category yields one row, even when none of its course links resolve. Links that
        // match no course are skipped, and the rest keep the category's order.
        return categories.map { category ->
            val categoryCourses = category.courses.orEmpty().mapNotNull { coursesById[it] }.map { course ->
                EduLibCourse(
                    title = course.courseName.orEmpty(),
                    titleColor = parseColor(course.titleColor),
                    image = course.image?.takeIf { it.isNotBlank() },
                    description = course.description.orEmpty(),
                    isPremium = course.premium == true,
                    articleIds = course.articles.orEmpty().filter { it in readableArticleIds },
                )
            }
            EduLibArticleCategory(category.title.orEmpty(), categoryCourses)
        }
    }

    override fun mapArticles(
        authors: List<EduLibApiAuthor>,
        articles: List<EduLibApiArticle>,
        tags: List<EduLibApiTag>,
        isPremium: Boolean,
    ): List<EduLibArticle> {
        val authorsById = authors.associateBy { it.id }
        // Tag links that resolve to nothing, or to a tag without a name, drop out of an article's
        // tags.
        val tagsById = tags.associateBy { it.id }
        // The filter makes id non-null for the !! below, and premium articles pass only for
        // premium users. Only the first author link is used, and the author is null when that link
        // resolves to nothing.
        return articles
            .filter { it.id != null && (isPremium || it.premium != true) }
            .map { article ->
                EduLibArticle(
                    id = article.id!!,
                    title = article.articleName.orEmpty(),
                    author = article.author?.firstOrNull()?.let { authorsById[it] }
                        ?.let { EduLibArticleAuthor(it.authorName.orEmpty(), it.image.orEmpty()) },
                    imageUrl = article.image.orEmpty(),
                    content = article.content.orEmpty(),
                    tags = mapTags(article.tags.orEmpty().mapNotNull { tagsById[it] }),
                    isPremium = article.premium == true,
                )
            }
    }

    override fun mapTags(tags: List<EduLibApiTag>): List<EduLibTag> =
        tags.mapNotNull { tag -> tag.tagName?.let { EduLibTag(it) } }

    override fun mapToMetadata(course: EduLibCourse): EduLibArticleListMetadata =
        EduLibArticleListMetadata(course.title, course.titleColor, course.image.orEmpty(), course.description, ArrayList(course.articleIds))

    /**
     * Color.parseColor throws on text it cannot read, so a null or unreadable color such as "#12"
     * falls back to white, while "#FF0000" parses to red.
     */
    private fun parseColor(color: String?): Int =
        color?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: Color.WHITE
}
