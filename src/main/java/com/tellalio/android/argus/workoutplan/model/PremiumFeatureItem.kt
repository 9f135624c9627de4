package com.tellalio.android.argus.workoutplan.model

/**
 * One upsell card of the workout plans: its texts, picture, optional banner and its button
 * (colors as "#RRGGBB" or "RRGGBB").
 */
class PremiumFeatureItem(
    val title: String? = null,
    val details: List<String> = emptyList(),
    val description: List<String> = emptyList(),
    val backgroundImageUrl: String? = null,
    val planButton: PlanButton = PlanButton(),
    val banner: Banner? = null
) {
    class PlanButton(val text: String? = null, val background: String? = null, val textColor: String? = null)

    class Banner(val text: String? = null, val textColor: String? = null, val background: String? = null)
}
