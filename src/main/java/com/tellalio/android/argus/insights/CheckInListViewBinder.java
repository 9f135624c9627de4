/*
 * Binds check-in data to list rows and builds the list's empty view. Subclasses supply row
 * creation, rendering and the empty-view resource ids, while this base class lazily builds the
 * date formats, duration formatter and tint helper and picks a date format for each timestamp.
 * Every helper field is transient, so it is null after construction or deserialization, and
 * ensureFieldsAreInitialized must run before getFormattedTimestamp, which uses the date formats
 * without a null check. The nested CheckInViewHolder looks up a row's views once and exposes them
 * through MultiLineTagHolder.
 */
package com.tellalio.android.argus.insights;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.timeline.formatters.HourAndMinutesDurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.TimeFormatter;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Utility class used to bind checkin data to a CheckInViewHolder.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public abstract class CheckInListViewBinder implements Serializable {
    /**
     * Both date formats are always rebuilt together, so they share the same 12- or 24-hour style.
     */
    protected transient SimpleDateFormat mCurrentYearDateFormat;
    protected transient SimpleDateFormat mOtherYearDateFormat;
    protected transient TimeFormatter mDurationFormatter;
    protected transient TintDrawableHelper mTintDrawableHelper;
    /**
     * Holds the clock setting the current date formats were built for; it starts false until the
     * first rebuild.
     */
    private transient boolean mIs24Hour;

    /**
     * Checks if required objects are initialized and initializes them if needed.
     * @param context
     */
    protected void ensureFieldsAreInitialized(Context context) {
        // Rebuilds when either format is missing or the device clock setting differs from the
        // cached one. For example, if the cache says false and the device now uses 24-hour time,
        // both formats are recreated with HH:mm. A locale change alone does not trigger a rebuild,
        // because only the clock setting is compared.
        if (mCurrentYearDateFormat == null || mOtherYearDateFormat == null
                || DateFormat.is24HourFormat(context) != mIs24Hour) {

            mIs24Hour = DateFormat.is24HourFormat(context);

            if (mIs24Hour) {

                // The quoted ', at' is literal text, so a date renders as the month name, the day,
                // "at" and the time. The year-including variant puts yyyy first.
                mCurrentYearDateFormat = new SimpleDateFormat("MMMM dd', at' HH:mm", Locale.getDefault());
                mOtherYearDateFormat = new SimpleDateFormat("yyyy MMMM dd', at' HH:mm", Locale.getDefault());
            } else {

                // The 12-hour variants use hh with an am/pm marker (a) instead of HH.
                mCurrentYearDateFormat = new SimpleDateFormat("MMMM dd', at' hh:mm a", Locale.getDefault());
                mOtherYearDateFormat = new SimpleDateFormat("yyyy MMMM dd', at' hh:mm a", Locale.getDefault());
            }
        }
        // The duration formatter and tint helper are created once and kept, unlike the date
        // formats, which track the clock setting.
        if (mDurationFormatter == null) {
            mDurationFormatter = new HourAndMinutesDurationFormatter();
            mDurationFormatter.setRelativeUnitsHeight( 1 );
        }
        if (mTintDrawableHelper == null) {
            mTintDrawableHelper = new TintDrawableHelper( context );
        }
    }

    /**
     * @param millis millisecond timestamp of an item in the timeline view
     * @return returns a date string formatted with the current year format or, if
     * the timestamp is older than 364 days, with the format that includes the year
     */
    public String getFormattedTimestamp(long millis) {
        // A timestamp in the future gives a negative difference and so takes the current-year
        // format.
        long timeDiff = System.currentTimeMillis() - millis;
        // 364 days in milliseconds
        if ((timeDiff  > 31449600000L)) {
            // The threshold 31,449,600,000 ms is 364 × 24 × 3600 × 1000. An item 400 days old gets
            // the year-including format. The test is on elapsed time, not calendar year, so an
            // item from late last year viewed early this year still omits the year.
            return mOtherYearDateFormat.format(millis);
        } else {
            return mCurrentYearDateFormat.format(millis);
        }
    }

    /**
     * Combines timeline view bindings with a basic ViewHolder which contains the views for all timeline
     * events. The views from the ViewHolder can still have different behaviour across different view binder types.
     */
    public static class CheckInViewHolder implements MultiLineTagHolder {
        public final View rootView;
        public final ImageButton mImageButton;
        public final ImageButton gobtn;
        public final RelativeLayout tagsView;
        public final CenteredCustomFontViewWithText tagIconText1;
        public final CenteredCustomFontViewWithText tagIconText2;
        public final CenteredCustomFontViewWithText tagIconTextMore;
        /**
         * Stays -1 until setPosition is called.
         */
        private int mPosition = -1;

        public CheckInViewHolder(View rootView) {
            this.rootView = rootView;
            mImageButton = (ImageButton) rootView.findViewById(R.id.checkable_note);
            gobtn = (ImageButton) rootView.findViewById(R.id.img_go_to);
            // This id comes from com.tellalio.instantheartrate.full.R, while the other views use
            // this app's R class.
            tagsView = (RelativeLayout)rootView.findViewById(com.tellalio.instantheartrate.full.R.id.tagsView);
            tagIconText1 = (CenteredCustomFontViewWithText)rootView.findViewById(R.id.tag_element1);
            tagIconText2 = (CenteredCustomFontViewWithText)rootView.findViewById(R.id.tag_element2);
            tagIconTextMore = (CenteredCustomFontViewWithText)rootView.findViewById(R.id.tag_element_more);
        }

        public int getPosition() {
            return mPosition;
        }

        public void setPosition(int position) {
            mPosition = position;
        }

        @Override
        public CenteredCustomFontViewWithText getTagIconTextFirstLine() {
            return tagIconText1;
        }

        @Override
        public CenteredCustomFontViewWithText getTagIconTextSecondLine() {
            return tagIconText2;
        }

        @Override
        public CenteredCustomFontViewWithText getTagIconTextMore() {
            return tagIconTextMore;
        }

        @Override
        public ImageButton getImageButton() {
            return mImageButton;
        }

        @Override
        public RelativeLayout getTagsView() {
            return tagsView;
        }

    }

    /**
     * Subclasses inflate a row and wrap it in a holder. renderView then fills that holder for one
     * check-in.
     */
    public abstract CheckInViewHolder createView(LayoutInflater inflater, ViewGroup parent);

    public abstract void renderView(final ICheckIn checkin, CheckInViewHolder holder);

    public Drawable createSeparatorDrawable(Context context) {
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.insights_separator, context.getTheme());
    }

    public View createListEmptyView(LayoutInflater inflater, ViewGroup parent) {
        // Passing false for attachToRoot returns the layout unattached, so the caller must add it
        // to a parent.
        View layout = inflater.inflate(getEmptyViewLayoutId(), parent, false);
        Resources res = layout.getResources();
        ImageView image = (ImageView) layout.findViewById(R.id.clean_slate_picture);
        // The picture and message come from the subclass's resource ids. The layout must contain
        // views with the ids clean_slate_picture and explanation_message, or the setter calls fail
        // on null.
        image.setImageDrawable(res.getDrawable(getEmptyViewDrawableId()));
        TextView messageText = (TextView) layout.findViewById(R.id.explanation_message);
        messageText.setText(res.getString(getEmptyViewMessageId()));
        return layout;
    }

    public abstract CharSequence getUnsyncedItemsText(Context context, int positionsInParent);

    protected abstract int getEmptyViewLayoutId();
    protected abstract int getEmptyViewDrawableId();
    protected abstract int getEmptyViewMessageId();

}
