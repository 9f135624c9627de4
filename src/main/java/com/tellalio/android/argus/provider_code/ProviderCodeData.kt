/*
 * Serializable holder pairing an optional cell title with an enabled flag.
 */
package com.tellalio.android.argus.provider_code

import java.io.Serializable

class ProviderCodeData : Serializable {
    var cellTitle: String? = null
    var enabled: Boolean = false
}
