package com.tellalio.android.argus.medicines.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A medicine as the medicine forms edit it: the glucose item of {@link
 * com.tellalio.android.argus.addmulticheckin.model.Medicine} with its dosage, dosage type, frequency
 * and whether it is tracked as a goal.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Medicine extends com.tellalio.android.argus.addmulticheckin.model.Medicine {

    public static final Parcelable.Creator<Medicine> CREATOR = new Parcelable.Creator<Medicine>() {
        @Override
        public Medicine createFromParcel(Parcel in) {
            return new Medicine(in);
        }

        @Override
        public Medicine[] newArray(int size) {
            return new Medicine[size];
        }
    };

    @JsonProperty("dosage")
    private double dosage;
    @JsonProperty("dosage_type")
    private String dosageType;
    @JsonProperty("frequency")
    private String frequency;
    @JsonProperty("track_as_goal")
    private boolean trackAsGoal;

    public Medicine() {
    }

    protected Medicine(Parcel in) {
        super(in);
        dosage = in.readDouble();
        dosageType = in.readString();
        frequency = in.readString();
        trackAsGoal = in.readByte() != 0;
    }

    public double getDosage() {
        return dosage;
    }

    public void setDosage(double dosage) {
        this.dosage = dosage;
    }

    /** "Fixed" or "Flexible". */
    public void setDosageType(String dosageType) {
        this.dosageType = dosageType;
    }

    @JsonIgnore
    public boolean isFixedDosage() {
        return "Fixed".equals(dosageType);
    }

    /** The frequency in the server's form (see {@link MedicineFrequencyMapper}). */
    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public boolean getTrackAsGoal() {
        return trackAsGoal;
    }

    public void setTrackAsGoal(boolean trackAsGoal) {
        this.trackAsGoal = trackAsGoal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(dosage);
        dest.writeString(dosageType);
        dest.writeString(frequency);
        dest.writeByte((byte) (trackAsGoal ? 1 : 0));
    }
}
