/*
 * Plain article, author and tag values. All are Serializable, so a whole article, with its author
 * and tags, can travel as an Intent extra.
 */
package com.tellalio.android.argus.education.articles

import java.io.Serializable

data class EduLibArticle(
    val id: String,
    val title: String,
    val author: EduLibArticleAuthor?,
    val imageUrl: String,
    val content: String,
    val tags: List<EduLibTag>,
    val isPremium: Boolean,
) : Serializable

data class EduLibArticleAuthor(val name: String, val image: String) : Serializable

data class EduLibTag(val name: String) : Serializable
