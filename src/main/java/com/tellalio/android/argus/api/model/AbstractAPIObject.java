package com.tellalio.android.argus.api.model;

import android.os.Parcelable;

/** Base of the models the API reads, which are handed between screens as Parcelables. */
public abstract class AbstractAPIObject implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
