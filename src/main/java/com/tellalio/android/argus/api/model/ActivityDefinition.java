/*
 * Immutable description of a loggable activity that moves between Android components as a
 * Parcelable. writeToParcel and CREATOR must keep the same order: type, subtype, a GPS flag byte,
 * a presence byte for the template, and then the template's value only when a template exists.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/** An activity the user can log a check-in for: its type, subtype, GPS use and template value. */
public class ActivityDefinition implements Parcelable {

    public static final Parcelable.Creator<ActivityDefinition> CREATOR = new Parcelable.Creator<ActivityDefinition>() {
        @Override
        public ActivityDefinition createFromParcel(Parcel in) {
            String type = in.readString();
            String subtype = in.readString();
            boolean gps = in.readByte() != 0;
            // The presence byte decides whether a double follows, and reading the double anyway
            // would shift any data after it. Only the template's value crosses the parcel, and the
            // template is rebuilt from that value.
            TemplateDefinition template = in.readByte() != 0 ? new TemplateDefinition(in.readDouble()) : null;
            return new ActivityDefinition(type, subtype, gps, template);
        }

        @Override
        public ActivityDefinition[] newArray(int size) {
            return new ActivityDefinition[size];
        }
    };

    private final String type;
    private final String subtype;
    private final boolean gpsAvailable;
    private final TemplateDefinition template;

    public ActivityDefinition(String type, String subtype, boolean gpsAvailable, TemplateDefinition template) {
        this.type = type;
        this.subtype = subtype;
        this.gpsAvailable = gpsAvailable;
        this.template = template;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public boolean isGPSAvailable() {
        return gpsAvailable;
    }

    public TemplateDefinition getTemplate() {
        return template;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(subtype);
        dest.writeByte((byte) (gpsAvailable ? 1 : 0));
        // Writes 1 or 0 so the reader knows whether a double follows. A null template writes no
        // value at all.
        dest.writeByte((byte) (template != null ? 1 : 0));
        if (template != null) {
            dest.writeDouble(template.getValue());
        }
    }
}
