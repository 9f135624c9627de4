package com.tellalio.android.argus.education

/** One Discover row: a category with its horizontal list of courses. */
data class EduLibArticleCategory(val title: String, val courses: List<EduLibCourse>)

/** A course tile; [image] is null when the course has none; [articleIds] are the ids of the course's articles the user may read, in order. */
data class EduLibCourse(
    val title: String,
    val titleColor: Int,
    val image: String?,
    val description: String,
    val isPremium: Boolean,
    val articleIds: List<String>,
)
