/*
 * Hosts a MusicSelectionFragment that finishes this screen when done. The tracks arriving in
 * EXTRA_TRACKS are prechecked. On Done the fragment calls onMusicSelected, which sets RESULT_OK
 * with the chosen paths under the same key. Leaving without Done sets no result, so the caller
 * gets RESULT_CANCELED.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.exercises.R

/**
 * Music selection as a screen of its own: returns the chosen tracks ([EXTRA_TRACKS]) for
 * [SELECT_MUSIC_CODE].
 */
class MusicSelectionActivity : AppCompatActivity(), MusicSelectionFragment.Listener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_workout_player)
        // On re-creation the fragment manager restores the fragment, which finds this activity as
        // its listener in onAttach.
        if (savedInstanceState == null) {
            val preselected = intent.getStringArrayListExtra(EXTRA_TRACKS) ?: arrayListOf()
            supportFragmentManager.beginTransaction().replace(R.id.container, MusicSelectionFragment.newInstance(true, this, preselected)).commit()
        }
    }

    override fun onMusicSelected(audioSelected: MutableList<String>) {
        // Copied into an ArrayList, the type this extra needs.
        setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(EXTRA_TRACKS, ArrayList(audioSelected)))
    }

    companion object {
        const val SELECT_MUSIC_CODE = 4101
        const val EXTRA_TRACKS = "tracks"
    }
}
