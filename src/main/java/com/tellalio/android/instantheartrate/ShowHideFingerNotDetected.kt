/*
 * Immutable value pairing a show flag with a debounced flag.
 */
package com.tellalio.android.instantheartrate

/**
 * Debounced defaults to false when only show is passed.
 */
data class ShowHideFingerNotDetected(val show: Boolean, val debounced: Boolean = false)
