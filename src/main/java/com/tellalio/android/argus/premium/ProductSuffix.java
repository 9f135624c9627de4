package com.tellalio.android.argus.premium;

/** The period part of a subscription product id, e.g. "...instantheartrate.1m.10usd.trial.7d". */
public enum ProductSuffix {
    MONTHLY(".1m."),
    YEARLY(".1y.");

    private final String stringValue;

    ProductSuffix(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
