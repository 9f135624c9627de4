/*
 * Splits the food camera into a View that opens the photo picker and sets the flash mode, and a
 * Presenter fed camera, photo, picker, flash and chosen-food events.
 */
package com.tellalio.android.argus.calories.camera;

import android.net.Uri;

import com.tellalio.android.argus.api.model.DataWrapper;

import java.io.File;

/** The food camera screen and its presenter. */
public interface CameraContract {

    interface View {
        void openPhotoPicker();

        void setFlashMode(int mode);
    }

    interface Presenter {
        void addSelectedFood(String meal, DataWrapper res);

        void onCameraReady();

        void onChoosePhoto();

        void onDestroy();

        void onFileChoosen(Uri resultUri);

        void onFlashOptionChanged();

        void onPhotoTaken(File image);
    }
}
