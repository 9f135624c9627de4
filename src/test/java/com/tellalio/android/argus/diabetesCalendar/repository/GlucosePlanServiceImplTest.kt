/*
 * Tests `GlucosePlanServiceImpl` against a StubServer whose address is written into the app's
 * server setting. One test checks that asking for a user's curriculum fails until one is started,
 * then returns the started run with its date. The other checks that today's completed items are
 * read back as saved. `await` polls a Single while idling the main looper, since replies may be
 * delivered there.
 */
package com.tellalio.android.argus.diabetesCalendar.repository

import android.os.Looper
import android.net.Uri
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.preferences.SecretSettingsPreferences
import com.tellalio.android.argus.utils.ApplicationContextProvider
import io.reactivex.Single
import io.reactivex.observers.TestObserver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class GlucosePlanServiceImplTest {
    private lateinit var server: StubServer
    /**
     * A new service per test, because JUnit makes a new instance for each test method.
     */
    private val service = GlucosePlanServiceImpl()

    @Before
    fun setUp() {
        server = StubServer.start(0)
        val app = RuntimeEnvironment.getApplication()
        ApplicationContextProvider.setApplicationContext(app)
        SecretSettingsPreferences.getInstance(app).serverUri = Uri.parse(server.url())
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Tries up to 250 times, 20 ms apart (about 5 seconds), and stops early once the Single has
     * ended. It returns the observer even if it has not ended, so the caller's assertion reports
     * the failure.
     */
    private fun <T> await(single: Single<T>): TestObserver<T> {
        val observer = single.test()
        for (i in 0 until 250) {
            if (observer.isTerminated) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return observer
    }

    @Test
    fun theCurriculumIsFoundOnlyAfterItWasStarted() {
        // Nothing has been started for "u1" yet, so the lookup must fail with `APIException`.
        await(service.getUserCurriculum("u1")).assertError(APIException::class.java)

        // Parsed with a fixed pattern and US locale; the run must echo the same "2026-03-15" back.
        val start = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2026-03-15")!!
        await(service.startUserCurriculum(start, "u1")).assertNoErrors()

        val run = await(service.getUserCurriculum("u1")).values().single()
        assertEquals("heart_health-1", run.curriculumId)
        assertEquals("2026-03-15", run.startDate)
    }

    @Test
    fun todaysCompletedItemsAreReadBackFromWhereTheyAreSaved() {
        service.saveLoggedItemsForToday(RuntimeEnvironment.getApplication(), hashMapOf("lesson-1" to true))
        // Round trip: the map saved for today must read back unchanged.
        assertEquals(mapOf("lesson-1" to true), service.getLoggedItemsForToday(RuntimeEnvironment.getApplication()))
    }
}
