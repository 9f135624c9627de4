/*
 * Binds heart-rate check-ins into rows of the insights list. createView inflates the shared
 * insights item layout, tints the go-to button, disables the note toggle and hides the sleep-time
 * icons. renderView then fills the title with the formatted value and the description with the
 * timestamp in the check-in's time zone, and shows the note icon state. Unsynced-count text and
 * empty-state resources are also supplied to the base binder.
 */
package com.tellalio.android.argus.main_menu

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter
import com.tellalio.android.argus.insights.CheckInListViewBinder
import com.tellalio.android.argus.utils.datetime.DateUtils

import java.util.TimeZone

class HeartRateCheckInListViewBinder : CheckInListViewBinder() {

    /**
     * Each property is non-null, so any of these ids missing from insights_list_item makes
     * construction throw.
     */
    class HeartRateViewHolder(rootView: View) : CheckInViewHolder(rootView) {

        val titleTextView: TextView = rootView.findViewById(R.id.text_view_title)
        val subtitleTextView: TextView = rootView.findViewById(R.id.text_view_subtitle)
        val descriptionTextView: TextView = rootView.findViewById(R.id.text_view_description)
        val noteCheckable: ImageButton = rootView.findViewById(R.id.checkable_note)
        val goToUriImageButton: ImageButton = rootView.findViewById(R.id.img_go_to)
        val space: View = rootView.findViewById(R.id.space)
        val sleeptimeIcons: View = rootView.findViewById(R.id.sleeptime_icons_container)
    }

    /**
     * One formatter instance serves every row rendered by this binder.
     */
    private val formatter = HeartRateFormatter()

    override fun createView(layoutInflater: LayoutInflater, parent: ViewGroup): HeartRateViewHolder {
        // Runs before mTintDrawableHelper is read below.
        ensureFieldsAreInitialized(layoutInflater.context)
        val rootView = layoutInflater.inflate(R.layout.insights_list_item, parent, false)
        val holder = HeartRateViewHolder(rootView)
        val iconColor = mTintDrawableHelper.controlNormalColor
        // The icon and its background share the control color, and the checked state uses black.
        val backgroundColor = iconColor
        val checkedBackgroundColor = layoutInflater.context.resources.getColor(android.R.color.black)
        val buttonDrawable =
                mTintDrawableHelper.getControlDrawable(iconColor, backgroundColor, checkedBackgroundColor,
                        R.drawable.button_go_to_mtrl_am_alpha)
        holder.goToUriImageButton.setImageDrawable(buttonDrawable)
        val checkable = holder.noteCheckable
        // The note icon only displays state: renderView changes its background and nothing else.
        checkable.isEnabled = false
        holder.sleeptimeIcons.visibility = View.GONE
        return holder
    }

    override fun renderView(checkIn: ICheckIn?, checkInViewHolder: CheckInViewHolder) {
        // The cast throws ClassCastException for any holder not created by createView here.
        val vh = checkInViewHolder as HeartRateViewHolder
        val context = vh.rootView.context
        ensureFieldsAreInitialized(context)
        // A null check-in clears the texts so a recycled row shows no stale values. The note icon
        // and spacer keep their previous state.
        if (checkIn == null) {
            vh.titleTextView.text = null
            vh.subtitleTextView.text = null
            vh.descriptionTextView.text = null
            return
        }
        val timeZone: TimeZone = DateUtils.establishTimeZone(checkIn)
        // The date formats are shared fields, so the zone from DateUtils.establishTimeZone is set
        // on every render before getFormattedTimestamp runs.
        mCurrentYearDateFormat.timeZone = timeZone
        mOtherYearDateFormat.timeZone = timeZone
        val timeStamp = checkIn.timeStamp
        val value = checkIn.value
        vh.titleTextView.text = formatter.format(value, null)
        val timeString = getFormattedTimestamp(timeStamp)
        vh.descriptionTextView.text = timeString
        // TextUtils.isEmpty treats null and "" alike, so both show the note-off icon.
        if (!TextUtils.isEmpty(checkIn.note)) {
            vh.noteCheckable.setBackgroundResource(R.drawable.icon_note_on)
        } else {
            vh.noteCheckable.setBackgroundResource(R.drawable.icon_note_off)
        }
        vh.space.visibility = View.GONE
    }

    override fun getUnsyncedItemsText(context: Context, unsyncedItemsCount: Int): CharSequence {
        // The count is passed twice, once to choose the plural form and once as the format
        // argument. For example, 1 selects the "one" form and 3 selects "other" with 3 filled in.
        return context.resources.getQuantityString(
                R.plurals.unsynced_items_instant_heart_rate,
                unsyncedItemsCount, unsyncedItemsCount
        )
    }

    /**
     * This method and the two below supply the layout, image and message for the empty-list state.
     */
    override fun getEmptyViewLayoutId(): Int {
        return R.layout.clean_slate_insights
    }

    override fun getEmptyViewDrawableId(): Int {
        return R.drawable.heartrate_measurement_mockup
    }

    override fun getEmptyViewMessageId(): Int {
        return R.string.message_empty_insights_heartrate
    }
}
