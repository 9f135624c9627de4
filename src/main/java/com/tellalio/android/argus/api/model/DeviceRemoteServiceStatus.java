/*
 * Mutable sync state that Jackson fills from code and message. It is copied across components as a
 * Parcelable, written as code then message and read back in that same order.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/** The sync state of a connected service: code 0 idle, 1 syncing, 2 failed; message from the server. */
public class DeviceRemoteServiceStatus implements Parcelable {

    public static final int CODE_SYNCING = 1;

    public static final Creator<DeviceRemoteServiceStatus> CREATOR = new Creator<DeviceRemoteServiceStatus>() {
        @Override
        public DeviceRemoteServiceStatus createFromParcel(Parcel in) {
            DeviceRemoteServiceStatus status = new DeviceRemoteServiceStatus();
            status.code = in.readInt();
            status.message = in.readString();
            return status;
        }

        @Override
        public DeviceRemoteServiceStatus[] newArray(int size) {
            return new DeviceRemoteServiceStatus[size];
        }
    };

    /**
     * Jackson sets these private fields directly through the annotations, so message needs no
     * setter. A missing code stays 0.
     */
    @JsonProperty("code")
    private int code;
    @JsonProperty("message")
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
    }
}
