package com.tellalio.android.argus.check_ins.details.sections.fragments

import java.io.Serializable

/**
 * A check-in tag: the id stored on check-ins and the text shown for it.
 */
class TagElement(val id: String, val text: String) : Serializable
