package com.tellalio.android.argus.calories

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import com.tellalio.android.argus.R

/**
 * Dialogs of the calorie screens.
 */
object DialogsUtils {

    /** Asks for a food's name; a name that is not blank goes to [onName]. */
    @JvmStatic
    fun showFoodNameDialog(activity: Activity, onName: (String) -> Unit) {
        val input = EditText(activity)
        AlertDialog.Builder(activity)
            .setTitle(R.string.food_name_title)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                input.text.toString().trim().takeIf { it.isNotEmpty() }?.let(onName)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
