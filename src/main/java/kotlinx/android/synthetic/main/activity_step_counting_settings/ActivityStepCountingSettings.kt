// The view accessors that Kotlin Android Extensions made for the ids of activity_step_counting_settings.
package kotlinx.android.synthetic.main.activity_step_counting_settings

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.tellalio.android.argus.R

val Activity.toolbar_main: Toolbar get() = findViewById(R.id.toolbar_main)
