package com.tellalio.android.argus.education

import android.net.Uri
import android.os.Looper
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.preferences.SecretSettingsPreferences
import com.tellalio.android.argus.settings.VersionRetriever
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.ApplicationContextProvider
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.AccountRoutes
import stubserver.StubServer
import java.time.Duration

/** Points the app at the stand-in server, signs a user in (premium when the server says so) and syncs the remote settings. */
object EduLibTestSetup {
    fun signIn(server: StubServer, premium: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        ApplicationContextProvider.setApplicationContext(app)
        SecretSettingsPreferences.getInstance(app).setServerUri(Uri.parse(server.url()))
        val user = AccountRoutes.createUser(server, "reader@example.com")
        if (premium) {
            server.store<Any>("premium")[user[0]] = mapOf("status" to "active")
        }
        SessionController.setDefaultSession(Session(user[0], user[1]))
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        try {
            PremiumStatusHandler().checkAndSetUserStatus().blockingGet()
            AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet()
        } finally {
            RxAndroidPlugins.reset()
        }
    }

    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }
}
