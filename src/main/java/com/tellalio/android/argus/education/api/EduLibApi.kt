package com.tellalio.android.argus.education.api

import com.google.gson.annotations.SerializedName

/**
 * The education library's Retrofit API. The library is read through its record endpoints by
 * EduLibServiceImpl, so this interface declares no calls.
 */
interface EduLibApi

/** The records of the library's tables: the record's "fields" plus its "id"; link fields hold record ids. */
data class EduLibApiCategory(val id: String?, val title: String?, val courses: List<String>?)

data class EduLibApiCourse(
    val id: String?,
    @SerializedName("course_name") val courseName: String?,
    val description: String?,
    val image: String?,
    @SerializedName("title_color") val titleColor: String?,
    val premium: Boolean?,
    val articles: List<String>?,
)

data class EduLibApiArticle(
    val id: String?,
    @SerializedName("article_name") val articleName: String?,
    val author: List<String>?,
    val image: String?,
    val content: String?,
    val tags: List<String>?,
    val premium: Boolean?,
)

data class EduLibApiAuthor(val id: String?, @SerializedName("author_name") val authorName: String?, val image: String?)

data class EduLibApiTag(val id: String?, @SerializedName("tag_name") val tagName: String?)
