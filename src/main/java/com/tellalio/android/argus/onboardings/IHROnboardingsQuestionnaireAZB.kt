/*
 * Reads the onboarding questionnaire from app settings. The settings map for the key must hold an
 * entry under that same key, and that entry's map must hold a "value" map. That map is turned into
 * JSON and parsed by Gson into the model, and any missing level returns null.
 */
package com.tellalio.android.argus.onboardings

import com.tellalio.android.argus.api.model.IHROnboardingsQuestionnaireModel
import com.tellalio.android.argus.utils.AZB
import com.google.gson.Gson

import org.json.JSONObject

class IHROnboardingsQuestionnaireAZB private constructor() : AZB() {

    companion object {

        private const val KEY_IHR_ONBOARDINGS_QUESTIONNAIRE = "ihr_onboarding_questionnaire"

        fun getIHRQuestionnaire(): IHROnboardingsQuestionnaireModel? {
            val questionnaireArray = getAPPSettingsForKey(KEY_IHR_ONBOARDINGS_QUESTIONNAIRE)
            if (questionnaireArray != null
                && questionnaireArray.containsKey(KEY_IHR_ONBOARDINGS_QUESTIONNAIRE)
                && questionnaireArray.containsKey(KEY_IHR_ONBOARDINGS_QUESTIONNAIRE)
            ) {

                @Suppress("UNCHECKED_CAST")
                val azbKey =
                    questionnaireArray[KEY_IHR_ONBOARDINGS_QUESTIONNAIRE] as HashMap<String, Any?>
                return azbKey.let { map ->
                    map.takeIf { it.containsKey("value") }
                        ?.let { onboardingTextMap ->
                            val jsonObject = JSONObject(onboardingTextMap["value"] as HashMap<*, *>)
                            return@let Gson().fromJson(
                                jsonObject.toString(),
                                IHROnboardingsQuestionnaireModel::class.java
                            )
                        }
                }
            }
            // Reached when the settings lookup returns null or lacks the key; a missing "value"
            // entry returns null above instead.
            return null
        }
    }
}
