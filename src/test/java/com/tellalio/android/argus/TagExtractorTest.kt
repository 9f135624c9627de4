/*
 * Checks how TagExtractor splits a note into plain text and hashtag names, including null input.
 */
package com.tellalio.android.argus

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TagExtractorTest {

    @Test
    fun splitsHashtagsOutOfTheNote() {
        val result = TagExtractor().extractTags("#Tired after  #work #tired run")
        assertEquals("after run", result.withoutTags)
        // The tags #Tired and #tired collapse to one lowercased tag, kept in first-seen order.
        assertEquals(listOf("tired", "work"), result.tags)

        val none = TagExtractor().extractTags(null)
        assertNull(none.withoutTags)
        assertEquals(emptyList<String>(), none.tags)
    }
}
