// The view accessors that Kotlin Android Extensions made for the ids of activity_onboarding_questionnaire.
package kotlinx.android.synthetic.main.activity_onboarding_questionnaire

import android.app.Activity
import android.view.View
import com.tellalio.android.argus.R
import com.tellalio.android.argus.mealplans.CustomViewPager

val Activity.viewpager: CustomViewPager get() = findViewById(R.id.viewpager)
val Activity.nextButton: View get() = findViewById(R.id.nextButton)
