/*
 * Wraps the medicine list found under the JSON "data" key. Jackson reads it as an ArrayList of
 * Medicine, and ParcelHelper carries it across parcels. Both constructors store a read-only view
 * of the list, or null when there is none, and getData returns that view.
 */
package com.tellalio.android.argus.addmulticheckin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.AbstractAPIObject;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class MedicineListModel extends AbstractAPIObject {
    protected MedicineListModel(Parcel in) {
        // A null list from the parcel stays null instead of becoming an empty list.
        List<Medicine> list = ParcelHelper.readParcelableList(in, Medicine.class.getClassLoader());
        mData = list == null ? null : Collections.unmodifiableList(list);
    }

    @JsonCreator
    public MedicineListModel(@JsonProperty("data") @JsonDeserialize (as = ArrayList.class, contentAs = Medicine.class) List<Medicine> data) {
        // unmodifiableList wraps the caller's list without copying it, so later changes the caller
        // makes to that list still show through getData.
        this.mData = data == null ? null : Collections.unmodifiableList(data);
    }

    @JsonProperty("data")
    @JsonDeserialize (as = ArrayList.class, contentAs = Medicine.class)
    private List<Medicine> mData;


    public static final Parcelable.Creator<MedicineListModel> CREATOR = new Parcelable.Creator<MedicineListModel>() {
        @Override
        public MedicineListModel createFromParcel(Parcel in) {
            return new MedicineListModel(in);
        }

        @Override
        public MedicineListModel[] newArray(int size) {
            return new MedicineListModel[size];
        }
    };

    @JsonProperty("data")
    public List<Medicine> getData() {
        return mData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with ParcelHelper.readParcelableList in the Parcel constructor, which
        // reads the list back.
        ParcelHelper.writeParcelableList(dest, mData, flags);
    }
}
