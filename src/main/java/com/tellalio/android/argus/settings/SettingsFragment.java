package com.tellalio.android.argus.settings;

import com.tellalio.android.argus.fragments.OptionsFragment;

/**
 * The option list of a settings screen; SettingsHelper fills it with the profile's rows.
 */
public class SettingsFragment extends OptionsFragment {
}
