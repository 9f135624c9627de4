/*
 * Process-wide source of the tags each check-in type offers. Only a type equal to "heartrate",
 * ignoring case, has any tags.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments

/**
 * The tags a check-in type offers.
 */
class TagListFactory private constructor() {

    private val heartRateTags = listOf(
            TagElement("resting", "Resting"),
            TagElement("general", "General"),
            TagElement("before_workout", "Before workout"),
            TagElement("after_workout", "After workout"),
            TagElement("max_heart_rate", "Max heart rate"),
            TagElement("stressed", "Stressed"),
            TagElement("tired", "Tired")
    )

    /**
     * Returns a new list on each call, so callers may change it. Any other type gets an empty
     * list.
     */
    fun getTagsByType(type: String): ArrayList<TagElement> =
            if (type.equals("heartrate", ignoreCase = true)) ArrayList(heartRateTags) else ArrayList()

    companion object {
        private val instance = TagListFactory()

        @JvmStatic
        fun getInstance(): TagListFactory = instance
    }
}
