/*
 * Stand-in for the photo picker library EasyImage (not served by a registry): opens the camera
 * or the gallery for a result and turns the result into a file in the app's files dir.
 * Only the members the app calls.
 */
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class EasyImage {

    public enum ImageSource { GALLERY, CAMERA }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    /** Request codes carry the source in the high part and the caller's type in the low byte. */
    private static final int REQ_GALLERY = 0x3400;
    private static final int REQ_CAMERA = 0x3500;

    private EasyImage() {
    }

    public static void openGallery(Activity activity, int type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, REQ_GALLERY | (type & 0xFF));
    }

    public static void openCamera(Activity activity, int type) {
        activity.startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), REQ_CAMERA | (type & 0xFF));
    }

    public static void openGallery(androidx.fragment.app.Fragment fragment, int type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        fragment.startActivityForResult(intent, REQ_GALLERY | (type & 0xFF));
    }

    public static void openCamera(androidx.fragment.app.Fragment fragment, int type) {
        fragment.startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), REQ_CAMERA | (type & 0xFF));
    }

    /** Handles a result of openGallery/openCamera; other request codes are left alone. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        int base = requestCode & ~0xFF;
        if (base != REQ_GALLERY && base != REQ_CAMERA) {
            return;
        }
        ImageSource source = base == REQ_GALLERY ? ImageSource.GALLERY : ImageSource.CAMERA;
        int type = requestCode & 0xFF;
        if (resultCode != Activity.RESULT_OK || data == null) {
            callbacks.onCanceled(source, type);
            return;
        }
        File file = new File(activity.getFilesDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (source == ImageSource.GALLERY) {
                Uri uri = data.getData();
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            } else {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, type);
            return;
        }
        callbacks.onImagePicked(file, source, type);
    }
}
