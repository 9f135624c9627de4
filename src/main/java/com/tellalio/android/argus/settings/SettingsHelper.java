package com.tellalio.android.argus.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Edits one user profile on a settings screen: builds its option rows and picks its photos.
 */
public class SettingsHelper {

    private final UserProfile userProfile;
    protected final Activity activity;

    public SettingsHelper(UserProfile userProfile, Activity activity) {
        this.userProfile = userProfile;
        this.activity = activity;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    /** Asks camera or gallery; the picked image comes back through onActivityResult with the type. */
    public void showTakePhotoDialog(Activity activity, CharSequence title, int type) {
        CharSequence[] sources = {
                activity.getString(R.string.settings_take_photo_camera),
                activity.getString(R.string.settings_take_photo_gallery)};
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(sources, (dialog, which) -> {
                    if (which == 0) {
                        EasyImage.openCamera(activity, type);
                    } else {
                        EasyImage.openGallery(activity, type);
                    }
                })
                .show();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data, DefaultCallback callback) {
        EasyImage.handleActivityResult(requestCode, resultCode, data, activity, callback);
    }
}
