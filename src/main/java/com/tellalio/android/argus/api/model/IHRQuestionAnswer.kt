package com.tellalio.android.argus.api.model

/** The options chosen for one question of the first-run questionnaire. */
class IHRQuestionAnswer(val questionId: String, val optionIds: List<Int>, val text: String, val question: IHRQuestion)
