/*
 * Builds and binds one list row showing a user's name and hexagonal avatar, and opens that user's
 * details screen when the row is tapped. fillData stores the pointer id as the name view's tag and
 * the click handler reads it back from there, so a row must be filled before a tap can resolve a
 * user.
 */
package com.tellalio.android.argus.community.oneline;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.community.AbstractUserPointer;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.HexImageView;

public class UserPointerOneLineHolder {
    View root;
    TextView textView;
    HexImageView imageView;
    private OnUserClick onUserClick = new OnUserClick();


    public UserPointerOneLineHolder(Activity activity, ViewGroup parent) {
        root = LayoutInflater.from(ApplicationContextProvider.getApplicationContext()).inflate(R.layout.listview_avatar_one_line, parent, false);
        textView = (TextView) root.findViewById(R.id.listview_avatar_one_line_element_textview);
        imageView = (HexImageView) root.findViewById(R.id.listview_avatar_one_line_element_avatar);
        onUserClick.setActivity(activity);
        root.setOnClickListener(onUserClick);
    }

    public View getRoot() {
        return root;
    }

    public void fillData(AbstractUserPointer object) {
        // The colour is reset to black on every bind so an earlier colour on this view does not
        // carry over.
        textView.setTextColor(Color.BLACK);
        textView.setText(object.getPointerName());
        textView.setTag(object.getPointerId());
        // The requested picture size follows the image view's width at bind time.
        PicassoImageLoader.buildAvatarRequest(API.getUserProfilePictureUrl(object.getPointerId(), imageView.getWidth()), imageView);
    }

    private static class OnUserClick implements View.OnClickListener {
        Activity actionBarActivity;

        public void setActivity(Activity mActionBarActivity) {
            this.actionBarActivity = mActionBarActivity;
        }

        /**
         * Runs on the row root; the avatar found here is passed as the shared view to
         * UserDetailsActivity, and nothing starts if no activity was set.
         */
        @Override
        public void onClick(View view) {
            View sharedView = view.findViewById(R.id.listview_avatar_one_line_element_avatar);
            TextView userIdNameTextView = (TextView) view.findViewById(R.id.listview_avatar_one_line_element_textview);
            String userId = (String) userIdNameTextView.getTag();
            if(actionBarActivity != null) {
                UserDetailsActivity.Companion.start(actionBarActivity, sharedView, userId);
            }
        }
    }
}
