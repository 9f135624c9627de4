/*
 * Builds the location line for a TextView. With no name it shows the tag_location string.
 * Otherwise it shows the completion_fragment_location_prefix string followed by the name passed
 * through TextUtils.bold.
 */
package com.tellalio.android.argus.check_ins.details.sections;

import android.content.Context;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.TextUtils;

public class LocationPresenter {

    private final Context mContext;

    public LocationPresenter(Context context) {
        mContext = context;
    }

    public void setTagText(TextView textView, String locationName) {
        textView.setText(getTagText(locationName));
    }

    private CharSequence getTagText(String locationName) {
        if (TextUtils.isEmpty(locationName)) {
            return mContext.getString(R.string.tag_location);
        } else {
            CharSequence place = TextUtils.bold(locationName);
            // concat keeps any spans on its parts, so styling added by bold survives, which plain
            // String joining would drop.
            return android.text.TextUtils.concat(mContext.getString(R.string.completion_fragment_location_prefix), place);
        }
    }

}
