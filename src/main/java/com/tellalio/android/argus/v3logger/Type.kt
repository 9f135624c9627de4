package com.tellalio.android.argus.v3logger

/** The kinds of logger categories. */
enum class Type {
    MEDICINE
}
