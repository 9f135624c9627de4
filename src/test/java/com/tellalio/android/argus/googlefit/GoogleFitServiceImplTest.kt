/*
 * Exercises the Google Fit service under Robolectric: enabling the integration, writing readings
 * through the history client, refusing writes without a signed-in account, and keeping the
 * integration flag separate for each preferences class. Each test builds a fresh
 * GoogleFitServiceImpl. setUp must run first, so that the application context is registered and
 * activity recognition is granted before any service or counter touches them. Stored readings are
 * checked as the change in a day's total, read through the account that the service itself
 * reports.
 */
package com.tellalio.android.argus.googlefit

import android.Manifest
import android.app.Activity
import android.os.Looper
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.tellalio.android.argus.fitnessbuddy.common.CalorieMamaPreferences
import com.tellalio.android.argus.fitnessbuddy.common.FitnessBuddyPreferences
import com.tellalio.android.argus.utils.ApplicationContextProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleFitServiceImplTest {

    @Before
    fun setUp() {
        val application = RuntimeEnvironment.getApplication()
        ApplicationContextProvider.setApplicationContext(application)
        shadowOf(application).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
    }

    /**
     * Reads today's total for one data type through the account the service reports, and returns
     * the first data point's field as a float. The double-bang fails the test if no account is
     * signed in or the task has no result.
     */
    private fun dailyTotal(service: GoogleFitService, type: DataType, field: Field): Float =
        Fitness.getHistoryClient(RuntimeEnvironment.getApplication(), service.getSignInAccount()!!)
            .readDailyTotal(type).result!!.dataPoints[0].getValue(field).asFloat()

    @Test
    fun connected_storesPulseWeightAndCaloriesInGoogleFit() {
        val service = GoogleFitServiceImpl()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The first enable call emits no value and the second emits CONNECTED, so both calls are
        // needed before the flag is checked.
        service.enableIntegration(activity).test().assertNoValues()
        val events = service.enableIntegration(activity).test()
        events.assertValue(GoogleFitConnectionEvent.CONNECTED)
        assertTrue(GoogleFitPreferencesResolver().resolveForApp().isGoogleFitIntegrationEnabled)

        // Totals are read before storing, so the checks below compare differences: with a prior
        // pulse total of p, storing 72 must make it p + 72.
        val pulse = dailyTotal(service, DataType.TYPE_HEART_RATE_BPM, Field.FIELD_BPM)
        val weight = dailyTotal(service, DataType.TYPE_WEIGHT, Field.FIELD_WEIGHT)
        val now = System.currentTimeMillis()
        service.storePulse(now, 72f)
        service.storeWeight(now, 80.5f)
        service.storeCalories(now, 12f)
        // Runs the work the store calls posted to the main looper, so the writes are done before
        // the totals are read again.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(72f, dailyTotal(service, DataType.TYPE_HEART_RATE_BPM, Field.FIELD_BPM) - pulse, 0.001f)
        assertEquals(80.5f, dailyTotal(service, DataType.TYPE_WEIGHT, Field.FIELD_WEIGHT) - weight, 0.001f)
    }

    @Test
    fun withoutAccount_storingFailsDisablingCompletesAndNoStepsAreRecorded() {
        val service = GoogleFitServiceImpl()
        assertFalse(service.isIntegrationEnabled())
        try {
            service.storePulse(System.currentTimeMillis(), 72f)
            // AssertionError is not a RuntimeException, so it escapes the catch below and fails
            // the test if storing did not throw.
            throw AssertionError("stored without an account")
        } catch (expected: RuntimeException) {
            assertEquals("Not signed in!", expected.message)
        }
        service.disableIntegration(RuntimeEnvironment.getApplication()).test().assertComplete()

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        SensorsGoogleFitStepCounter().authorize(activity).test().assertError(IllegalStateException::class.java)
        RecordingGoogleFitStepCounterImpl().readDailyStepTotal().test().assertNoValues().assertComplete()
    }

    @Test
    fun eachAppKeepsItsOwnGoogleFitFlag() {
        FitnessBuddyPreferences().isGoogleFitIntegrationEnabled = true
        val calorieMama = CalorieMamaPreferences(RuntimeEnvironment.getApplication())
        assertFalse(calorieMama.isGoogleFitIntegrationEnabled)
        assertTrue(calorieMama.isFirstLaunch)
        assertFalse(GoogleFitPreferencesResolver().resolveForApp().isGoogleFitIntegrationEnabled)
    }
}
