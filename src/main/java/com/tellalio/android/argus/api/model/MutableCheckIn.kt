package com.tellalio.android.argus.api.model

/**
 * A check-in still being made, whose values can be set.
 */
class MutableCheckIn(type: String, subtype: String?) : CheckIn(type, subtype) {

    fun put(key: String, value: Any?) {
        primaryValues[key] = value
    }
}
