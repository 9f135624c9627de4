/*
 * Declares a readable and writable Google Fit integration flag; implementations choose storage.
 */
package com.tellalio.android.argus.googlefit

interface GoogleFitPreferences {
    var isGoogleFitIntegrationEnabled: Boolean
}
