/*
 * Merges the IHR preferences contract with the Google Fit integration flag.
 */
package com.tellalio.android.argus.googlefit

import com.tellalio.android.argus.preferences.IHRPreferencesService

interface GoogleFitIHRPreferencesService : IHRPreferencesService, GoogleFitPreferences
