/*
 * Tests how the diabetes calendar marks a day complete, using check-ins saved through
 * `PlanTestSupport`. Yesterday gets glucose, food, blood-pressure and medicine check-ins, and the
 * day before lacks medicine. After the view model refreshes, only yesterday may show the
 * completion indicator; the day before and today (which has none) may not.
 */
package com.tellalio.android.argus.diabetesCalendar

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.authentication.SessionController
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class DiabetesCalendarViewModelTest {
    /**
     * Created with each test instance and stopped in tearDown.
     */
    private val server = StubServer.start(0)

    @After
    fun tearDown() {
        SessionController.setDefaultSession(null)
        server.stop()
    }

    private fun checkIn(type: String, day: LocalDate) = CheckIn(type, null).apply {
        value = 1.0
        // Stamps noon of the given day in the system zone as epoch millis, so the check-in falls
        // inside that local day.
        primaryValues["timestamp"] = day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }

    @Test
    fun aDayIsMarkedOnlyWhenEveryDailyGoalWasMet() {
        PlanTestSupport.signIn(server)
        val yesterday = LocalDate.now().minusDays(1)
        val dayBefore = yesterday.minusDays(1)
        listOf("glucose", "food", "bloodpressure", "medicine").forEach { PlanTestSupport.save(checkIn(it, yesterday)) }
        listOf("glucose", "food", "bloodpressure").forEach { PlanTestSupport.save(checkIn(it, dayBefore)) }

        val viewModel = DiabetesCalendarViewModel(RuntimeEnvironment.getApplication())
        viewModel.init()
        // The calendar loads in the background; `refreshCalendarDays` turning true marks that the
        // days are ready to query.
        PlanTestSupport.waitFor { viewModel.refreshCalendarDays.value == true }

        assertTrue(viewModel.shouldDisplayCompletionIndicatorFor(yesterday))
        assertFalse(viewModel.shouldDisplayCompletionIndicatorFor(dayBefore))
        assertFalse(viewModel.shouldDisplayCompletionIndicatorFor(LocalDate.now()))
    }
}
