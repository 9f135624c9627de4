package com.tellalio.android.argus.serialization

/** Turns objects into JSON text and back. */
interface JsonService {
    fun toJson(content: Any): String

    fun <T> fromJson(json: String, type: Class<T>): T
}
