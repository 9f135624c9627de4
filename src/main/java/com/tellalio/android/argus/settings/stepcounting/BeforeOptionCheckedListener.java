package com.tellalio.android.argus.settings.stepcounting;

import androidx.appcompat.widget.SwitchCompat;

/** Decides what a tap on a switch option does before it changes (toggle it, or ask first). */
public interface BeforeOptionCheckedListener {
    void onBeforeOptionChecked(SwitchCompat option);
}
