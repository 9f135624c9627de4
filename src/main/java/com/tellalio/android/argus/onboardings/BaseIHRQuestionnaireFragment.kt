/*
 * Base for questionnaire fragments: getAnswer yields null unless a subclass overrides it to supply
 * an answer.
 */
package com.tellalio.android.argus.onboardings

import com.tellalio.android.argus.api.model.IHRQuestionAnswer
import com.tellalio.android.argus.utils.framework.DisposableFragment

abstract class BaseIHRQuestionnaireFragment : DisposableFragment() {
    open fun getAnswer(): IHRQuestionAnswer? {
        return null
    }
}
