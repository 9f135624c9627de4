/*
 * Builds and binds one row of a friend-request list: a name, a hexagonal avatar, and accept and
 * decline buttons whose click listeners come from the caller. fillData stores the user's pointer
 * id as the tag of the name view and of both buttons, so the shared accept and decline listeners
 * can read which user a tap belongs to. The row's own click handler reads the same tag from the
 * name view to open that user's details screen with the avatar as the shared view. fillData must
 * run before either kind of click for the tags to be present.
 */
package com.tellalio.android.argus.community.friendrequestresponse;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.community.AbstractUserPointer;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.HexImageView;

public class FriendRequestResponseHolder {
    private View root;
    private TextView textView;
    private HexImageView avatar;

    private ImageButton acceptButton;
    private ImageButton removeButton;
    private OnUserClick onUserClick = new OnUserClick();


    FriendRequestResponseHolder(AppCompatActivity activity, View.OnClickListener accept,
                                View.OnClickListener decline, ViewGroup parent,
                                TintDrawableHelper drawableHelper) {
        // Inflated against parent for its layout params but not attached; attaching is left to
        // whoever uses getRoot().
        root = LayoutInflater.from(ApplicationContextProvider.getApplicationContext()).inflate(R.layout.listview_friend_response_element, parent, false);
        textView = (TextView) root.findViewById(R.id.listview_friend_response_element_textview);
        avatar = (HexImageView) root.findViewById(R.id.listview_friend_response_element_avatar);
        acceptButton = (ImageButton) root.findViewById(R.id.listview_friend_response_element_accept);
        removeButton = (ImageButton) root.findViewById(R.id.listview_friend_response_element_remove);
        onUserClick.setActivity(activity);
        root.setOnClickListener(onUserClick);
        // Both buttons use the same tint colour and differ only in their mask drawable.
        acceptButton.setImageDrawable(drawableHelper.getControlDrawable(null, ContextCompat.getColor(activity, R.color.friend_request_accept_decline_button_color), null, R.drawable.icon_friend_request_accept_mask));
        removeButton.setImageDrawable(drawableHelper.getControlDrawable(null, ContextCompat.getColor(activity, R.color.friend_request_accept_decline_button_color), null, R.drawable.icon_friend_request_declain_mask));

        acceptButton.setOnClickListener(accept);
        removeButton.setOnClickListener(decline);
    }

    public View getRoot() {
        return root;
    }

    public void fillData(AbstractUserPointer object) {
        textView.setText(object.getPointerName());
        textView.setTag(object.getPointerId());
        // The avatar URL is sized from the avatar view's width at the moment of binding.
        PicassoImageLoader.buildAvatarRequest(API.getUserProfilePictureUrl(object.getPointerId(), avatar.getWidth()), avatar);
        acceptButton.setTag(object.getPointerId());
        removeButton.setTag(object.getPointerId());
    }

    private static class OnUserClick implements View.OnClickListener {
        AppCompatActivity actionBarActivity;

        public void setActivity(AppCompatActivity mActionBarActivity) {
            this.actionBarActivity = mActionBarActivity;
        }

        /**
         * The view is the row root, since this listener is set on root, so the lookups find that
         * row's own avatar and name view; the user id comes from the tag fillData set, and nothing
         * starts if no activity was set.
         */
        @Override
        public void onClick(View view) {
            View sharedView = view.findViewById(R.id.listview_friend_response_element_avatar);
            TextView userIdNameTextView = (TextView) view.findViewById(R.id.listview_friend_response_element_textview);
            String userId = (String) userIdNameTextView.getTag();

            if(actionBarActivity != null) {
                UserDetailsActivity.Companion.start(actionBarActivity, sharedView, userId);
            }
        }
    }
}
