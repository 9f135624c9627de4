package com.tellalio.android.argus.check_ins.details.sections.fragments

import java.io.Serializable

/**
 * The text of the tag picker's first row, which clears the selection.
 */
class SelectNoTagsViewMetadata(val text: String) : Serializable
