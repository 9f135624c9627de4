package com.tellalio.android.argus.utils.units_converts;

/**
 * Pounds to kilograms (the SI unit) and back.
 */
public class PoundUnitsConverter {

    private static final double KILOGRAMS_PER_POUND = 0.45359237;

    public double convertToSIUnits(float pounds) {
        return pounds * KILOGRAMS_PER_POUND;
    }

    public double convertFromSIUnits(float kilograms) {
        return kilograms / KILOGRAMS_PER_POUND;
    }
}
