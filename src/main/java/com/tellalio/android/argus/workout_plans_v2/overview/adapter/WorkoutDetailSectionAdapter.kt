/*
 * Shows one workout day as a list with sticky headers, with one section per circuit. The header
 * shows the circuit's set count and the footer shows its rest time as minutes and seconds. Each
 * item is an exercise in the circuit. Its id is looked up in ExercisesDataSource to get the
 * display name and the name used to build the image path, and the image is loaded through
 * PicassoImageLoader. Section and item counts are read live from the workout's circuits and
 * exercises lists, so bind calls index into the same lists.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson
import kotlin.math.floor
import org.zakariya.stickyheaders.SectioningAdapter

class WorkoutDetailSectionAdapter(private var workout: WorkoutDayJson,
                                  private val context: Context,
                                  dataSource: ExercisesDataSource): SectioningAdapter() {

    private val TAG = "WorkoutDetailSectionAdapter"

    private val exerciseSource: ExercisesDataSource = dataSource

    /**
     * Builds the image address by inserting the exercise's name with an "-a.jpg" suffix into a
     * fixed path.
     */
    private fun createImagePath(name: String): String {
        return "http://static.exercise-images.example/app_images/img_v5.0/$name-a.jpg"
    }

    /**
     * Minutes are floored and seconds keep the remainder with any fraction dropped. For example,
     * 95.0 gives 1 and 35, shown as "1:35", and 30.0 gives "0:30".
     */
    private fun formatRest(timeInSeconds: Double): String {
        val minutes = floor(timeInSeconds / 60.0).toInt()
        val seconds = (timeInSeconds % 60.0).toInt()
        return String.format("%01d:%02d",minutes, seconds)
    }

    override fun getNumberOfSections(): Int {
        return workout.circuits.size
    }

    override fun doesSectionHaveHeader(sectionIndex: Int): Boolean {
        return true
    }

    override fun doesSectionHaveFooter(sectionIndex: Int): Boolean {
        return true
    }

    /**
     * Throws if sectionIndex is outside circuits, so the count must match getNumberOfSections.
     */
    override fun getNumberOfItemsInSection(sectionIndex: Int): Int {

        return workout.circuits[sectionIndex].exercises.size
    }


    override fun onCreateHeaderViewHolder(parent: ViewGroup, headerType: Int): HeaderViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.cell_workout_plan_v2_workout_detail_header, parent, false)
        return HeaderViewHolder(view, true)
    }

    override fun onCreateFooterViewHolder(parent: ViewGroup, footerType: Int): FooterViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.cell_workout_plan_v2_workout_detail_footer, parent, false)
        return FooterViewHolder(view, true)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, itemType: Int): ItemViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.cell_workout_plan_v2_workout_detail_item, parent, false)
        return ItemViewHolder(view, true)

    }

    /**
     * The ghost header is a zero-sized placeholder view, so it takes no space.
     */
    override fun onCreateGhostHeaderViewHolder(parent: ViewGroup): SectioningAdapter.GhostHeaderViewHolder {
        val view = View(parent.context)
        view.layoutParams = ViewGroup.LayoutParams(0, 0)
        return SectioningAdapter.GhostHeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(viewHolder: SectioningAdapter.HeaderViewHolder?, sectionIndex: Int, headerType: Int) {
        val circuit = workout.circuits[sectionIndex]
        // The holder is cast to this adapter's own header type, which onCreateHeaderViewHolder
        // supplies.
        val holder = viewHolder as HeaderViewHolder?

        holder?.setCount?.text = "${circuit.sets} sets"
        holder?.itemView?.setActivated(true)
    }

    override fun onBindFooterViewHolder(viewHolder: SectioningAdapter.FooterViewHolder?, sectionIndex: Int, footerType: Int) {
        val circuit = workout.circuits[sectionIndex]
        // A null rest value is treated as "0" and shows "Rest 0:00". The string is parsed with
        // DateUtils.tryParseFloat before formatting.
        val holder = viewHolder as FooterViewHolder?

        holder?.rest?.text = "Rest ${formatRest(DateUtils.tryParseFloat(circuit.rest ?: "0").toDouble())}"
        holder?.itemView?.setActivated(true)
    }

    override fun onBindItemViewHolder(viewHolder: SectioningAdapter.ItemViewHolder?, sectionIndex: Int, itemIndex: Int, itemType: Int) {
        // This local is the circuit's exercise entry and shadows the adapter's workout field
        // inside this method.
        val workout = workout.circuits[sectionIndex].exercises[itemIndex]
        val holder = viewHolder as ItemViewHolder?

        val exercise = exerciseSource.selectById(workout.exerciseID.toLong())

        // The name is upper-cased and left blank when the id lookup returns nothing.
        holder?.exerciseName?.text = exercise?.displayName?.uppercase()

        // The image path needs a found exercise and a bound holder. Both are asserted non-null
        // from here on.
        val imagePath = createImagePath(exercise!!.name)
        PicassoImageLoader.cancelCurrentLoadNewImage(imagePath, holder!!.exericseImage, 5)
        // The text is cleared first so a recycled view does not keep the previous exercise's
        // value. When both reps and duration are set, the duration ("SEC") is shown because it is
        // written last.
        holder.exerciseReps?.text = ""
        if (workout.reps != null) {
            holder.exerciseReps?.text = (workout.reps ?: 1).toString() + " REPS"
        }
        if (workout.duration != null) {
            holder.exerciseReps?.text = (workout.duration ?: 1).toString() + " SEC"
        }

        // The activated state follows the adapter's selection state for this item, so selected
        // rows can be styled through the layout.
        holder.itemView?.isActivated = isSectionItemSelected(sectionIndex, itemIndex)

    }


    /**
     * Holds the name, reps and image views that onBindItemViewHolder fills.
     */
    inner class ItemViewHolder(itemView: View, showAdapterPosition: Boolean) : SectioningAdapter.ItemViewHolder(itemView) {
        internal var exerciseName: XMLTypefaceTextView
        internal var exerciseReps: XMLTypefaceTextView
        internal var exericseImage: ImageView


        init {
            exerciseName = itemView.findViewById<View>(R.id.exerciseName) as XMLTypefaceTextView
            exerciseReps = itemView.findViewById<View>(R.id.reps) as XMLTypefaceTextView
            exericseImage = itemView.findViewById<View>(R.id.exerciseImage) as ImageView
        }
    }


    /**
     * Holds the set count label for a circuit header.
     */
    inner class HeaderViewHolder(itemView: View, showAdapterPosition: Boolean) : SectioningAdapter.HeaderViewHolder(itemView),
        View.OnClickListener {

        internal var setCount: XMLTypefaceTextView

        init {
            setCount = itemView.findViewById<View>(R.id.setCount) as XMLTypefaceTextView
        }

        override fun onClick(view: View?) {
        }
    }


    /**
     * Holds the rest time label for a circuit footer.
     */
    inner class FooterViewHolder(itemView: View, showAdapterPosition: Boolean) : SectioningAdapter.FooterViewHolder(itemView) {

        internal var rest: XMLTypefaceTextView

        init {
            rest = itemView.findViewById<View>(R.id.restTime) as XMLTypefaceTextView

        }
    }


}
