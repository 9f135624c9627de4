/*
 * Immutable record of one connectable remote service. Jackson builds it through fromJson, and it
 * moves between Android components as a Parcelable. The two links arrive from JSON as URL strings
 * and fromJson turns them into Uri objects, while the parcel carries the Uri objects themselves.
 * writeToParcel and CREATOR must use the same order: title, details, service, connected byte,
 * status, icon Uri, details page Uri.
 */
package com.tellalio.android.argus.api.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/** A device or app the user can connect (remote service): its texts, connection and sync state, pages. */
public class DeviceRemoteServiceDefinition implements Parcelable {

    public static final Creator<DeviceRemoteServiceDefinition> CREATOR = new Creator<DeviceRemoteServiceDefinition>() {
        @Override
        public DeviceRemoteServiceDefinition createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow the order
            // writeToParcel wrote them. Reordering the constructor's parameters would therefore
            // mix up the fields. readParcelable restores the nested status and Uri objects through
            // the given class loaders, and gives null for any that was written as null.
            return new DeviceRemoteServiceDefinition(in.readString(), in.readString(), in.readString(),
                    in.readByte() != 0, in.readParcelable(DeviceRemoteServiceStatus.class.getClassLoader()),
                    in.readParcelable(Uri.class.getClassLoader()), in.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public DeviceRemoteServiceDefinition[] newArray(int size) {
            return new DeviceRemoteServiceDefinition[size];
        }
    };

    private final String title;
    private final String details;
    private final String service;
    private final boolean connected;
    private final DeviceRemoteServiceStatus status;
    private final Uri iconUri;
    private final Uri detailsPageUri;

    public DeviceRemoteServiceDefinition(String title, String details, String service, boolean connected,
                                         DeviceRemoteServiceStatus status, Uri iconUri, Uri detailsPageUri) {
        this.title = title;
        this.details = details;
        this.service = service;
        this.connected = connected;
        this.status = status;
        this.iconUri = iconUri;
        this.detailsPageUri = detailsPageUri;
    }

    /**
     * Jackson builds instances through this factory and binds each argument to the JSON key of the
     * same name. By default a missing connected reads as false and a missing string as null.
     */
    @JsonCreator
    static DeviceRemoteServiceDefinition fromJson(@JsonProperty("title") String title,
                                                  @JsonProperty("details") String details,
                                                  @JsonProperty("service") String service,
                                                  @JsonProperty("connected") boolean connected,
                                                  @JsonProperty("status") DeviceRemoteServiceStatus status,
                                                  @JsonProperty("iconUrl") String iconUrl,
                                                  @JsonProperty("detailsPageUrl") String detailsPageUrl) {
        // A null URL stays null instead of being parsed. Uri.parse does not validate its input, so
        // any non-null text becomes a Uri.
        return new DeviceRemoteServiceDefinition(title, details, service, connected, status,
                iconUrl != null ? Uri.parse(iconUrl) : null, detailsPageUrl != null ? Uri.parse(detailsPageUrl) : null);
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getService() {
        return service;
    }

    public boolean isConnected() {
        return connected;
    }

    public DeviceRemoteServiceStatus getStatus() {
        return status;
    }

    public Uri getIconUri() {
        return iconUri;
    }

    public Uri getDetailsPageUri() {
        return detailsPageUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(details);
        dest.writeString(service);
        dest.writeByte((byte) (connected ? 1 : 0));
        // The status and both Uris may be null. writeParcelable records the null, and CREATOR
        // reads null back.
        dest.writeParcelable(status, flags);
        dest.writeParcelable(iconUri, flags);
        dest.writeParcelable(detailsPageUri, flags);
    }
}
