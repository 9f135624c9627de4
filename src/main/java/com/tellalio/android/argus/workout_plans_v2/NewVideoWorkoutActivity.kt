/*
 * Runs the video workout player full screen and takes its finished check-in through the completion
 * screen to sync. start puts the workout and chosen tracks into the intent, and onCreate builds
 * the player fragment from them on first creation or gives the restored fragment the listener
 * again. A reported check-in is kept in a field, and the completion screen is opened. An OK result
 * for request 2214 adds any social data from the result to that check-in, inserts it through the
 * sync service and closes the activity.
 */
package com.tellalio.android.argus.workout_plans_v2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle
import com.tellalio.android.argus.api.model.MutableCheckIn
import com.tellalio.android.argus.check_ins.details.CompletionActivity
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.new_workoutplayer.VideoPlayerFragment
import com.tellalio.android.argus.new_workoutplayer.VideoWorkout

class NewVideoWorkoutActivity : AppCompatActivity() {

    /**
     * Assigned only by setupMainFragment, so it stays uninitialized in an activity recreated from
     * saved state.
     */
    private lateinit var fragment: VideoPlayerFragment
    /**
     * Check-in last reported by the player. It is null until then and is read when the result
     * comes back.
     */
    private var checkin: CheckIn? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since window features can no longer be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_new_video_workout)

        // After recreation the fragment manager restores the fragment, so it is added only on
        // first creation; the restored one gets the listener again.
        if (savedInstanceState == null) {
            setupMainFragment()
        } else {
            // A check-in that awaits the completion screen's result is kept across recreation.
            checkin = savedInstanceState.getParcelable<CheckIn>("checkin")?.let { MutableCheckIn(it) }
            (supportFragmentManager.findFragmentById(R.id.container) as? VideoPlayerFragment)
                ?.setWorkoutFinishedListener(workoutFinishedListener)
        }
    }

    private val workoutFinishedListener = object : VideoPlayerFragment.WorkoutFinishedListener {
        override fun workoutFinished(checkin: CheckIn?) {
            // A null check-in means there is nothing to record, so the player simply closes.
            if (checkin == null) {
                finish()
                return
            }

            // Stored before the completion screen opens, so onActivityResult and
            // onSaveInstanceState can reach it.
            this@NewVideoWorkoutActivity.checkin = checkin

            CompletionActivity.startActivityForResult(this@NewVideoWorkoutActivity, checkin, false)

        }
    }

    private fun setupMainFragment() {

        // Expects the extras put by start. The cast fails on a missing workout, and toList fails
        // on a missing track list.
        val workoutFromExtras = intent.getSerializableExtra("workout") as VideoWorkout

        val selectedTracks = intent.getStringArrayListExtra("tracks").toList()

        fragment = VideoPlayerFragment.newInstance(workoutFromExtras, selectedTracks).apply {
            setWorkoutFinishedListener(workoutFinishedListener)
        }

        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        // commitAllowingStateLoss lets the commit go through even after state has been saved,
        // accepting that the transaction may not survive a restore.
        fragmentTransaction.replace(R.id.container, fragment).commitAllowingStateLoss()

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written even when null. On restore, a present value is wrapped in MutableCheckIn so the
        // cast in onActivityResult holds.
        outState.putParcelable("checkin", checkin)
    }

    /**
     * Back leaves the player; the fragment is paused by its lifecycle.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The music picker is started by the player fragment, so its result goes to the fragment.
        if (requestCode == 2214 && resultCode == Activity.RESULT_OK) {
            val socialBundle = data?.getParcelableExtra<CheckInSocialDataBundle>("CHECKIN_SOCIAL_DATA_KEY")

            // Without a stored check-in nothing is synced, but the activity still finishes.
            checkin?.let { checkin ->
                socialBundle?.addCheckInSocialData(checkin as MutableCheckIn)
                CheckinSyncServiceAPI.insertCheckin(this, checkin)
            }

            finish()
        }

        // Passed on for every request, so results of requests started by the fragment still reach
        // it.
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        fun start(context: Context, workout: VideoWorkout, selectedTracks: List<String>) {
            val intent = Intent(context, NewVideoWorkoutActivity::class.java).apply {
                putExtra("workout", workout)
                putExtra("tracks", ArrayList(selectedTracks))
                // NEW_TASK lets start be called with a non-activity context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }
}
