/*
 * Builds and binds one list row with a user's name on top, caller-supplied text below, a hexagonal
 * avatar and a selection checkbox whose visibility is fixed when the row is created. The checkbox
 * carries the bound pointer as its tag, so toggling it writes the selection straight back into
 * that pointer object. The name view carries the pointer id, which the row's click handler uses to
 * open that user's details screen.
 */
package com.tellalio.android.argus.community.twoline;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.community.AbstractUserPointer;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.HexImageView;

public class UserPointerTwoLineHolder {
    View root;
    TextView textViewTop;
    TextView textViewBottom;
    CheckBox mCheckBox;
    HexImageView imageView;
    private OnUserClick onUserClick = new OnUserClick();

    /**
     * Casts the checkbox tag to UserPointer and mirrors the checked state into its selected flag;
     * the tag is whatever fillData last stored.
     */
    private final CompoundButton.OnCheckedChangeListener checkboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ((UserPointer) buttonView.getTag()).setSelected(isChecked);
        }
    };

    /**
     * visibility takes a View visibility constant such as View.VISIBLE or View.GONE and applies
     * only to the checkbox.
     */
    public UserPointerTwoLineHolder(Activity activity, ViewGroup parent, int visibility) {
        root = LayoutInflater.from(ApplicationContextProvider.getApplicationContext()).inflate(R.layout.listview_avatar_two_line, parent, false);
        textViewTop = (TextView) root.findViewById(R.id.listview_avatar_two_line_element_textview_top);
        textViewBottom = (TextView) root.findViewById(R.id.listview_avatar_two_line_element_textview_bottom);
        mCheckBox = (CheckBox) root.findViewById(R.id.toggleButton);
        mCheckBox.setVisibility(visibility);
        mCheckBox.setOnCheckedChangeListener(checkboxOnCheckedChangeListener);
        imageView = (HexImageView) root.findViewById(R.id.listview_avatar_two_line_element_avatar);
        onUserClick.setActivity(activity);
        root.setOnClickListener(onUserClick);
    }

    public View getRoot() {
        return root;
    }


    public void fillData(AbstractUserPointer pointer, ColorStateList topTextViewColor, CharSequence bottomText, ColorStateList bottomTextViewColor) {
        // The tag must be set before setChecked, because setChecked can fire the listener, which
        // writes to the tagged pointer; in the other order, a holder filled before would write
        // this pointer's state onto the old one.
        mCheckBox.setTag(pointer);
        mCheckBox.setChecked(pointer.isSelected());

        textViewTop.setText(pointer.getPointerName());
        // A null colour list falls back to black for the name and, below, to dark gray for the
        // second line, so callers may pass null for the default look.
        if (topTextViewColor != null) {
            textViewTop.setTextColor(topTextViewColor);
        } else {
            textViewTop.setTextColor(Color.BLACK);
        }

        textViewBottom.setText(bottomText);
        if (bottomTextViewColor != null) {
            textViewBottom.setTextColor(bottomTextViewColor);
        } else {
            textViewBottom.setTextColor(Color.DKGRAY);
        }
        textViewTop.setTag(pointer.getPointerId());
        PicassoImageLoader.buildAvatarRequest(API.getUserProfilePictureUrl(pointer.getPointerId(), imageView.getWidth()), imageView);
    }

    private class OnUserClick implements View.OnClickListener {

        private Activity activity;

        public void setActivity(Activity mActionBarActivity) {
            this.activity = mActionBarActivity;
        }

        @Override
        public void onClick(final View view)  {
            View sharedView = view.findViewById(R.id.listview_avatar_two_line_element_avatar);
            TextView userIdNameTextView = (TextView) view.findViewById(R.id.listview_avatar_two_line_element_textview_top);
            String userId = (String) userIdNameTextView.getTag();


            if(activity != null) {
                UserDetailsActivity.Companion.start(activity, sharedView, userId);
            }
        }
    }
}
