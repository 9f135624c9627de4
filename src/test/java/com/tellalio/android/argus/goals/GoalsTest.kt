/*
 * Tests goals end to end and through GoalsFactory's pure functions. The first test registers a
 * daily consumed-calories goal with a signed-in user and checks it reaches the user's profile on a
 * StubServer. It then reads the goal back from GoalCache once the cache has been filled. The
 * second test checks how goal keys are built, that a created goal has no time period, and how a
 * weight value falls back from the goal to the profile weight to a fixed default.
 */
package com.tellalio.android.argus.goals

import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.diabetesCalendar.PlanTestSupport
import com.tellalio.android.argus.goal.GoalCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class GoalsTest {

    @Test
    fun aGoalIsKeptInTheProfileOnTheServerAndReadBackAsADailyGoal() {
        val server = StubServer.start(0)
        try {
            // Returns the created user; `user[0]` is the key of that user's entry in the server's
            // "users" store.
            val user = PlanTestSupport.signIn(server)
            val service = GoalsService.Default()
            // Before registering there is no goal for the type, so the lookup gives null.
            assertNull(service.getGoalForSimpleType("consumedcalories-meals"))

            service.registerTrackingConsumedCaloriesGoal("consumedcalories-meals", 600.0).blockingAwait()
            // The goal is saved asynchronously, so the test waits until the user's goals map on
            // the server is non-empty.
            PlanTestSupport.waitFor { (server.store<Map<String, Any>>("users")[user[0]]!!["goals"] as Map<*, *>?)?.isNotEmpty() == true }
            assertEquals(600.0, (server.store<Map<String, Any>>("users")[user[0]]!!["goals"] as Map<*, *>)["consumedcalories-meals"])

            // GoalCache is filled separately from the server save, so reading the goal must wait
            // until the cache has goals.
            PlanTestSupport.waitFor { GoalCache.getInstance().goals.isNotEmpty() }
            val goal = service.getGoalForSimpleType("consumedcalories-meals")!!
            assertEquals(600.0, goal.value!!, 0.0)
            // A goal read back from the profile comes with the period "day", unlike one built by
            // `createGoal` below.
            assertEquals("day", goal.timePeriod)
        } finally {
            SessionController.setDefaultSession(null)
            server.stop()
        }
    }

    @Test
    fun goalKeysValuesAndDefaults() {
        // An empty second part gives the first part alone, and a non-empty one is joined with a
        // hyphen, as in "heartrate-resting".
        assertEquals("weight", GoalsFactory.buildGoalKey("weight", ""))
        assertEquals("heartrate-resting", GoalsFactory.buildGoalKey("heartrate", "resting"))
        assertNull(GoalsFactory.createGoal("Weight", 70.0).timePeriod)

        val weight = ActivityDefinition("weight", null, false, null)
        val profile = UserProfile().apply { goals = mapOf("steps" to 9000.0) }
        // A goal for "steps" does not count as a weight goal, so `isGoalSet` is false.
        assertFalse(GoalsFactory.isGoalSet(weight, profile))
        // With no weight goal and no profile weight, the value falls back to 68.05.
        assertEquals(68.05, GoalsFactory.getValue(weight, profile), 0.001)
        profile.weight = 80.0
        // Once the profile has a weight of 80.0, that weight is used in place of the default.
        assertEquals(80.0, GoalsFactory.getValue(weight, profile), 0.001)
        profile.goals = mapOf("weight" to 75.0)
        assertTrue(GoalsFactory.isGoalSet(weight, profile))
        // A weight goal of 75.0 takes precedence over the profile weight of 80.0.
        assertEquals(75.0, GoalsFactory.getValue(weight, profile), 0.001)
    }
}
