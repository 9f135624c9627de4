/*
 * Shows the education library's welcome message as a DialogFragment whose single OK button just
 * closes it.
 */
package com.tellalio.android.argus.education

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.tellalio.android.argus.core.R

class EduLibWelcomeDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.edu_lib_welcome_title)
            .setMessage(R.string.edu_lib_welcome_message)
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        private const val TAG = "EduLibWelcomeDialog"

        // The dialog is added under a fixed tag. As a DialogFragment, the fragment manager
        // recreates it after a configuration change.
        fun show(fragmentManager: FragmentManager) = EduLibWelcomeDialog().show(fragmentManager, TAG)
    }
}
