/*
 * Checks that CGMServiceImpl.isConnected reports false with no check-ins and true once a "glucose"
 * check-in with subtype "continuous" has been inserted and processed. The test binds
 * CheckInsSyncService for the application and runs its start intents itself.
 */
package com.tellalio.android.argus.cgm

import android.content.ComponentName
import android.os.Looper
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.utils.ApplicationContextProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CGMServiceImplTest {

    /**
     * Subscribes with a test observer and idles the main looper up to 500 times, sleeping 10 ms
     * each time (about 5 s), until the stream ends. It returns the single value, or null if there
     * was none or more than one.
     */
    private fun connected(): Boolean? {
        val observer = CGMServiceImpl().isConnected().test()
        for (i in 0 until 500) {
            if (observer.isTerminated) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return observer.values().singleOrNull()
    }

    @Test
    fun aContinuousGlucoseCheckInMeansACgmIsConnected() {
        val app = RuntimeEnvironment.getApplication()
        // Code that reads the application context through the provider finds it set.
        ApplicationContextProvider.setApplicationContext(app)
        val controller = Robolectric.buildService(CheckInsSyncService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, CheckInsSyncService::class.java), controller.get().onBind(null))

        assertEquals(false, connected())

        CheckinSyncServiceAPI.insertCheckin(app, CheckIn("glucose", "continuous").apply { value = 5.4 })
        // Each queued start is delivered in order, with start ids 1, 2, and so on.
        generateSequence { shadowOf(app).nextStartedService }.forEachIndexed { i, intent ->
            controller.withIntent(intent).startCommand(0, i + 1)
        }
        assertEquals(true, connected())
    }
}
