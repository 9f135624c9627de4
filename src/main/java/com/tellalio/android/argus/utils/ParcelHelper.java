/*
 * The writer and the reader share one format: a size int, -1 for a null list, then each item as a
 * Parcelable. Reads must follow the same order and use a class loader that can find the item
 * classes.
 */
package com.tellalio.android.argus.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** Writes and reads lists of Parcelables, null lists included. */
public final class ParcelHelper {

    private ParcelHelper() {
    }

    public static void writeParcelableList(Parcel parcel, List<? extends Parcelable> list, int flags) {
        if (list == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(list.size());
        for (Parcelable item : list) {
            parcel.writeParcelable(item, flags);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> readParcelableList(Parcel parcel, ClassLoader classLoader) {
        int size = parcel.readInt();
        // Only -1 is written for null, but any negative size reads back as null.
        if (size < 0) {
            return null;
        }
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // The cast is unchecked, so the caller's T must match the item classes that were
            // written.
            list.add((T) parcel.readParcelable(classLoader));
        }
        return list;
    }
}
