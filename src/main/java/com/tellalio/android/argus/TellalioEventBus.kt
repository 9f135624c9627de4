package com.tellalio.android.argus

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.new_workoutplayer.VideoWorkout
import com.tellalio.android.argus.workout_plans_v2.NewVideoWorkoutActivity

/**
 * The app's events, sent as local broadcasts to the screens that registered for their actions.
 */
object TellalioEventBus {

    const val PREMIUM_PURCHASE_SUCCESS = "premium_purchase_success"
    const val EXERCISE_UPDATED = "exercise_updated"
    const val MANUAL_MIGRATION_REQUESTED = "manual_migration_requested"

    /** A purchase made the user premium: the premium offers close and the screens refresh. */
    @JvmStatic
    fun premiumSuccessRequested(context: Context) = send(context, PREMIUM_PURCHASE_SUCCESS)

    @JvmStatic
    fun exerciseUpdated(context: Context) = send(context, EXERCISE_UPDATED)

    @JvmStatic
    fun manualMigrationRequested(context: Context) = send(context, MANUAL_MIGRATION_REQUESTED)

    /** Opens the video workout player with the chosen music tracks. */
    @JvmStatic
    fun startVideoWorkout(context: Context, workout: VideoWorkout, tracks: ArrayList<String>) =
        NewVideoWorkoutActivity.start(context, workout, tracks)

    /** Google Fit integration switched on or off. */
    object GoogleFit {
        const val ENABLED = "GOOGLE_FIT_ENABLED"
        const val DISABLED = "GOOGLE_FIT_DISABLED"

        @JvmStatic
        fun enabled(context: Context) = send(context, ENABLED)

        @JvmStatic
        fun disabled(context: Context) = send(context, DISABLED)
    }

    private fun send(context: Context, action: String) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(action))
    }
}
