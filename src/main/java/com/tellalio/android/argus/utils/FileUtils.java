package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** Resolves a picked image to a file path. */
public final class FileUtils {

    private FileUtils() {
    }

    /** The file path of a file or media-store URI, or null where the URI names no file. */
    public static String getImagePath(Activity activity, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (RuntimeException e) {
            Log.w("FileUtils", "No file path for " + uri, e);
        }
        return null;
    }
}
