/*
 * Holds a workout program screen's header and bottom texts, purchase data, optional inner feature
 * maps and bullet icon color.
 */
package com.tellalio.android.argus.onboardings

import java.util.ArrayList
import java.util.HashMap

data class WorkoutPrograms(
    val headerTitleText: String,
    val bottomTitleText: String,
    val purchaseData: HashMap<String, Any>,
    val innerFeatures: ArrayList<HashMap<String, Any>>?,
    val bulletIconColor: String)
