/*
 * Delegates both directions to one default-configured Gson instance, created along with the
 * object.
 */
package com.tellalio.android.argus.serialization

import com.google.gson.Gson

/** [JsonService] over Gson. */
class GsonJsonServiceImpl : JsonService {
    private val gson = Gson()

    override fun toJson(content: Any): String = gson.toJson(content)

    override fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)
}
