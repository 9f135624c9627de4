package com.tellalio.android.argus.main_menu

import android.app.Activity
import com.tellalio.android.argus.main_menu.launch.LaunchActivity

/** Names the app's launcher, for screens that end a flow by starting the app over. */
object LaunchHelper {
    @JvmStatic
    fun getLauncherClass(): Class<out Activity> = LaunchActivity::class.java
}
