/*
 * Shows the place name of the check-in returned by getOldestCheckIn in a row with a map-marker
 * icon and a divider, or hides the row when that check-in has no named place. fillData writes the
 * descriptor's divider and icon color resource ids under fixed keys, and onCreate reads them back
 * from the arguments. onCreateView inflates the layout and keeps its views, and onViewCreated
 * applies the colors and icon and then calls refresh. refresh uses root, textView and the
 * presenter, so it depends on onCreate and onCreateView having run first.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Place;
import com.tellalio.android.argus.check_ins.details.sections.LocationPresenter;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.List;

public class LocationFragment extends CheckinDetailFragment {

    private static final String LEFT_ICON_COLOR_ID = "LEFT_ICON_COLOR_ID";
    private static final String DIVIDER_COLOR_ID = "DIVIDER_COLOR_ID";
    public static final String TAG = "LocationFragment";

    private CenteredCustomFontView icon;
    private TextView textView;
    private LocationPresenter locationPresenter;
    private View root;

    private int dividerColorId, leftIconColorId;

    /**
     * onCreate reads these same keys from getArguments, so the descriptor colors take effect only
     * if this bundle becomes the fragment's arguments; otherwise both fall back to divider_dark.
     */
    @Override public void fillData(Bundle bundle, CheckInFragmentsDescriptor descriptor) {
        super.fillData(bundle, descriptor);
        bundle.putInt(DIVIDER_COLOR_ID, descriptor.getDividerColorId());
        bundle.putInt(LEFT_ICON_COLOR_ID, descriptor.getLeftIconColorId());
    }

    /**
     * Besides returning white, this paints the current view white when it exists; before
     * onCreateView, getView is null and only the value is returned.
     */
    @Override public int getBackgroundColor() {
        View view = getView();
        if (view != null) {
            view.setBackgroundColor(Color.WHITE);
        }
        return Color.WHITE;
    }

    @Override
    public String getDetailFragmentTag() {
        return TAG;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationPresenter = new LocationPresenter(getActivity());
        // A missing key falls back to divider_dark, for both the divider and the icon.
        dividerColorId = getArguments().getInt(DIVIDER_COLOR_ID, R.color.divider_dark);
        leftIconColorId = getArguments().getInt(LEFT_ICON_COLOR_ID, R.color.divider_dark);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_location, container, false);
        icon = (CenteredCustomFontView) root.findViewById(R.id.fragment_location_icon);
        textView = (TextView) root.findViewById(R.id.fragment_location_textview);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.fragment_location_divider).setBackgroundColor(ContextCompat.getColor(getActivity(), dividerColorId));
        icon.setTextColor(ContextCompat.getColor(getActivity(), leftIconColorId));
        // The icon view draws a font glyph, looked up in the shared icon map under the key
        // map_marker.
        icon.setText(MaterialDesignIconMap.getInstance().get("map_marker"));
        refresh(getCheckIns());
    }

    @Override public void refresh(List<ICheckIn> checkIns) {
        // The check on getOldestCheckIn keeps the getPlace call below from running on a null
        // check-in.
        if (shouldShowFragment() && getOldestCheckIn() != null) {
            root.setVisibility(View.VISIBLE);
            Place place = getOldestCheckIn().getPlace();
            // A null place hands null to the presenter, which then shows the tag_location text
            // instead of a name.
            locationPresenter.setTagText(textView, place == null ? null : place.getName());
        } else {
            root.setVisibility(View.GONE);
        }
    }

    /**
     * The row is visible only when the check-in has a place whose name is non-empty; android's
     * TextUtils.isEmpty treats null as empty.
     */
    @Override public boolean shouldShowFragment() {
        ICheckIn oldestCheckIn = getOldestCheckIn();
        return (oldestCheckIn != null && oldestCheckIn.getPlace() != null && !TextUtils.isEmpty(oldestCheckIn.getPlace().getName()));
    }
}
