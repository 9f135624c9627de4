package com.tellalio.android.argus.preferences;

/** The heart rate preferences under the name the payment and Google Fit code use. */
public interface IHRPreferencesService extends IHRPreferences {
}
