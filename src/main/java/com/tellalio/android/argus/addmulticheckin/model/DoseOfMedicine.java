/*
 * Pairs a Medicine with an optional dose, where null means no dose is set. equals and hashCode use
 * only the medicine, so two entries for the same medicine with different doses count as equal, for
 * example in a set.
 */
package com.tellalio.android.argus.addmulticheckin.model;

import java.io.Serializable;

public class DoseOfMedicine implements Serializable {
    public final Medicine medicine;
    public Integer dose = null;

    public DoseOfMedicine(Medicine medicine) {
        this(medicine, null);
    }

    public DoseOfMedicine(Medicine medicine, Integer dose) {
        this.medicine = medicine;
        this.dose = dose;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DoseOfMedicine)) return false;
        DoseOfMedicine that = (DoseOfMedicine) o;
        return medicine != null ? medicine.equals(that.medicine) : that.medicine == null;
    }

    @Override
    public int hashCode() {
        return medicine != null ? medicine.hashCode() : 0;
    }
}
