// The view accessors that Kotlin Android Extensions made for the ids of activity_clientquestionnaires.
package kotlinx.android.synthetic.main.activity_clientquestionnaires

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.tellalio.android.argus.R

val Activity.viewpager: ViewPager get() = findViewById(R.id.viewpager)
val Activity.rootView: View get() = findViewById(R.id.rootView)
val Activity.nextButton: View get() = findViewById(R.id.nextButton)
val Activity.backButton: View get() = findViewById(R.id.backButton)
val Activity.llDots: LinearLayout get() = findViewById(R.id.llDots)
