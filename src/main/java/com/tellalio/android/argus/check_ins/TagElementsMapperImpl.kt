package com.tellalio.android.argus.check_ins

import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory

/**
 * Maps tag ids to the known tags; an unknown id shows as itself.
 */
class TagElementsMapperImpl {

    fun map(tagIds: List<String>): List<TagElement> {
        val known = TagListFactory.getInstance().getTagsByType("heartrate").associateBy { it.id }
        return tagIds.map { known[it] ?: TagElement(it, it) }
    }
}
