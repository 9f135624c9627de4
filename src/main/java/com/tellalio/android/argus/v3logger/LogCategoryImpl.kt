package com.tellalio.android.argus.v3logger

/** A logger category: its check-in type id, its shown name and its kind. */
class LogCategoryImpl(val id: String, val name: String, val type: Type)
