/*
 * Shows the pre-workout screen: start() packs a DailyWorkout and an equipment list into the
 * intent, and onCreate reads them back to show a GetReadyFragment in the container. The fragment's
 * listener drives the rest of the flow. Back closes the activity. Music selection pushes a
 * MusicSelectionFragment onto the back stack, which writes the chosen audio back into the
 * get-ready fragment. Starting hands the workout and that audio to the event bus, logs a start
 * event and finishes.
 */
package com.tellalio.android.argus.new_workoutplayer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.common.ToolbarActivity
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout
import com.tellalio.android.argus.workoutplans.onboardings.GetReadyFragment
import com.tellalio.android.argus.workoutplans.onboardings.MusicSelectionFragment

class StartWorkoutActivity : ToolbarActivity() {

    /**
     * Kept as a field so the listener callbacks can read and update its selectedAudio after the
     * music screen returns.
     */
    private lateinit var fragment: GetReadyFragment


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_workout_player)
        setupData()
    }

    private fun setupData() {

        val equipment = intent.getStringArrayListExtra(EQUIPMENT)
        // Requires the DailyWorkout extra written by start(); without it this cast fails.
        val workout: DailyWorkout = intent.getSerializableExtra(WORKOUT) as DailyWorkout

        fragment = GetReadyFragment.newInstance(object : GetReadyFragment.GetReadyFragmentListener {
            override fun onBackPressed() {
                finish()
            }

            override fun onNext() {

            }

            override fun onSelectMusic() {
                changeFragment(MusicSelectionFragment.newInstance(false, object : MusicSelectionFragment.Listener {
                    override fun onMusicSelected(audioSelected: MutableList<String>) {
                        fragment.selectedAudio = audioSelected
                    }
                }, fragment.selectedAudio), true, "MusicSelectionFragment")
            }

            override fun onStartWorkout(videoWorkout: VideoWorkout) {
                // Passes a new ArrayList built from the current selection.
                TellalioEventBus.startVideoWorkout(this@StartWorkoutActivity, videoWorkout, ArrayList(fragment.selectedAudio))
                val logger = CleverTapEventsLogger()
                // plan workouts are reported under a common type name
                logger.logWorkoutStartEvent("Workout - Start",
                        if (workout.workoutType() == "plan") "Workout Plan" else workout.workoutType(), workout.workoutCategory(), "", workout.workoutName())
                finish()
            }
        }, false, equipment, workout = workout)
        // commitAllowingStateLoss lets the transaction run even after state is saved, accepting
        // that it may be lost on restore.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()

    }

    /**
     * With addToBackStack true, pressing back returns to the previous fragment.
     */
    fun changeFragment(fragment: Fragment, addToBackStack: Boolean, fragmentName: String) {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                .replace(R.id.container, fragment)
                .apply {
                    if (addToBackStack)
                        addToBackStack(fragmentName)
                }
                .commitAllowingStateLoss()
    }

    companion object {
        private const val WORKOUT = "workout"
        private const val EQUIPMENT = "equipment"

        /**
         * equipment defaults to an empty list, so the extra is never null.
         */
        fun start(context: Context, equipment: ArrayList<String> = ArrayList(), workout: DailyWorkout) {
            val intent = Intent(context, StartWorkoutActivity::class.java)
            intent.putExtra(EQUIPMENT, equipment)
            intent.putExtra(WORKOUT, workout)
            context.startActivity(intent)
        }
    }
}
