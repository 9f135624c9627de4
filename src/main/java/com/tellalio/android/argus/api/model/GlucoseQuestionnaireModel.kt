package com.tellalio.android.argus.api.model

/** The glucose questionnaire that the app settings hold (key glucose_questionnaire): its questions in order. */
class GlucoseQuestionnaireModel(val data: List<GlucoseQuestion> = emptyList())
