/*
 * Test helper for the calendar and plan tests: it signs a user into a StubServer and runs
 * `CheckInsSyncService` inside Robolectric as the local check-in store. `signIn` must run first,
 * since it creates the service controller that `runStore`, `save` and `stored` use. `save` queues
 * an insert and then `runStore` hands every queued service intent to that controller. `stored`
 * queries the service and waits for the answer with `waitFor`, which also drives the main looper.
 */
package com.tellalio.android.argus.diabetesCalendar

import android.content.ComponentName
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.check_ins.readCheckIns
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.preferences.SecretSettingsPreferences
import com.tellalio.android.argus.utils.ApplicationContextProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import stubserver.AccountRoutes
import stubserver.StubServer
import java.time.Duration

/** The plan's surroundings in tests: a signed-in user on the stand-in server and the local check-in store. */
object PlanTestSupport {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Null until `signIn`; `runStore` and `stored` throw through `!!` if it has not run.
     */
    private var store: ServiceController<CheckInsSyncService>? = null

    /** Points the app at the server, signs a new user in and binds the check-in store. */
    fun signIn(server: StubServer): Array<String> {
        ApplicationContextProvider.setApplicationContext(app)
        // Uses reflection to null the view-model factory's cached static instance, so the next
        // lookup builds one for this test's application instead of reusing an earlier test's.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        SecretSettingsPreferences.getInstance(app).serverUri = Uri.parse(server.url())
        val user = AccountRoutes.createUser(server, "planner@example.com")
        // The first two elements from `createUser` become the session's user id and token.
        SessionController.setDefaultSession(Session(user[0], user[1]))
        store = Robolectric.buildService(CheckInsSyncService::class.java).create().also {
            // Registers the created service's binder, so any bind to `CheckInsSyncService` during
            // the test reaches this same instance.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    ComponentName(app, CheckInsSyncService::class.java), it.get().onBind(null))
        }
        return user
    }

    /** Runs the check-in store on what the app handed it. */
    fun runStore() {
        // Drains every started-service intent, whatever its component, into the store with start
        // ids 1, 2, 3 and so on, until the queue is empty.
        generateSequence { shadowOf(app).nextStartedService }.forEachIndexed { i, intent ->
            store!!.withIntent(intent).startCommand(0, i + 1)
        }
    }

    fun save(checkIn: CheckIn) {
        CheckinSyncServiceAPI.insertCheckin(app, checkIn)
        runStore()
    }

    /** The stored check-ins of the type. */
    fun stored(type: String): List<CheckIn> {
        var result: List<CheckIn>? = null
        // The query answers through a callback, which may run on another thread or a later looper
        // pass; `result` stays null until it does.
        store!!.get().queryCheckInsByTypeAsynchronously(type, null) { result = it.readCheckIns() }
        waitFor { result != null }
        return result!!
    }

    /**
     * Polls the condition for up to 10 seconds, then throws `IllegalStateException` with "Timed
     * out". Each round advances the main looper clock by 20 ms and sleeps 5 ms of real time so
     * background threads can progress.
     */
    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }
}
