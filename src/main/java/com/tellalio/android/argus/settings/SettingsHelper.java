/*
 * Edits one UserProfile from a SettingsFragment. Each add method reads a value from the profile or
 * the "SettingsHelper" preferences, converts it to the displayed unit and adds a row under an
 * OPTION_ id. onOptionValueChanged takes the user's edit for that id, converts it back and writes
 * it to the same place. Heights and strides are stored in centimetres and weights in kilograms;
 * imperial profiles see inches and pounds. Rows filled later, such as the weight from a check-in
 * query or the strides after the switch changes, are refreshed with setOptionValue, which does not
 * report back as a user change. Photos go through EasyImage: showTakePhotoDialog opens the source,
 * and the activity must forward onActivityResult to receive the image.
 */
package com.tellalio.android.argus.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.Gender;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.settings.stepcounting.BeforeOptionCheckedListener;

import java.util.Date;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Edits one user profile on a settings screen: builds its option rows, applies the changes the
 * user makes in them to the profile (or, for what the profile does not hold, to the settings
 * preferences) and picks its photos. Weight and height show in the profile's units.
 */
public class SettingsHelper {

    /**
     * Row ids shared by the add methods and the cases of onOptionValueChanged; this shared id is
     * what ties a row to the place its value is written.
     */
    public static final int OPTION_FULL_NAME = 1;
    public static final int OPTION_EMAIL = 2;
    public static final int OPTION_WEIGHT = 3;
    public static final int OPTION_BIRTHDAY = 4;
    public static final int OPTION_GENDER = 5;
    public static final int OPTION_HEIGHT = 6;
    public static final int OPTION_BODY_TYPE = 7;
    public static final int OPTION_UNITS = 16;
    public static final int OPTION_SAVE_TO_GALLERY = 17;
    public static final int OPTION_LOCATION_CLIENT = 18;
    public static final int OPTION_GB_UNITS = 19;
    public static final int OPTION_STRIDE_FROM_HEIGHT = 32;
    public static final int OPTION_WALKING_STRIDE = 33;
    public static final int OPTION_RUNNING_STRIDE = 34;
    public static final int OPTION_STEP_COUNTING = 50;
    public static final int OPTION_STEP_NOTIFICATION = 51;
    public static final int OPTION_STEP_COUNTER_CLIENT = 52;

    /**
     * Package-private, so code in the settings package can open the same preferences file.
     */
    static final String PREFERENCES = "SettingsHelper";
    private static final String KEY_HEIGHT_CM = "height_cm";
    private static final String KEY_BODY_TYPE = "body_type";
    private static final String KEY_SAVE_TO_GALLERY = "save_to_gallery";
    private static final String KEY_LOCATION_CLIENT = "location_client";
    private static final String KEY_GB_UNITS = "glucose_units";
    private static final String KEY_STRIDE_FROM_HEIGHT = "stride_from_height";
    private static final String KEY_WALKING_STRIDE_CM = "walking_stride_cm";
    private static final String KEY_RUNNING_STRIDE_CM = "running_stride_cm";
    /** Stride length as a share of the height, walking and running. */
    private static final double WALKING_STRIDE_PER_HEIGHT = 0.415;
    private static final double RUNNING_STRIDE_PER_HEIGHT = 0.65;
    /**
     * Weight is stored in kg and height in cm; these constants convert for imperial display, so 70
     * kg shows as 154.3 lb and 180 cm as 70.9 in.
     */
    private static final double POUNDS_PER_KG = 2.20462;
    private static final double CM_PER_INCH = 2.54;

    /**
     * The rows edit this object in place.
     */
    private final UserProfile userProfile;
    protected final Activity activity;
    /**
     * Set by addWeight so that updateProfileWeight can refresh the weight row; null until then.
     */
    @Nullable
    private SettingsFragment weightFragment;
    @Nullable
    private EditText userFullNameEditText;
    @Nullable
    private EditText userQuoteEditText;

