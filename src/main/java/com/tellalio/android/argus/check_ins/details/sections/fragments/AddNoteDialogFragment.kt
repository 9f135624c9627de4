/*
 * Dialog for editing a check-in's note. newInstance keeps the current note in the fragment
 * arguments, and onCreateDialog builds an alert with an edit field prefilled from them. Save
 * passes the field's text to the listener set through setListener.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.tellalio.android.argus.R

/**
 * Asks for a note (prefilled with the current one); Save hands the text to the listener.
 */
class AddNoteDialogFragment : DialogFragment() {

    interface NoteListener {
        fun setNote(note: String)
    }

    /**
     * Not part of the arguments, so it must be set on each instance. When none is set, Save only
     * closes the dialog.
     */
    private var listener: NoteListener? = null

    fun setListener(listener: NoteListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext()).apply {
            // The view id lets Android save and restore the typed text along with the view state.
            id = R.id.noteInput
            setText(requireArguments().getString(NOTE))
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.add_note_title)
            .setView(input)
            .setPositiveButton(R.string.save_note) { _, _ -> listener?.setNote(input.text.toString()) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        private const val NOTE = "note"

        @JvmStatic
        fun newInstance(note: String?) = AddNoteDialogFragment().apply { arguments = Bundle().apply { putString(NOTE, note) } }
    }
}
