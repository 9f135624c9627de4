package com.tellalio.android.argus.api.model

/**
 * A check-in still being made, whose values can be set.
 */
class MutableCheckIn : CheckIn {

    constructor(type: String, subtype: String?) : super(type, subtype)

    /** A mutable copy, e.g. of a check-in read back from saved state. */
    constructor(checkIn: CheckIn) : super(checkIn.primaryValues, checkIn.secondaryValues)

    fun put(key: String, value: Any?) {
        primaryValues[key] = value
    }
}
