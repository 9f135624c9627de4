package com.tellalio.android.argus.v3logger

/** What a logger form fills in: its category and the social part of the entry. */
abstract class CategoryModel(val category: LogCategoryImpl) {
    val socialModel = SocialModel()

    /** The entry's photo (a local file path), notes, time (ms since the epoch) and tags. */
    class SocialModel {
        var imageUrl: String? = null
        var notes: String? = null
        var timestamp: Long = System.currentTimeMillis()
        var tags: List<String>? = null
    }
}
