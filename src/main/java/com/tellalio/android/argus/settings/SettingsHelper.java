package com.tellalio.android.argus.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;

import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Gender;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.utils.datetime.DateUtils;

import java.util.Date;
import java.util.Locale;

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

    /** Option ids of the profile's rows; the height (3) sets the stride length. */
    public static final int OPTION_HEIGHT = 3;
    public static final int OPTION_GENDER = 4;
    public static final int OPTION_BIRTHDAY = 5;
    public static final int OPTION_STRIDE_LENGTH = 6;
    /** Walking stride length as a share of the height. */
    private static final double STRIDE_PER_HEIGHT = 0.415;

    public void addHeight(SettingsFragment fragment) {
        Double height = userProfile.getHeight();
        fragment.addEditOption(OPTION_HEIGHT, activity.getString(R.string.setup_height_cm),
                height == null ? "" : String.format(Locale.US, "%.0f", height),
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public void addGender(SettingsFragment fragment) {
        Gender gender = userProfile.getGender();
        fragment.addRadioOption(OPTION_GENDER, activity.getString(R.string.setup_gender),
                activity.getResources().getStringArray(R.array.setup_genders), gender == null ? -1 : gender.ordinal());
    }

    public void addBirthDay(SettingsFragment fragment) {
        fragment.addDateOption(OPTION_BIRTHDAY, activity.getString(R.string.setup_birthday), userProfile.getBirthday());
    }

    /** Puts a row's new value into the profile. */
    public void onOptionValueChanged(OptionsFragment fragment, int optionId, Object oldValue, Object newValue) {
        switch (optionId) {
            case OPTION_HEIGHT:
                Float height = DateUtils.tryParseFloat((String) newValue);
                userProfile.setHeight(height == null ? null : height.doubleValue());
                break;
            case OPTION_GENDER:
                userProfile.setGender(Gender.values()[(Integer) newValue]);
                break;
            case OPTION_BIRTHDAY:
                userProfile.setBirthday((Date) newValue);
                break;
            default:
                break;
        }
    }

    /** None of the profile's rows opens a link. */
    public boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri value) {
        return false;
    }

    /** Shows the stride length that follows from the height, where the list has its row. */
    public void updateStridesLength(SettingsFragment fragment) {
        Double height = userProfile.getHeight();
        fragment.setOptionText(OPTION_STRIDE_LENGTH,
                height == null ? "" : String.format(Locale.US, "%.0f", height * STRIDE_PER_HEIGHT));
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
