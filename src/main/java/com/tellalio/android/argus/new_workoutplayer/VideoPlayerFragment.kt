package com.tellalio.android.argus.new_workoutplayer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.api.model.APIObjectUtils
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.MutableCheckIn
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.workoutplans.onboardings.MusicSelectionActivity

/**
 * Plays a video workout, one exercise after another. The exercise videos are not part of the
 * app: a plain placeholder shows each exercise's name instead. Next moves on; after the last
 * exercise the workout is done and becomes a "workout" check-in with its duration (seconds);
 * Quit ends it with no check-in.
 */
class VideoPlayerFragment : Fragment() {

    interface WorkoutFinishedListener {
        fun workoutFinished(checkin: CheckIn?)
    }

    private var listener: WorkoutFinishedListener? = null
    private var current = 0
    private var startedAt = 0L
    private lateinit var workout: VideoWorkout
    private var tracks: List<String> = emptyList()

    fun setWorkoutFinishedListener(listener: WorkoutFinishedListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_video_player, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        workout = requireArguments().getSerializable(WORKOUT) as VideoWorkout
        tracks = requireArguments().getStringArrayList(TRACKS).orEmpty()
        startedAt = SystemClock.elapsedRealtime()
        view.findViewById<View>(R.id.videoPlayerNext).setOnClickListener { next() }
        view.findViewById<View>(R.id.videoPlayerQuit).setOnClickListener { listener?.workoutFinished(null) }
        view.findViewById<View>(R.id.videoPlayerChangeMusic).setOnClickListener {
            @Suppress("DEPRECATION")
            startActivityForResult(Intent(requireContext(), MusicSelectionActivity::class.java)
                .putStringArrayListExtra(MusicSelectionActivity.EXTRA_TRACKS, ArrayList(tracks)), MusicSelectionActivity.SELECT_MUSIC_CODE)
        }
        show()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == MusicSelectionActivity.SELECT_MUSIC_CODE && resultCode == Activity.RESULT_OK) {
            tracks = data?.getStringArrayListExtra(MusicSelectionActivity.EXTRA_TRACKS).orEmpty()
            show()
        }
    }

    private fun next() {
        if (current < workout.exerciseIds.size - 1) {
            current++
            show()
            return
        }
        val checkIn = MutableCheckIn("workout", workout.type)
        checkIn.remoteId = APIObjectUtils.generateNewRemoteId()
        checkIn.put("name", workout.name)
        checkIn.put("category", workout.category)
        checkIn.put("duration", (SystemClock.elapsedRealtime() - startedAt) / 1000)
        listener?.workoutFinished(checkIn)
    }

    private fun show() {
        val view = view ?: return
        val id = workout.exerciseIds.getOrNull(current)
        val exercise = id?.toLongOrNull()?.let { ExercisesDataSourceImpl(requireContext().assets).selectById(it) }
        view.findViewById<TextView>(R.id.videoPlayerScreen).text = exercise?.displayName ?: id ?: workout.name
        view.findViewById<TextView>(R.id.videoPlayerMusic).text = tracks.joinToString(", ")
    }

    companion object {
        private const val WORKOUT = "workout"
        private const val TRACKS = "tracks"

        fun newInstance(workout: VideoWorkout, tracks: List<String>) = VideoPlayerFragment().apply {
            arguments = Bundle().apply {
                putSerializable(WORKOUT, workout)
                putStringArrayList(TRACKS, ArrayList(tracks))
            }
        }
    }
}