    public SettingsHelper(UserProfile userProfile, Activity activity) {
        this.userProfile = userProfile;
        this.activity = activity;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    protected SharedPreferences preferences() {
        return activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private boolean imperial() {
        return userProfile.getUnitsOrDefault() == UnitsType.IMPERIAL;
    }

    /** The height in centimetres, null while the user has set none. */
    @Nullable
    public Double getHeightCm() {
        // 0, the default, means never set.
        float height = preferences().getFloat(KEY_HEIGHT_CM, 0f);
        return height > 0 ? (double) height : null;
    }

    /** The index of the body type in the body type list. */
    public int getBodyType() {
        // With nothing stored, the second entry of the body type list is used.
        return preferences().getInt(KEY_BODY_TYPE, 1);
    }

    @Nullable
    public EditText getUserFullNameEditText() {
        return userFullNameEditText;
    }

    @Nullable
    public EditText getUserQuoteEditText() {
        return userQuoteEditText;
    }

    /** The header's name field edits the profile's name. */
    public void setUserFullNameEditText(EditText editText) {
        userFullNameEditText = editText;
        // Every keystroke sets the name directly, without going through a row id or
        // onOptionValueChanged.
        editText.addTextChangedListener(new AfterTextChanged(text -> userProfile.setName(text)));
    }

    /** The header's quote field edits the profile's about text. */
    public void setUserQuoteEditText(EditText editText) {
        userQuoteEditText = editText;
        editText.addTextChangedListener(new AfterTextChanged(text -> userProfile.setAbout(text)));
    }

    /** Takes the newest weight check-in as the profile's weight and shows it in the weight row. */
    public void updateProfileWeight(CheckInsSyncService service) {
        // Only the first row of the cursor is used, and the cursor is closed before that check-in
        // is read.
        service.queryCheckInsByTypeAsynchronously("weight", null, (CheckInsCursor cursor) -> {
            CheckIn newest = cursor.getObjectAtPosition(0);
            cursor.close();
            if (newest != null) {
                userProfile.setWeight(newest.getValue());
                if (weightFragment != null) {
                    // setOptionValue shows the value without reporting it, so this does not feed
                    // back into onOptionValueChanged.
                    weightFragment.setOptionValue(OPTION_WEIGHT, displayedWeight());
                }
            }
        });
    }

    @Nullable
    private Double displayedWeight() {
        Double kg = userProfile.getWeight();
        // Imperial profiles see pounds: 70 kg becomes 154.3234 lb, which the row shows as "154.3".
        return kg == null ? null : imperial() ? kg * POUNDS_PER_KG : kg;
    }

    public void addEditableFullName(SettingsFragment fragment) {
        fragment.addTextOption(OPTION_FULL_NAME, activity.getText(R.string.settings_option_full_name), userProfile.getName());
    }

    public void addEmail(SettingsFragment fragment) {
        fragment.addTextOption(OPTION_EMAIL, activity.getText(R.string.settings_option_email), userProfile.getEmail());
    }

    public void addWeight(SettingsFragment fragment) {
        // Remembered for updateProfileWeight.
        weightFragment = fragment;
        fragment.addNumberOption(OPTION_WEIGHT, activity.getString(imperial() ? R.string.settings_option_weight_lb : R.string.settings_option_weight_kg), displayedWeight());
    }

    public void addHeight(SettingsFragment fragment) {
        Double cm = getHeightCm();
        // For imperial profiles, 180 cm shows as 70.87 in, formatted as "70.9".
        Double shown = cm == null ? null : imperial() ? cm / CM_PER_INCH : cm;
        fragment.addNumberOption(OPTION_HEIGHT, activity.getString(imperial() ? R.string.settings_option_height_in : R.string.settings_option_height_cm), shown);
    }

    public void addUnits(SettingsFragment fragment) {
        // The units list has imperial at index 0 and metric at index 1, matching the OPTION_UNITS
        // case in onOptionValueChanged.
        fragment.addSpinnerOption(OPTION_UNITS, activity.getText(R.string.settings_option_units),
                activity.getResources().getTextArray(R.array.settings_units), imperial() ? 0 : 1);
    }

    public void addGBUnits(SettingsFragment fragment) {
        fragment.addSpinnerOption(OPTION_GB_UNITS, activity.getText(R.string.settings_option_glucose_units),
                activity.getResources().getTextArray(R.array.settings_glucose_units), preferences().getInt(KEY_GB_UNITS, 0));
    }

    public void addBirthDay(SettingsFragment fragment) {
        fragment.addDateOption(OPTION_BIRTHDAY, activity.getText(R.string.settings_option_birthday), userProfile.getBirthday());
    }

    public void addGender(SettingsFragment fragment) {
        Gender gender = userProfile.getGender();
        // The gender list must follow the enum's order: the enum ordinal becomes the row index
        // here, and Gender.values() maps the index back.
        fragment.addRadioOption(OPTION_GENDER, activity.getText(R.string.settings_option_gender),
                activity.getResources().getTextArray(R.array.settings_genders), gender == null ? null : gender.ordinal());
    }

    public void addBodyType(SettingsFragment fragment) {
        fragment.addSpinnerOption(OPTION_BODY_TYPE, activity.getText(R.string.settings_option_body_type),
                activity.getResources().getTextArray(R.array.settings_body_types), getBodyType());
    }

    public void addSaveToPhotoGallery(SettingsFragment fragment) {
        fragment.addSwitchOption(OPTION_SAVE_TO_GALLERY, activity.getText(R.string.settings_option_save_to_gallery),
                preferences().getBoolean(KEY_SAVE_TO_GALLERY, false));
    }

    public void addLocationClientType(SettingsFragment fragment) {
        fragment.addSpinnerOption(OPTION_LOCATION_CLIENT, activity.getText(R.string.settings_option_location_client),
                activity.getResources().getTextArray(R.array.settings_location_clients), preferences().getInt(KEY_LOCATION_CLIENT, 0));
    }

    /** The walking stride in centimetres: from the height while the stride follows it, else as the user set it. */
    @Nullable
    public Double getWalkingStrideCm() {
        return strideCm(KEY_WALKING_STRIDE_CM, WALKING_STRIDE_PER_HEIGHT);
    }

    @Nullable
    public Double getRunningStrideCm() {
        return strideCm(KEY_RUNNING_STRIDE_CM, RUNNING_STRIDE_PER_HEIGHT);
    }

    @Nullable
    private Double strideCm(String key, double perHeight) {
        Double height = getHeightCm();
        // Strides follow the height unless that is switched off: a height of 180 cm gives 74.7 cm
        // walking and 117 cm running, and no height gives null.
        if (preferences().getBoolean(KEY_STRIDE_FROM_HEIGHT, true)) {
            return height == null ? null : height * perHeight;
        }
        float stride = preferences().getFloat(key, 0f);
        // A manual stride that was never set reads as 0 and gives null.
        return stride > 0 ? (double) stride : null;
    }

    @Nullable
    private Double inUnits(@Nullable Double cm) {
        return cm == null ? null : imperial() ? cm / CM_PER_INCH : cm;
    }

    /** Whether the strides follow the height, and the walking and running stride. */
    public void addStrideLengths(SettingsFragment fragment) {
        // Strides follow the height until the switch is turned off.
        fragment.addSwitchOption(OPTION_STRIDE_FROM_HEIGHT, activity.getText(R.string.settings_option_stride_from_height),
                preferences().getBoolean(KEY_STRIDE_FROM_HEIGHT, true));
        String unit = activity.getString(imperial() ? R.string.settings_unit_in : R.string.settings_unit_cm);
        fragment.addNumberOption(OPTION_WALKING_STRIDE, activity.getString(R.string.settings_option_walking_stride, unit), inUnits(getWalkingStrideCm()));
        fragment.addNumberOption(OPTION_RUNNING_STRIDE, activity.getString(R.string.settings_option_running_stride, unit), inUnits(getRunningStrideCm()));
        // Called once here so that the stride fields start disabled while they follow the height.
        updateStridesLength(fragment);
    }

    /** Shows the strides anew; while they follow the height they can't be edited. */
    public void updateStridesLength(SettingsFragment fragment) {
        boolean fromHeight = preferences().getBoolean(KEY_STRIDE_FROM_HEIGHT, true);
        // The strides are recomputed from the preferences, so after the switch or the height
        // changes this shows the new strides.
        fragment.setOptionValue(OPTION_WALKING_STRIDE, inUnits(getWalkingStrideCm()));
        fragment.setOptionValue(OPTION_RUNNING_STRIDE, inUnits(getRunningStrideCm()));
        fragment.setOptionEnabled(OPTION_WALKING_STRIDE, !fromHeight);
        fragment.setOptionEnabled(OPTION_RUNNING_STRIDE, !fromHeight);
    }

    public void addStepCounting(SettingsFragment fragment, CharSequence title, boolean enabled,
                                @Nullable BeforeOptionCheckedListener listener) {
        fragment.addSwitchOption(OPTION_STEP_COUNTING, title, enabled);
        // Must run after the switch is added, because interceptTaps looks up its control.
        interceptTaps(fragment, OPTION_STEP_COUNTING, listener);
    }

    public void addShowStepCountingNotification(SettingsFragment fragment, @Nullable BeforeOptionCheckedListener listener) {
        fragment.addSwitchOption(OPTION_STEP_NOTIFICATION, activity.getText(R.string.settings_option_step_notification),
                StepSettingsHelper.isStepNotificationEnabled());
        interceptTaps(fragment, OPTION_STEP_NOTIFICATION, listener);
    }

    /** With a listener, a tap on the switch goes to it instead of toggling the switch. */
    private static void interceptTaps(SettingsFragment fragment, int optionId, @Nullable BeforeOptionCheckedListener listener) {
        if (listener == null) {
            return;
        }
        // The switch must already be added under optionId; the cast holds because addSwitchOption
        // created the control.
        SwitchCompat option = (SwitchCompat) fragment.mOptionsValues.get(optionId).control;
        option.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                listener.onBeforeOptionChecked(option);
            }
            // Consuming every touch event keeps the switch from toggling itself; only the listener
            // reacts, once each time the finger lifts.
            return true;
        });
    }

    /** Whether the step counter source chosen is Google Fit (choice 1). */
    public boolean isGoogleFitClientOptionSelected(@Nullable SettingsFragment fragment) {
        OptionsFragment.OptionValue option = fragment == null ? null : fragment.mOptionsValues.get(OPTION_STEP_COUNTER_CLIENT);
        // False when there is no fragment or no such row; otherwise the value must equal the boxed
        // index 1.
        return option != null && Integer.valueOf(1).equals(option.value);
    }

    /** Applies a change the user made in a row of one of this helper's options. */
    public void onOptionValueChanged(@Nullable OptionsFragment fragment, int optionId, @Nullable Object oldValue, @Nullable Object newValue) {
        switch (optionId) {
            case OPTION_FULL_NAME:
                userProfile.setName((String) newValue);
                break;
            case OPTION_EMAIL:
                userProfile.setEmail((String) newValue);
                break;
            case OPTION_WEIGHT:
                // Imperial input is in pounds: 154 lb stores 69.85 kg.
                userProfile.setWeight(newValue == null ? null : imperial() ? (Double) newValue / POUNDS_PER_KG : (Double) newValue);
                break;
            case OPTION_HEIGHT:
                // A null value stores 0, which getHeightCm reads as no height; for imperial
                // profiles, 71 in stores 180.34 cm.
                double cm = newValue == null ? 0 : imperial() ? (Double) newValue * CM_PER_INCH : (Double) newValue;
                preferences().edit().putFloat(KEY_HEIGHT_CM, (float) cm).apply();
                break;
            case OPTION_BIRTHDAY:
                userProfile.setBirthday((Date) newValue);
                break;
            case OPTION_GENDER:
                // newValue is the radio index, used as the enum ordinal.
                userProfile.setGender(newValue == null ? null : Gender.values()[(Integer) newValue]);
                break;
            case OPTION_UNITS:
                // Index 0 of the units list is imperial; any other index, null included, is
                // metric.
                userProfile.setUnits(newValue != null && (Integer) newValue == 0 ? UnitsType.IMPERIAL : UnitsType.METRIC);
                break;
            case OPTION_BODY_TYPE:
                // Spinner rows always report their position, so newValue is an Integer here.
                preferences().edit().putInt(KEY_BODY_TYPE, (Integer) newValue).apply();
                break;
            case OPTION_SAVE_TO_GALLERY:
                preferences().edit().putBoolean(KEY_SAVE_TO_GALLERY, Boolean.TRUE.equals(newValue)).apply();
                break;
            case OPTION_LOCATION_CLIENT:
                preferences().edit().putInt(KEY_LOCATION_CLIENT, (Integer) newValue).apply();
                break;
            case OPTION_GB_UNITS:
                preferences().edit().putInt(KEY_GB_UNITS, (Integer) newValue).apply();
                break;
            case OPTION_STRIDE_FROM_HEIGHT:
                preferences().edit().putBoolean(KEY_STRIDE_FROM_HEIGHT, Boolean.TRUE.equals(newValue)).apply();
                break;
            case OPTION_WALKING_STRIDE:
            case OPTION_RUNNING_STRIDE:
                // Same conversion as height, stored under the key of whichever stride changed.
                double strideCm = newValue == null ? 0 : imperial() ? (Double) newValue * CM_PER_INCH : (Double) newValue;
                preferences().edit().putFloat(optionId == OPTION_WALKING_STRIDE ? KEY_WALKING_STRIDE_CM : KEY_RUNNING_STRIDE_CM,
                        (float) strideCm).apply();
                break;
            case OPTION_STEP_COUNTING:
                StepSettingsHelper.setStepCountingEnabled(Boolean.TRUE.equals(newValue));
                break;
            case OPTION_STEP_NOTIFICATION:
                StepSettingsHelper.setStepNotificationEnabled(Boolean.TRUE.equals(newValue));
                break;
            // Ids that none of the cases handle are ignored.
            default:
                break;
        }
    }

    /** Opens the link of an option in the app that shows it. */
    public boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri launchUri) {
        // Starts a view intent for the link and always returns true.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, launchUri));
        return true;
    }

    /** Asks camera or gallery; the picked image comes back through onActivityResult with the type. */
    public void showTakePhotoDialog(Activity activity, CharSequence title, int type) {
        // Index 0 opens the camera and index 1 the gallery; type is passed on to EasyImage with
        // the request.
        CharSequence[] sources = {
                activity.getString(R.string.settings_take_photo_camera),
                activity.getString(R.string.settings_take_photo_gallery)};
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(sources, (dialog, which) -> {
                    if (which == 0) {
                        // Uses the activity passed in, not the helper's field.
                        EasyImage.openCamera(activity, type);
                    } else {
                        EasyImage.openGallery(activity, type);
                    }
                })
                .show();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data, DefaultCallback callback) {
        // Must be called from the activity's onActivityResult; EasyImage then delivers the picked
        // file to callback.
        EasyImage.handleActivityResult(requestCode, resultCode, data, activity, callback);
    }

    /**
     * Adapts a one-method lambda to TextWatcher, running it with the whole text after each change.
     */
    private static final class AfterTextChanged implements TextWatcher {
        interface Action {
            void run(String text);
        }

        private final Action action;

        AfterTextChanged(Action action) {
            this.action = action;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            action.run(s.toString());
        }
    }
}
