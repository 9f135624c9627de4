/*
 * Shows a dialog whose layout supplies its own OK button, and forwards a click on that button to
 * the hosting context. The host must implement DosageUpdatingDialogListener: onAttach stores it as
 * the listener before onCreateDialog builds the dialog and wires the button to it.
 */
package com.tellalio.android.argus.v3logger.form.meds.fixed_flexible

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.FixedFlexibleDosageStartUpdatingMedicinesDialogBinding

class StartUpdatingFixedFlexibleDosagesDialog : DialogFragment() {
    interface DosageUpdatingDialogListener {
        fun onDosageUpdatingDialogOkClick(dialog: DialogInterface)
    }

    /**
     * Set only in onAttach, so reading it before the fragment is attached throws an
     * uninitialized-property error.
     */
    internal lateinit var listener: DosageUpdatingDialogListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as DosageUpdatingDialogListener
        } catch (e: ClassCastException) {
            // Rethrows with a message naming the offending context, so a host that lacks the
            // interface fails as soon as the dialog attaches.
            throw ClassCastException("$context must implement ${DosageUpdatingDialogListener::class.java}")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
        val inflater = requireActivity().layoutInflater
        val binding = DataBindingUtil.inflate<FixedFlexibleDosageStartUpdatingMedicinesDialogBinding>(
            inflater,
            R.layout.fixed_flexible_dosage_start_updating_medicines_dialog,
            null,
            false
        )
        val dialog = builder
            .setView(binding.root)
            .create()

        // Clears the window's default background so only the inflated layout's own drawing is
        // visible around its content.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The handler does not dismiss the dialog; passing the dialog to the listener leaves
        // closing it to the host.
        binding.layout.okButton.setOnClickListener {
            listener.onDosageUpdatingDialogOkClick(dialog)
        }

        return dialog
    }

    companion object {
        fun create(): StartUpdatingFixedFlexibleDosagesDialog {
            return StartUpdatingFixedFlexibleDosagesDialog()
        }
    }
}
