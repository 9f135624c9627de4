/*
 * Holds one medicine record that Jackson reads from the JSON fields name, insulin_type, units, id
 * and type, and that is passed between components as a Parcelable. The isChecked selection flag is
 * kept out of JSON but written into the parcel. equals and hashCode compare the five JSON fields
 * and ignore that flag.
 */
package com.tellalio.android.argus.addmulticheckin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.AbstractAPIObject;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Medicine extends AbstractAPIObject {

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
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
    /**
     * Selection state only. It is not part of JSON and not part of equality, so two medicines that
     * differ only here are equal.
     */
    private boolean isChecked;
    @JsonProperty("name")
    public String name;
    @JsonProperty("insulin_type")
    public String insulin_type;
    @JsonProperty("units")
    public String units;
    @JsonProperty("id")
    private String id;
    @JsonProperty("type")
    private String type;

    public Medicine() {
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: five strings, then one
     * byte. Changing the order on one side alone mixes up the values.
     */
    protected Medicine(Parcel in) {
        name = in.readString();
        insulin_type = in.readString();
        units = in.readString();
        id = in.readString();
        type = in.readString();
        // Any nonzero byte reads back as true; writeToParcel writes 1 for true and 0 for false.
        isChecked = in.readByte() != 0;
    }

    /**
     * Jackson calls this constructor with the five JSON properties, and isChecked starts out
     * false.
     */
    @JsonCreator
    public Medicine(@JsonProperty("name") String name,
                    @JsonProperty("insulin_type") String insulin_type,
                    @JsonProperty("units") String units,
                    @JsonProperty("id") String id,
                    @JsonProperty("type") String type) {
        this.name = name;
        this.insulin_type = insulin_type;
        this.units = units;
        this.id = id;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Medicine)) return false;

        Medicine medicine = (Medicine) o;

        // Each field comparison is null-safe: two nulls match, but null against a value does not.
        if (name != null ? !name.equals(medicine.name) : medicine.name != null) return false;
        if (insulin_type != null ? !insulin_type.equals(medicine.insulin_type) : medicine.insulin_type != null)
            return false;
        if (units != null ? !units.equals(medicine.units) : medicine.units != null) return false;
        if (id != null ? !id.equals(medicine.id) : medicine.id != null) return false;
        return type != null ? type.equals(medicine.type) : medicine.type == null;

    }

    public String getId() {
        return id;
    }

    public String getInsulin_type() {
        return insulin_type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUnits() {
        return units;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals, multiplying by 31 at each step, so equal
        // objects always get equal hashes.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (insulin_type != null ? insulin_type.hashCode() : 0);
        result = 31 * result + (units != null ? units.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    /**
     * The JsonIgnore annotations on this getter and setter stop Jackson from treating isChecked as
     * a JSON property.
     */
    @JsonIgnore
    public boolean isChecked() {
        return isChecked;
    }

    @JsonIgnore
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInsulin_type(String insulin_type) {
        this.insulin_type = insulin_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    /**
     * The write order here must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(insulin_type);
        dest.writeString(units);
        dest.writeString(id);
        dest.writeString(type);
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }
}
