/*
 * Holds the header, feature and bottom texts of a premium-cancelled screen, plus purchase data
 * keyed by strings.
 */
package com.tellalio.android.argus.onboardings

import java.util.HashMap

data class PremiumCancelledData(
        val headerTitle: String,
        val headerSubtitle: String,
        val featureTitle: String,
        val purchaseData: HashMap<String, Any>,
        val bottomTitle: String,
        val bottomSubtitle: String)
