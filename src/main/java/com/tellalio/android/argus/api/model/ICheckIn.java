package com.tellalio.android.argus.api.model;

import java.util.Map;

/**
 * A check-in: one logged value (heart rate, weight, food, ...) of a type and subtype at a time.
 * Its fields live in two maps: the primary values the server knows (type, subtype, timestamp,
 * remoteid, value, note, deleted, ...) and secondary values with further properties.
 */
public interface ICheckIn {
    String getRemoteId();

    String getType();

    String getSubtype();

    long getTimeStamp();

    /** The offset from UTC stored with the check-in, or null when it has none. */
    Integer getTimezone();

    double getValue();

    String getNote();

    Place getPlace();

    boolean isDeleted();

    Map<String, Object> getPrimaryValues();

    Map<String, Object> getSecondaryValues();
}
