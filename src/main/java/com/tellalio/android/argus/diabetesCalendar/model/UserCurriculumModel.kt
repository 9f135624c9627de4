package com.tellalio.android.argus.diabetesCalendar.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/** A user's run of a curriculum: which one, and the day it started (yyyy-MM-dd). */
@JsonIgnoreProperties(ignoreUnknown = true)
data class UserCurriculumModel(
        var id: String? = null,
        var curriculumId: String? = null,
        var userId: String? = null,
        var startDate: String? = null
)
