/*
 * Presenter for the food camera screen. It tracks the meal and the calories check-in that photos
 * or picked foods go into, cycles the flash mode, handles photo picking, and opens
 * FoodPhotoActivity once an image is available. When no check-in is passed in, the constructor
 * binds the check-ins sync service and, once that is ready, loads today's calories check-in
 * asynchronously. onDestroy cancels that load, unbinds the service and drops the view and
 * activity, which is why several callbacks check the view for null.
 */
package com.tellalio.android.argus.calories.camera;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.calories.classify.FoodPhotoActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.datetime.MealTimeHelper;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraPresenter implements CameraContract.Presenter {
    // Flash modes cycled through in this order
    private static final List<Integer> flashModes = Arrays.asList(3, 0, 1);
    /**
     * Cleared in onDestroy, so any code that runs later must check it for null.
     */
    private CameraContract.View view;
    private Activity activity;
    private String meal;
    /**
     * Either given by the caller or filled in later by getTodayCheckin; until that finishes it may
     * still be null.
     */
    private CheckIn caloriesCheckin;
    private final boolean showLocation;
    private final boolean allowSearch;
    private final boolean showMealPicker;
    private final boolean pickerMode;
    /**
     * Created only when no check-in was supplied, which is why onDestroy checks it for null.
     */
    private CheckinsSyncServiceConnectionHelper serviceHelper;
    /**
     * Holds the today's-check-in load so onDestroy can cancel it.
     */
    private CompositeDisposable compositeSubscription = new CompositeDisposable();

    public CameraPresenter(CameraContract.View view, Activity activity,
                           String meal, CheckIn caloriesCheckin,
                           boolean showLocation, boolean allowSearch, boolean showMealPicker, boolean pickerMode)
    {
        this.view = view;
        this.activity = activity;
        this.meal = meal;
        this.caloriesCheckin = caloriesCheckin;
        this.showLocation = showLocation;
        this.allowSearch = allowSearch;
        this.showMealPicker = showMealPicker;
        this.pickerMode = pickerMode;

        // When a check-in is supplied, no service is bound and nothing is loaded.
        if (this.caloriesCheckin == null) {
            serviceHelper = new CheckinsSyncServiceConnectionHelper(this.activity);
            serviceHelper.setOnServiceReadyListener((service, serviceConnection) -> {
                this.getTodayCheckin(service);
            });
            serviceHelper.bindService();
        }
    }

    private String getMeal() {
        // A null meal falls back to a label chosen by the current time of day.
        return this.meal != null ? this.meal : MealTimeHelper.getMealLabelByTimeOfDay();
    }

    private void getTodayCheckin(CheckInsSyncService service) {
        // Looks up the calories check-in for the current time; the result replaces caloriesCheckin
        // when it arrives.
        compositeSubscription.add(CheckinServiceHelper.getCaloriesCheckin(service,
                System.currentTimeMillis()).subscribe(checkin ->
                this.caloriesCheckin = checkin
        ));
    }

    private void showCompletionScreen(File outputFile) {
        // Forwards the file, the current check-in, the meal field and the four constructor flags
        // unchanged; an empty list and null fill two fixed arguments.
        FoodPhotoActivity.Companion.start(
                activity,
                outputFile,
                this.caloriesCheckin,
                this.meal,
                new ArrayList<>(),
                null,
                this.showLocation,
                this.allowSearch,
                this.showMealPicker,
                this.pickerMode);
    }

    private void showCompletionScreen(String imagePath) {
        showCompletionScreen(new File(imagePath));
    }

    @Override
    public void addSelectedFood(String meal, DataWrapper res) {
        // Stored first, so getMeal() below and any later completion screen use this meal; a null
        // value still falls back to the time-of-day label.
        this.meal = meal;
        // Holds one entry, mapping the meal label to the food list taken from res.
        Map<String, List<FoodSearchData>> eneGroup = new HashMap<>();
        eneGroup.put(this.getMeal(), res.getList());
        CaloriesManager.updateCheckin(this.caloriesCheckin, eneGroup);
        // After CaloriesManager updates the check-in with the foods, the check-in is handed to the
        // sync service API to be created or updated.
        CheckinSyncServiceAPI.createOrUpdateCheckin(activity, this.caloriesCheckin);
    }

    @Override
    public void onCameraReady() {
        // The stored flash mode is reapplied each time the camera becomes ready.
        int flashMode = SharedPreferencesHelper.getFlashMode();
        if (this.view != null) {
            this.view.setFlashMode(flashMode);
        }
    }

    @Override
    public void onChoosePhoto() {
        // The picker opens only once read storage permission is granted; if the permission is
        // refused, a short toast shows the default denial message.
        PermissionsHandler.withContextOf(this.activity)
                .tryToObtain(Permission.READ_STORAGE, () -> {
                    this.view.openPhotoPicker();
                }, ()  -> {
                    Activity activity = this.activity;
                    Toast.makeText(activity, this.activity.getString(R.string.permission_denied_default_message), Toast.LENGTH_SHORT).show();
                });
    }

    @Override
    public void onDestroy() {
        // Disposes the pending check-in load so its callback no longer writes into this presenter.
        this.compositeSubscription.clear();
        if (this.serviceHelper != null) {
            this.serviceHelper.unbindService();
        }
        this.view = null;
        this.activity = null;
    }

    @Override
    public void onFileChoosen(Uri resultUri) {
        if (resultUri != null) {
            // FileUtils turns the Uri into a file path. A null Uri or an unresolved path is
            // ignored, and nothing opens.
            String realPath = FileUtils.getImagePath(this.activity, resultUri);
            if (realPath != null) {
                showCompletionScreen(realPath);
            }
        }
    }

    @Override
    public void onFlashOptionChanged() {
        int flashMode = SharedPreferencesHelper.getFlashMode();
        // indexOf gives -1 for a mode not in the list, so (-1+1) % 3 restarts the cycle at 3. For
        // example, a stored 1 is at index 2, and (2+1) % 3 = 0 makes the next mode 3; a stored 3
        // moves to 0.
        int flashModeIndex = flashModes.indexOf(flashMode);
        int nextFlashModeIndex = (flashModeIndex + 1) % flashModes.size();
        int nextFlashMode = flashModes.get(nextFlashModeIndex);
        // Saved before the view is updated, so the new mode is kept even if the view is already
        // gone.
        SharedPreferencesHelper.setFlashMode(nextFlashMode);
        if (this.view != null) {
            this.view.setFlashMode(nextFlashMode);
        }
    }

    @Override
    public void onPhotoTaken(File image) {
        // A captured photo goes straight to the completion screen; picked images arrive through
        // onFileChoosen instead.
        showCompletionScreen(image);
    }
}
