/*
 * Drives the get-ready screen and the video workout player with intents built by hand. Each
 * hand-off is followed by building the next screen from the intent the previous one started. The
 * tests cover the workout and equipment passed on, exercise names read from assets, and the last
 * Next opening the completion screen for a result. They also cover that result turning into a
 * stored workout check-in, and the player and music picker still working after recreation. Screen
 * ids come from the exercises module's R, while the completion screen's save id uses the app's
 * fully named R.
 */
package com.tellalio.android.argus.new_workoutplayer

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.check_ins.details.CompletionActivity
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout
import com.tellalio.android.argus.workout_plans_v2.NewVideoWorkoutActivity
import com.tellalio.android.argus.workoutplans.onboardings.MusicSelectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartWorkoutActivityTest {

    /**
     * Two exercise ids, so the player takes two Next taps to reach the end. The player test
     * expects the second exercise's screen text to be its bare id.
     */
    private val workout = DailyWorkout("plan", "Strength", "Week 1 Day 1", listOf("1746", "9999"))

    @Test
    fun getReadyStartsTheVideoWorkoutAndCloses() {
        val intent = Intent(RuntimeEnvironment.getApplication(), StartWorkoutActivity::class.java)
            .putExtra("workout", workout).putExtra("equipment", arrayListOf("backpack", "chair"))
        val activity = Robolectric.buildActivity(StartWorkoutActivity::class.java, intent).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("Week 1 Day 1", activity.findViewById<TextView>(R.id.getReadyWorkoutName).text.toString())
        // The equipment list is shown joined by a comma and a space, in the given order.
        assertEquals("backpack, chair", activity.findViewById<TextView>(R.id.getReadyEquipment).text.toString())

        activity.findViewById<Button>(R.id.getReadyStart).performClick()

        val player = shadowOf(activity).nextStartedActivity
        assertEquals(NewVideoWorkoutActivity::class.java.name, player.component!!.className)
        // The player receives a VideoWorkout carrying the same exercise ids, in the same order.
        assertEquals(listOf("1746", "9999"), (player.getSerializableExtra("workout") as VideoWorkout).exerciseIds)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun thePlayerShowsEachExercisesNameFromTheAssets() {
        ExercisesDataSourceImpl(RuntimeEnvironment.getApplication().assets).clear()
        val intent = Intent(RuntimeEnvironment.getApplication(), StartWorkoutActivity::class.java).putExtra("workout", workout)
        val getReady = Robolectric.buildActivity(StartWorkoutActivity::class.java, intent).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        getReady.findViewById<Button>(R.id.getReadyStart).performClick()
        // The player is built from the exact intent that get-ready started, so it gets whatever
        // extras were passed on.
        val player = Robolectric.buildActivity(NewVideoWorkoutActivity::class.java, shadowOf(getReady).nextStartedActivity).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals("Backpack Biceps Curl (Overhand_Left)", player.findViewById<TextView>(R.id.videoPlayerScreen).text.toString())
        player.findViewById<Button>(R.id.videoPlayerNext).performClick()
        assertEquals("9999", player.findViewById<TextView>(R.id.videoPlayerScreen).text.toString())
    }

    @Test
    fun theLastExerciseEndsInACompletedCheckInThatIsStored() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, NewVideoWorkoutActivity::class.java)
            .putExtra("workout", VideoWorkout("Week 1 Day 1", "plan", "Strength", listOf("1746", "9999")))
            .putExtra("tracks", arrayListOf<String>())
        val activity = Robolectric.buildActivity(NewVideoWorkoutActivity::class.java, intent).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        activity.findViewById<Button>(R.id.videoPlayerNext).performClick()
        // Two exercises, two taps. The second Next is on the last exercise, so it starts the
        // completion screen for a result instead of another exercise.
        activity.findViewById<Button>(R.id.videoPlayerNext).performClick()
        val completion = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CompletionActivity.REQUEST_CODE, completion.requestCode)
        val completionScreen = Robolectric.buildActivity(CompletionActivity::class.java, completion.intent).setup().get()
        completionScreen.findViewById<android.view.View>(com.tellalio.android.argus.R.id.completion_save).performClick()
        // Returns the saved completion screen's data with RESULT_OK. After this the test expects
        // the check-in stored and the player finishing.
        shadowOf(activity).receiveResult(completion.intent, Activity.RESULT_OK, shadowOf(completionScreen).resultIntent)

        // Services are read from the application and skipped until the sync service, so any other
        // service started on the way is ignored.
        val stored = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component!!.className == CheckInsSyncService::class.java.name }
            .getParcelableExtra<CheckIn>(CheckInsSyncService.EXTRA_CHECK_IN)!!
        assertEquals("workout", stored.type)
        assertEquals("Week 1 Day 1", stored.primaryValues["name"])
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRecreatedPlayerStillEndsInTheCompletion() {
        val intent = Intent(RuntimeEnvironment.getApplication(), NewVideoWorkoutActivity::class.java)
            .putExtra("workout", VideoWorkout("W", "gym", "Cardio", listOf("1746")))
            .putExtra("tracks", arrayListOf<String>())
        // Recreating right after setup checks that the restored player still has its workout, so
        // that Next on its single exercise still leads to completion.
        val activity = Robolectric.buildActivity(NewVideoWorkoutActivity::class.java, intent).setup().recreate().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        activity.findViewById<Button>(R.id.videoPlayerNext).performClick()

        assertEquals(CompletionActivity.REQUEST_CODE, shadowOf(activity).nextStartedActivityForResult?.requestCode)
    }

    @Test
    fun aWorkoutFinishedBeforeTheScreenIsRecreatedIsStillSynced() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, NewVideoWorkoutActivity::class.java)
            .putExtra("workout", VideoWorkout("W", "gym", "Cardio", listOf("1746")))
            .putExtra("tracks", arrayListOf<String>())
        val controller = Robolectric.buildActivity(NewVideoWorkoutActivity::class.java, intent).setup()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        controller.get().findViewById<Button>(R.id.videoPlayerNext).performClick()
        // The completion request is captured before recreation and its result is delivered to the
        // new instance, as when the player is recreated while completion is open.
        val completion = shadowOf(controller.get()).nextStartedActivityForResult
        val activity = controller.recreate().get()
        val completionScreen = Robolectric.buildActivity(CompletionActivity::class.java, completion.intent).setup().get()
        completionScreen.findViewById<android.view.View>(com.tellalio.android.argus.R.id.completion_save).performClick()
        // Cleared so that only a service started by delivering the result is read.
        shadowOf(app).clearStartedServices()

        shadowOf(activity).receiveResult(completion.intent, Activity.RESULT_OK, shadowOf(completionScreen).resultIntent)

        val synced = shadowOf(app).nextStartedService!!.getParcelableExtra<CheckIn>(CheckInsSyncService.EXTRA_CHECK_IN)!!
        assertEquals("W", synced.primaryValues["name"])
    }

    @Test
    fun aRecreatedMusicPickerStillReturnsTheChoice() {
        val picker = Robolectric.buildActivity(MusicSelectionActivity::class.java).setup().recreate().get()

        picker.findViewById<Button>(R.id.musicSelectionDone).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
    }

    @Test
    fun backLeavesThePlayer() {
        val intent = Intent(RuntimeEnvironment.getApplication(), NewVideoWorkoutActivity::class.java)
            .putExtra("workout", VideoWorkout("W", "gym", "Cardio", listOf("1746")))
            .putExtra("tracks", arrayListOf<String>())
        val activity = Robolectric.buildActivity(NewVideoWorkoutActivity::class.java, intent).setup().get()

        // Back finishes the player at once.
        activity.onBackPressed()

        assertTrue(activity.isFinishing)
    }
}
