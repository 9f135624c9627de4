package com.tellalio.android.argus

import java.util.Locale

/**
 * Splits the #hashtags out of a note: "Morning #Resting" gives the note "Morning" and the tag
 * "resting".
 */
class TagExtractor {

    class Result(@JvmField val withoutTags: String?, @JvmField val tags: List<String>)

    fun extractTags(note: String?): Result {
        if (note == null) return Result(null, emptyList())
        val tags = TAG.findAll(note).map { it.groupValues[1].lowercase(Locale.US) }.distinct().toList()
        val withoutTags = note.replace(TAG, "").replace(Regex("\\s+"), " ").trim()
        return Result(withoutTags, tags)
    }

    private companion object {
        val TAG = Regex("#(\\w+)")
    }
}
