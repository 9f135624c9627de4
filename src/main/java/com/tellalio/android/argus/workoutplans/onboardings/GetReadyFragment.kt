/*
 * Shows the workout held in the arguments: its name, its equipment joined with commas and the
 * music chosen so far. Each button tap goes to the listener. newInstance puts the workout,
 * equipment and music flag in the arguments but keeps the listener only in a field, so a fragment
 * re-created from its arguments has no listener and its taps do nothing. selectedAudio may be set
 * at any time, and the label follows it once the view exists.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.new_workoutplayer.VideoWorkout
import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout

/**
 * "Get ready": the workout's name, the equipment it needs and the chosen music, with Music,
 * Start and Back.
 */
class GetReadyFragment : Fragment() {

    interface GetReadyFragmentListener {
        fun onBackPressed()
        fun onNext()
        fun onSelectMusic()
        fun onStartWorkout(videoWorkout: VideoWorkout)
    }

    private var listener: GetReadyFragmentListener? = null
    /**
     * The setter refreshes the label only while a view exists; before that, onViewCreated shows
     * the value.
     */
    var selectedAudio: MutableList<String> = mutableListOf()
        set(value) {
            field = value
            view?.let { showMusic(it) }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_get_ready, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // newInstance must have supplied the workout; requireArguments throws on a fragment
        // without arguments.
        val workout = requireArguments().getSerializable(WORKOUT) as DailyWorkout
        view.findViewById<TextView>(R.id.getReadyWorkoutName).text = workout.workoutName()
        // A null equipment list shows as empty text; e.g. Mat and Dumbbells show as "Mat,
        // Dumbbells".
        view.findViewById<TextView>(R.id.getReadyEquipment).text =
            requireArguments().getStringArrayList(EQUIPMENT).orEmpty().joinToString(", ")
        view.findViewById<View>(R.id.getReadyMusic).visibility =
            if (requireArguments().getBoolean(HIDE_MUSIC)) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.getReadyMusic).setOnClickListener { listener?.onSelectMusic() }
        view.findViewById<View>(R.id.getReadyBack).setOnClickListener { listener?.onBackPressed() }
        // The VideoWorkout is built at each tap from the workout's name, type, category and
        // exercise ids.
        view.findViewById<View>(R.id.getReadyStart).setOnClickListener {
            listener?.onStartWorkout(VideoWorkout(workout.workoutName(), workout.workoutType(), workout.workoutCategory(), workout.exerciseIds))
        }
        // Shows music that was chosen before the view was created.
        showMusic(view)
    }

    private fun showMusic(view: View) {
        view.findViewById<TextView>(R.id.getReadySelectedMusic).text = selectedAudio.joinToString(", ")
    }

    companion object {
        private const val WORKOUT = "workout"
        private const val EQUIPMENT = "equipment"
        private const val HIDE_MUSIC = "hide_music"

        /** [hideMusic] hides the music choice. The listener is kept by the new fragment. */
        fun newInstance(listener: GetReadyFragmentListener, hideMusic: Boolean, equipment: ArrayList<String>?, workout: DailyWorkout) =
            GetReadyFragment().apply {
                // Kept only in memory, not in the arguments.
                this.listener = listener
                arguments = Bundle().apply {
                    putSerializable(WORKOUT, workout)
                    putStringArrayList(EQUIPMENT, equipment)
                    putBoolean(HIDE_MUSIC, hideMusic)
                }
            }
    }
}
