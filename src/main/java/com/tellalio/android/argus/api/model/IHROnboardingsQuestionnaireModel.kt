package com.tellalio.android.argus.api.model

/** The first-run questionnaire that the app settings hold (key ihr_onboarding_questionnaire), parsed with Gson. */
class IHROnboardingsQuestionnaireModel(val questions: List<IHRQuestion> = emptyList())
