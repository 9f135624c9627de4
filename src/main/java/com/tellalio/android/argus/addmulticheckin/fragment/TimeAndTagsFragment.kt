/*
 * Keeps the date, the tags and whether the date row is shown as fields, so setters called before
 * the view exists still take effect: onViewCreated applies those fields to the new views. Once the
 * view exists, the setters also update the views directly. Tag edits and picked dates are reported
 * to the listener, which initialize stores.
 */
package com.tellalio.android.argus.addmulticheckin.fragment

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import java.util.Calendar
import java.util.Date

/**
 * The time and tags of a check-in being logged: the time row opens a date and a time picker, the
 * tags field takes comma-separated tags. Changes go to the [TimeAndTagsListener].
 */
class TimeAndTagsFragment : Fragment() {

    interface TimeAndTagsListener {
        fun onTagsChanged(tags: List<String>)
        fun onDateChanged(date: Date?)
    }

    private var listener: TimeAndTagsListener? = null
    private var date = Date()
    private var tags: List<String> = emptyList()
    private var dateShown = true

    fun initialize(type: String, subtype: String?, listener: TimeAndTagsListener) {
        this.listener = listener
    }

    /**
     * This overload forwards to the three-argument initialize, and in both only the listener is
     * kept.
     */
    fun initialize(type: String, subtype: String?, showTags: Boolean, showTime: Boolean, listener: TimeAndTagsListener) {
        initialize(type, subtype, listener)
    }

    fun hideDate() {
        dateShown = false
        // The view is null before onCreateView and after the view is destroyed. In that case only
        // the flag changes, and onViewCreated applies it later.
        view?.findViewById<View>(R.id.timeAndTagsDate)?.visibility = View.GONE
    }

    fun updateDate(date: Date) {
        this.date = date
        view?.findViewById<TextView>(R.id.timeAndTagsDate)?.text = format(date)
    }

    fun updateSelectedTags(tags: List<String>) {
        this.tags = tags
        // Once the view exists, setText fires the text watcher, so the listener also gets
        // onTagsChanged with the parsed tags.
        view?.findViewById<EditText>(R.id.timeAndTagsTags)?.setText(tags.joinToString(", "))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_time_and_tags, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val dateView = view.findViewById<TextView>(R.id.timeAndTagsDate)
        dateView.visibility = if (dateShown) View.VISIBLE else View.GONE
        dateView.text = format(date)
        dateView.setOnClickListener { pickDate() }
        val tagsView = view.findViewById<EditText>(R.id.timeAndTagsTags)
        // This text is set before the watcher is attached below, so the initial tags do not notify
        // the listener.
        tagsView.setText(tags.joinToString(", "))
        tagsView.doAfterTextChanged { text ->
            tags = text.toString().split(',').map { it.trim() }.filter { it.isNotEmpty() }
            listener?.onTagsChanged(tags)
        }
    }

    private fun pickDate() {
        val calendar = Calendar.getInstance().apply { time = date }
        // Picking a date opens the time picker, and the date only changes once a time is confirmed
        // there. Cancelling either dialog leaves it unchanged. The calendar starts from the
        // current date, so the seconds and milliseconds of the previous date carry over.
        DatePickerDialog(requireContext(), { _, year, month, day ->
            TimePickerDialog(requireContext(), { _, hour, minute ->
                calendar.set(year, month, day, hour, minute)
                updateDate(calendar.time)
                // The displayed text is updated before the listener hears of the new date.
                listener?.onDateChanged(calendar.time)
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(requireContext())).show()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    /**
     * Formats the date as the device's medium date followed by its time format, which follows the
     * 12- or 24-hour setting. requireContext makes this usable only while the fragment is
     * attached.
     */
    private fun format(date: Date) =
        DateFormat.getMediumDateFormat(requireContext()).format(date) + " " + DateFormat.getTimeFormat(requireContext()).format(date)

    companion object {
        fun newInstance() = TimeAndTagsFragment()
    }
}
