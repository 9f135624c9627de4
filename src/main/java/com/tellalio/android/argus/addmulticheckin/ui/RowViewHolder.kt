package com.tellalio.android.argus.addmulticheckin.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R

/** One row of a check-in form (item_checkin_form): name, value, unit and an action label. */
class RowViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val itemName: TextView = view.findViewById(R.id.itemName)
    val itemValue: EditText = view.findViewById(R.id.itemValue)
    val unitType: TextView = view.findViewById(R.id.unitType)
    val actionLabel: TextView = view.findViewById(R.id.actionLabel)
}
