/*
 * Checks that generating a workout plan schedule for a profile writes the schedule to the stub
 * server. signIn points the app's server setting at the stub server, creates an account there and
 * makes it the default session; tearDown undoes both. The first test supplies a two-week plan and
 * checks which day numbers the workouts land on. The second relies on the plans a fresh server
 * already holds for each goal.
 */
package com.tellalio.android.argus.workout_plans_v2.manager

import android.net.Uri
import com.fasterxml.jackson.databind.JsonNode
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.preferences.SecretSettingsPreferences
import com.tellalio.android.argus.utils.ApplicationContextProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.AccountRoutes
import stubserver.StubServer
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class WorkoutPlanManagerImplTest {
    private val server = StubServer.start(0)
    /**
     * Both values together make the session, and user[0] also keys the stored schedules.
     */
    private lateinit var user: Array<String>

    @Before
    fun signIn() {
        val app = RuntimeEnvironment.getApplication()
        ApplicationContextProvider.setApplicationContext(app)
        SecretSettingsPreferences.getInstance(app).serverUri = Uri.parse(server.url())
        user = AccountRoutes.createUser(server, "fit@example.com")
        SessionController.setDefaultSession(Session(user[0], user[1]))
    }

    @After
    fun tearDown() {
        SessionController.setDefaultSession(null)
        server.stop()
    }

    @Test
    fun thePlanOfTheGoalIsScheduledFromThisWeeksMondayAndTheScheduleIdKept() {
        // Each week has three days with one workout named after week and day; week(2)'s second day
        // is w2-2.
        val week = { n: Int -> mapOf("workoutDays" to (1..3).map { mapOf("workouts" to listOf("w$n-$it"), "circuits" to emptyList<Any>()) }) }
        server.store<Any>("workout_plans")["BuildMusclePlan"] = listOf(week(1), week(2))
        val profile = UserProfile().apply { fitnessGoal = "buildMuscle"; workoutFrequency = "3_times_week"; workoutPlanWeeks = 2 }

        // blockingAwait waits for the Completable to finish. After that the server holds the
        // schedule and profile carries its schedule id, which the next line reads.
        WorkoutPlanManagerImpl().generateUserPlanSchedule(profile).blockingAwait()

        val schedule = server.store<Map<String, JsonNode>>("scheduled_workouts")[user[0]]!![profile.workoutPlanScheduleId]!!["schedule"]
        val today = CaloriesManager.countTimeStampInDays(System.currentTimeMillis(), null)
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so (d + 5) % 7 is the number of
        // days since Monday. For Monday (2) that gives 0; for Sunday (1) it gives 6.
        val monday = today - (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7
        // Schedule keys are day numbers; each maps to the name of that day's first workout.
        val days = schedule.fields().asSequence().associate { it.key.toLong() to it.value["workouts"][0].asText() }
        assertTrue(days.keys.all { it >= today })
        // The second week is scheduled in full on next Monday and the two days that follow every
        // other day: monday + 7, + 9 and + 11.
        assertEquals(mapOf(monday + 7 to "w2-1", monday + 9 to "w2-2", monday + 11 to "w2-3"), days.filterKeys { it >= monday + 7 })
        // The first week would use Monday, +2 and +4, but days before today are dropped. On a
        // Thursday, for example, only monday + 4 remains.
        assertEquals(listOf(monday, monday + 2, monday + 4).filter { it >= today }, days.keys.filter { it < monday + 7 }.sorted())
    }

    @Test
    fun aFreshServerHasThePlanOfEachGoal() {
        // Each goal is paired with the reps its plan gives the first exercise.
        for ((goal, reps) in mapOf("buildMuscle" to 8, "generalFitness" to 12, "loseWeight" to 15)) {
            val profile = UserProfile().apply { fitnessGoal = goal; workoutFrequency = "5_times_week" }

            WorkoutPlanManagerImpl().generateUserPlanSchedule(profile).blockingAwait()

            val schedule = server.store<Map<String, JsonNode>>("scheduled_workouts")[user[0]]!![profile.workoutPlanScheduleId]!!["schedule"]
            // ten weeks of five workout days, those of this week from today on
            assertTrue(schedule.size() in 45..50)
            // elements().next() takes the first scheduled day in the schedule's field order.
            assertEquals(reps, schedule.elements().next()["circuits"][0]["exercises"][0]["reps"].asInt())
        }
    }
}
