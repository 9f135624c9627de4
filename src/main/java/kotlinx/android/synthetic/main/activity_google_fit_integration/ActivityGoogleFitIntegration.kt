// The view accessors that Kotlin Android Extensions made for the ids of activity_google_fit_integration.
package kotlinx.android.synthetic.main.activity_google_fit_integration

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.CenteredCustomFontView

/**
 * Each getter runs findViewById on the activity again at every access, so it reads the current
 * content view and keeps no reference between calls.
 */
val Activity.toolbar_main: Toolbar get() = findViewById(R.id.toolbar_main)
val Activity.toolbar_back_arrow: CenteredCustomFontView get() = findViewById(R.id.toolbar_back_arrow)
val Activity.curent_status: TextView get() = findViewById(R.id.curent_status)
/**
 * Connect and disconnect are separate buttons with their own ids, so each is found and typed as
 * Button on its own.
 */
val Activity.google_fit_connect_button: Button get() = findViewById(R.id.google_fit_connect_button)
val Activity.google_fit_disconnect_button: Button get() = findViewById(R.id.google_fit_disconnect_button)
