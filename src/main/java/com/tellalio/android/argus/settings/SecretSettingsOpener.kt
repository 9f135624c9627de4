package com.tellalio.android.argus.settings

import android.os.SystemClock
import android.widget.ImageView
import com.tellalio.android.argus.preferences.secret_settings.SecretSettingsActivity

/** Opens the secret settings after seven taps on the image, each within 500 ms of the last. */
class SecretSettingsOpener(private val imageView: ImageView) {
    private var taps = 0
    private var lastTap = 0L

    fun enable() {
        imageView.isClickable = true
        imageView.setOnClickListener {
            val now = SystemClock.uptimeMillis()
            taps = if (now - lastTap <= 500) taps + 1 else 1
            lastTap = now
            if (taps == 7) {
                taps = 0
                SecretSettingsActivity.start()
            }
        }
    }
}
