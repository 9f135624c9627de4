/*
 * Parsed body of the account deletion call; @Keep preserves it under shrinking.
 */
package com.tellalio.android.argus.api.model

import androidx.annotation.Keep

@Keep
data class AccountDeleteResponse(
    val success: Boolean)
