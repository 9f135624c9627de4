/*
 * Shows logged workout series as editable rows in a RecyclerView, one row per set, and writes user
 * edits straight back into the shared rows list. onCreateViewHolder inflates a row, tags and
 * filters its fields, subscribes to their text changes and attaches editor-action listeners once
 * per holder. onBindViewHolder fills the fields from the row's current series and picks which
 * fields show from the exercise type and config. It also wires swipe-to-delete, the log checkbox
 * and the notes dialog. Any real value change, deletion or log toggle is reported through
 * changesSubject, onItemDeleted or onLog, and all text subscriptions live in one
 * CompositeDisposable cleared when the adapter detaches.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import android.text.InputFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.check_ins.details.sections.fragments.AddNoteDialogFragment
import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedSeries
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.viewpagerindicator.UiUtils
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.util.concurrent.atomic.AtomicReference

/**
 * Adapter over rows, a list it mutates in place when adding, deleting or editing.
 * currentItemReference is passed to every holder's swipe setup, and changesSubject emits an empty
 * string as a bare change signal.
 */
class LoggedSeriesAdapter(
    val rows: MutableList<WorkoutLoggerLoggedSeries>,
    private val exerciseType: Int,
    private val editable: Boolean,
    internal val manager: FragmentManager,
    private val currentItemReference: AtomicReference<ClosableView>,
    private val config: LoggedExerciseAdapter.Config,
    private val changesSubject: Subject<String> = PublishSubject.create(),
    private val onLog: OnLoggedSeriesLogged,
    private val onItemDeleted: OnLoggedSeriesDeleted
) : RecyclerView.Adapter<LoggedSeriesViewHolder>() {

    /**
     * Set in onCreateViewHolder from UiUtils.px for 48f, so it holds that value before any bind
     * hands it to asDeletable.
     */
    private var swipeMargin = 0f
    private var LOG_TAG = LoggedSeriesAdapter::class.java.name

    /**
     * Read only when an IME action happens, so assigning these after holders exist still takes
     * effect; null means the action is not reported.
     */
    var onRepsEditing: OnLoggedSeriesEdited? = null
    var onTimeEditing: OnLoggedSeriesEdited? = null
    var onWeightEditing: OnLoggedSeriesEdited? = null

    /**
     * Gets four subscriptions per created holder, one per edit field, and none are removed singly.
     */
    private val disposables = CompositeDisposable()

    companion object {
        // Set as tags on each holder's weight, reps and time fields in onCreateViewHolder, so a
        // field can be identified from the view alone.
        const val LOGGED_SERIES_REPS_VIEW_TAG = "REPS"
        const val LOGGED_SERIES_TIME_VIEW_TAG = "TIME"
        const val LOGGED_SERIES_WEIGHT_VIEW_TAG = "WEIGHT"
    }

    /**
     * Assigns the weight value of the current [LoggedSeries] to the weight view
     * of the [holder].
     *
     * @param row the series to obtain the weight value
     * @param holder the view holder that contains the weight view
     */
    private fun assignWeightAsDecimalValue(row: LoggedSeries, holder: LoggedSeriesViewHolder) {
        // Example: 12.0 compares equal to its Int 12 and shows "12"; 12.5 differs from 12 and
        // shows "12.5". For null nothing is set, so the text from setUpRow stays.
        val weight = row.weight?.toDouble()
        if (weight != null) {
            holder.weight.setText(
                when (weight.compareTo(weight.toInt())) {
                    0 -> weight.toInt().toString()
                    else -> weight.toString()
                }
            )
        }
    }

    private fun setUpPrev(holder: LoggedSeriesViewHolder, row: WorkoutLoggerLoggedSeries) {
        // When not filled, the holder keeps its old text, but setupVisibilityByType makes prev
        // INVISIBLE, so it stays hidden while still taking its space.
        if (row.hasPreviousSeriesFilled()) {
            holder.prev.text = row.previousSeriesToString()
        }
    }

    private fun setUpRow(holder: LoggedSeriesViewHolder, row: WorkoutLoggerLoggedSeries) {

        // Set previous exercise values
        setUpPrev(holder, row)

        // Each setText below also fires that field's text-change subscription from
        // setupInputObservables, which parses the text and writes it back to the row.
        val current = row.current

        // Reps
        holder.reps.setText("${current.reps ?: ""}")

        // Rest
        holder.rest.setText("${current.rest ?: ""}")

        // Weight: the raw value (or nothing) first, then its decimal form ("12", not "12.0")
        holder.weight.setText("${current.weight ?: ""}")

        // Overwrites the raw text just set, e.g. "12.0" becomes "12".
        assignWeightAsDecimalValue(current, holder)

        // Time
        holder.time.setText("${current.duration ?: ""}")

        // Log items
        holder.log.setOnCheckedChangeListener(null)
        // The listener was removed first so this programmatic change does not call onLog;
        // onBindViewHolder installs the real listener afterwards.
        holder.log.isChecked = current.isLog
    }

    fun addSeries(series: WorkoutLoggerLoggedSeries) {
        // A newly added series always starts unlogged; with three rows after the add, the insert
        // is reported at index 2.
        series.current.isLog = false
        rows.add(series)
        notifyItemInserted(rows.size - 1)
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    override fun onBindViewHolder(holder: LoggedSeriesViewHolder, position: Int) {
        // Set numbers are 1-based: position 0 shows "1".
        holder.set.text = "${position + 1}"
        val row = rows[position]

        setUpRow(holder, row)
        setupVisibilityByType(row, holder)
        setupImeActions(holder)
        // In editable mode the delete button takes the set number's place.
        holder.deleteButton.visibility = if (editable) View.VISIBLE else View.GONE
        holder.set.visibility = if (editable) View.GONE else View.VISIBLE
        // The delete callback captures the row object rather than its position, so it removes that
        // row (the first element equal to it) even if rows shifted after binding.
        holder.asDeletable(swipeMargin, currentItemReference)
            .enableSwipeAction(
                this,
                position,
                rows
            ) {
                rows.remove(row)
                onItemDeleted.onDeleted(row.current)
                changesSubject.onNext("")
            }
        holder.log.apply {
            // The row is looked up by the holder's position at click time, not the bind-time
            // position, so it stays right after inserts or deletes.
            setOnCheckedChangeListener { _, isChecked ->
                val rowSeries = rows[holder.adapterPosition]
                        .current
                rowSeries.isLog = isChecked
                onLog.onLogged(rowSeries, isChecked)
            }
        }

        setupNotes(holder, row.current, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoggedSeriesViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Recomputed on every holder creation; it is the same value for the same context.
        swipeMargin = UiUtils.px(parent.context, 48f)
        val holder = LoggedSeriesViewHolder(
                inflater.inflate(R.layout.item_logged_exercise_row, parent, false)
        )
        holder.weight.tag = LOGGED_SERIES_WEIGHT_VIEW_TAG
        holder.reps.tag = LOGGED_SERIES_REPS_VIEW_TAG
        holder.time.tag = LOGGED_SERIES_TIME_VIEW_TAG
        // Replaces any filters the weight field had with a single WeightInputFilter.
        holder.weight.filters = arrayOf<InputFilter>(WeightInputFilter())

        // Subscriptions belong to the holder, not a position, so they survive recycling and always
        // resolve the row through adapterPosition.
        setupInputObservables(holder)

        // Each field reports to its own listener, read when the action happens, so a later
        // assignment reaches existing holders too.
        holder.weight.setOnEditorActionListener(LoggedSeriesEditorActionListener({ onWeightEditing }, holder))
        holder.reps.setOnEditorActionListener(LoggedSeriesEditorActionListener({ onRepsEditing }, holder))
        holder.time.setOnEditorActionListener(LoggedSeriesEditorActionListener({ onTimeEditing }, holder))

        return holder
    }

    private fun setupVisibilityByType(
            row: WorkoutLoggerLoggedSeries,
            holder: LoggedSeriesViewHolder
    ) {
        val isFirst = !row.hasPreviousSeriesFilled()
        // Type 0 shows reps plus optional weight and separator; 1 reps only; 2 time plus optional
        // weight and separator; 3 time only; 4 optional weight only. Any other value leaves these
        // fields as a recycled holder had them.
        when (exerciseType) {
            0 -> {
                holder.time.visibility = View.GONE
                holder.weight.visibility = if (config.showWeight) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                holder.reps.visibility = View.VISIBLE
                holder.separator.visibility = if (config.showX) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                holder.prev.visibility = if (!isFirst) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            }

            1 -> {
                holder.time.visibility = View.GONE
                holder.weight.visibility = View.GONE
                holder.reps.visibility = View.VISIBLE
                holder.separator.visibility = View.GONE
                holder.prev.visibility = if (!isFirst) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            }

            2 -> {
                holder.time.visibility = View.VISIBLE
                holder.weight.visibility = if (config.showWeight) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                holder.reps.visibility = View.GONE
                holder.separator.visibility = if (config.showX) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                holder.prev.visibility = if (!isFirst) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            }

            3 -> {
                holder.time.visibility = View.VISIBLE
                holder.weight.visibility = View.GONE
                holder.reps.visibility = View.GONE
                holder.separator.visibility = View.GONE
                holder.prev.visibility = if (!isFirst) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            }

            4 -> {
                holder.time.visibility = View.GONE
                holder.weight.visibility = if (config.showWeight) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                holder.reps.visibility = View.GONE
                holder.separator.visibility = View.GONE
                holder.prev.visibility = if (!isFirst) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            }
        }
        // Notes, log and rest follow the config alone, whatever the exercise type.
        holder.notes.visibility = if (config.showNotes) {
            View.VISIBLE
        } else {
            View.GONE
        }
        holder.log.visibility = if (config.showLog) {
            View.VISIBLE
        } else {
            View.GONE
        }
        holder.rest.visibility = if (config.showRest) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun subscribeToEditTextChanges(
            editText: EditText,
            holder: LoggedSeriesViewHolder,
            consumer: (Number?, LoggedSeries) -> Unit
    ) {
        // Text is parsed with toBigDecimalOrNull, so "" or "abc" gives null and "12.5" gives 12.5.
        // Changes arriving while the holder has no adapter position (-1) are ignored.
        disposables.add(
                RxTextView.textChangeEvents(editText)
                        .map { it.text().toString() }
                        .subscribe { text ->

                            if (holder.adapterPosition > -1) {
                                val current = rows[holder.adapterPosition].current
                                consumer(text.toBigDecimalOrNull(), current)
                            }
                        }

        )
    }

    private fun setupInputObservables(holder: LoggedSeriesViewHolder) {
        // Compares before assigning so changesSubject fires only on a real change. For example,
        // stored 10 and typed "10" emits nothing, and "12.7" stores 12 because toInt truncates.
        subscribeToEditTextChanges(holder.reps, holder) { text, logged ->
            val current = rows[holder.adapterPosition].current
            if (current.reps != text?.toInt()) {
                changesSubject.onNext("")
            }
            current.reps = text?.toInt()
        }
        // Rest goes through toLong, so "90.5" is stored as 90.
        subscribeToEditTextChanges(holder.rest, holder) { text, logged ->
            val current = rows[holder.adapterPosition].current
            if (current.rest != text?.toLong()) {
                changesSubject.onNext("")
            }
            current.rest = text?.toLong()
        }
        subscribeToEditTextChanges(holder.weight, holder) { text, logged ->
            val current = rows[holder.adapterPosition].current
            if (current.weight != text?.toDouble()) {
                changesSubject.onNext("")
            }
            current.weight = text?.toDouble()
        }
        // Uses the series the consumer received, which is the same current series the other three
        // look up again.
        subscribeToEditTextChanges(holder.time, holder) { text, logged ->
            if (logged.duration != text?.toInt()) {
                changesSubject.onNext("")
            }
            logged.duration = text?.toInt()
        }

    }

    /**
     * Gives each visible field among weight, reps and time, in that order, IME_ACTION_NEXT, then
     * turns the last visible one to DONE. For type 0 with weight shown: weight NEXT, reps DONE.
     * The rest field is not part of this chain.
     */
    private fun setupImeActions(holder: LoggedSeriesViewHolder) {
        var last: EditText? = null

        for (editText in arrayOf(holder.weight, holder.reps, holder.time)) {
            if (editText.visibility == View.VISIBLE) {
                editText.imeOptions = EditorInfo.IME_ACTION_NEXT
                last = editText
            }
        }
        last?.imeOptions = EditorInfo.IME_ACTION_DONE
    }

    private fun setupNotes(
            holder: LoggedSeriesViewHolder,
            row: LoggedSeries,
            position: Int
    ) {
        val ctx = holder.notes.context
        // Shows the "on" icon only when the series has non-empty notes.
        holder.notes.setImageDrawable(if (TextUtils.isEmpty(row.notes)) {
            ContextCompat.getDrawable(ctx, R.drawable.icon_note_off)
        } else {
            ContextCompat.getDrawable(ctx, R.drawable.icon_note_on_blue)
        })

        // The dialog opens with the current notes, and setNote writes to the series captured at
        // bind time. The dialog tag is the bind-time position as text.
        holder.notes.setOnClickListener {
            val dialog = AddNoteDialogFragment.newInstance(
                    row.notes
            )
            dialog.setListener(object : AddNoteDialogFragment.NoteListener {
                override fun setNote(note: String) {
                    row.notes = note
                    // Rebinding the row refreshes the note icon; the row may have moved since it
                    // was bound.
                    if (holder.adapterPosition != RecyclerView.NO_POSITION) notifyItemChanged(holder.adapterPosition)
                }
            })
            dialog.show(manager, position.toString())
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {

        // clear() disposes every subscription but leaves the container usable, so holders created
        // after a re-attach can still add theirs.
        disposables.clear()
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * On NEXT, when a forward focus target exists, it requests focus there and returns the
     * negation. So it returns false when focus moved and true when it did not. Other actions
     * return false, which lets default IME handling run.
     */
    open class EditorActionListener : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            return if (actionId == EditorInfo.IME_ACTION_NEXT &&
                    v?.focusSearch(View.FOCUS_FORWARD) != null) {
                !v.requestFocus(View.FOCUS_FORWARD)
            } else {
                false
            }
        }
    }

    /**
     * Inner class so it can read rows. The listener is fetched through onEditing at each action,
     * not stored.
     */
    inner class LoggedSeriesEditorActionListener(
        private val onEditing: () -> OnLoggedSeriesEdited?,
        private val holder: LoggedSeriesViewHolder
    ) : EditorActionListener() {

        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_NEXT ||
                    actionId == EditorInfo.IME_ACTION_DONE) {

                // On NEXT or DONE it passes the three fields and the series at the holder's
                // current position to the listener, then defers focus movement to the parent
                // class.
                val row = rows[holder.adapterPosition]
                onEditing()?.onEdited(
                        holder.weight,
                        holder.reps,
                        holder.time,
                        row.current
                )
            }
            return super.onEditorAction(v, actionId, event)
        }
    }
}
