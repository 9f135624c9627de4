/*
 * Lists the device's music files by path in a multiple-choice list, prechecking those passed in,
 * and on Done gives the checked paths to the listener before closing. The FINISH_ACTIVITY argument
 * chooses between finishing the host activity and popping the back stack. The listener and the
 * preselection live only in fields that newInstance sets; when no listener was set, onAttach falls
 * back to a parent fragment or the activity.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.content.Context
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.exercises.R

/**
 * Picks music tracks (the device's audio files) to play during a workout; Done hands the chosen
 * ones to the listener and goes back ([finishActivity]: closes the screen).
 */
class MusicSelectionFragment : Fragment() {

    interface Listener {
        fun onMusicSelected(audioSelected: MutableList<String>)
    }

    private var listener: Listener? = null
    private var preselected: List<String> = emptyList()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener from newInstance wins. Otherwise the parent fragment is used, then the host
        // context, if either implements Listener; failing both, the listener stays null and Done
        // reports to nobody.
        if (listener == null) listener = (parentFragment as? Listener) ?: (context as? Listener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_music_selection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tracks = deviceTracks()
        val list = view.findViewById<ListView>(R.id.musicSelectionList)
        // Multiple choice mode is what makes checkedItemPositions track several rows.
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_multiple_choice, tracks)
        // Paths match by string equality; a preselected path not found on the device is ignored.
        tracks.forEachIndexed { i, track -> list.setItemChecked(i, track in preselected) }
        view.findViewById<View>(R.id.musicSelectionDone).setOnClickListener {
            val checked = list.checkedItemPositions
            // Positions never checked read false; e.g. tracks a, b, c with rows 0 and 2 checked
            // give [a, c].
            listener?.onMusicSelected(tracks.filterIndexed { i, _ -> checked[i] }.toMutableList())
            // The listener is told first, while the activity and the back stack are still in
            // place.
            if (requireArguments().getBoolean(FINISH_ACTIVITY)) requireActivity().finish()
            else parentFragmentManager.popBackStack()
        }
    }

    /** The paths of the device's music files. */
    private fun deviceTracks(): List<String> =
        requireContext().contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Audio.Media.DATA), MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)
            ?.use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
            ?: emptyList()

    companion object {
        private const val FINISH_ACTIVITY = "finish_activity"

        // preselected is kept in a field, not in the arguments, so a re-created fragment starts
        // with nothing prechecked.
        fun newInstance(finishActivity: Boolean, listener: Listener, preselected: MutableList<String>) =
            MusicSelectionFragment().apply {
                this.listener = listener
                this.preselected = preselected
                arguments = Bundle().apply { putBoolean(FINISH_ACTIVITY, finishActivity) }
            }
    }
}
