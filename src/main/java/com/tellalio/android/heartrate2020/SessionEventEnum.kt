package com.tellalio.android.heartrate2020

/** Kinds of [SessionEvent]; rawValue is the number the native library uses. */
enum class SessionEventEnum(val rawValue: Int) {
    started(0),
    update(1),
    stopped(2),
}
