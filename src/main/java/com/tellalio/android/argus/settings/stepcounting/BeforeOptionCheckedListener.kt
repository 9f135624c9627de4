package com.tellalio.android.argus.settings.stepcounting

import androidx.appcompat.widget.SwitchCompat

/**
 * Gets a tap on a switch option before the switch changes: it toggles the switch itself, or asks
 * first.
 */
fun interface BeforeOptionCheckedListener {
    fun onBeforeOptionChecked(option: SwitchCompat)
}
