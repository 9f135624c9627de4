/*
 * Binds a question's answer options into RecyclerView cells and colours each cell from its
 * option's isSelected flag. A tap is passed to OnClickListener with the option and its position,
 * but the adapter never changes selection itself, so the listener must update the flags and notify
 * the adapter before colours change. getSelectedItems and deselectAll read and reset those same
 * flags.
 */
package com.tellalio.android.argus.onboardings.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.GlucoseQuestionOption
import com.tellalio.android.argus.api.model.IHRQuestion
import com.tellalio.android.argus.onboardings.IHRQuestionnaireFragment.ViewHolder

class QuestionnaireAdapter(
    private val ihrQuestion: IHRQuestion,
    val items: ArrayList<GlucoseQuestionOption>,
    val context: Context,
    private val mOnItemClickListener: OnClickListener
) : RecyclerView.Adapter<ViewHolder>() {


    /**
     * Returns a new list of the flagged options in their item order; it is empty when nothing is
     * selected.
     */
    fun getSelectedItems(): List<GlucoseQuestionOption> {
        return items.filter {
            it.isSelected
        }

    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val glucoseQuestionOption = items.get(position)

        holder.innerText?.let {
            it.text = glucoseQuestionOption.text
        }

        // Holders are recycled, so the text view's selected state is cleared on every bind rather
        // than kept from an earlier option.
        holder.innerText?.isSelected = false

        // The listener is rebound on each bind so that it captures this position's option, not an
        // option a recycled holder showed before.
        holder.mainView?.setOnClickListener {

            mOnItemClickListener.setOnClickListener(glucoseQuestionOption, position)

        }


        // Both branches set tint, text colour and check mark, so a recycled cell keeps no leftover
        // styling from another option.
        if (glucoseQuestionOption.isSelected) {
            blueSelectedColor(holder)

        } else
            defaultGreyColor(holder)

    }

    private fun blueSelectedColor(holder: ViewHolder) {
        ViewCompat.setBackgroundTintList(
            holder.mainView!!,
            ColorStateList.valueOf(context.resources.getColor(R.color.blue_background_color))
        )
        holder.innerText!!.setTextColor(context.resources.getColor(R.color.white))

        // A selected option shows the check mark unless the question type is "single", where the
        // blue highlight alone marks the choice.
        if (ihrQuestion.type == "single")
            holder.checkMark!!.setVisibility(View.GONE)
        else
            holder.checkMark!!.setVisibility(View.VISIBLE)
    }

    private fun defaultGreyColor(holder: ViewHolder) {
        ViewCompat.setBackgroundTintList(
            holder.mainView!!,
            ColorStateList.valueOf(context.resources.getColor(R.color.white))
        )
        holder.innerText!!.setTextColor(context.resources.getColor(R.color.text_color))
        holder.checkMark!!.setVisibility(View.GONE)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val v: View =
            LayoutInflater.from(context).inflate(R.layout.cell_ihr_questionnaire, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount() = items.size


    /**
     * Ids equal positions, so an item's id changes if the list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    /**
     * This only clears the flags; the caller must notify the adapter for the cells to turn grey.
     */
    fun deselectAll() {
        items.forEach {
            it.isSelected = false
        }
    }



    interface OnClickListener {
        fun setOnClickListener(glucoseQuestionOption: GlucoseQuestionOption, position: Int)

    }


}
