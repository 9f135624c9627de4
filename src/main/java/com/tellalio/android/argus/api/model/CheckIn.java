/*
 * Check-in whose whole state is two hash maps, turned into one JSON object and back with Jackson.
 * fromJson moves the nested "properties" object into the secondary map, and toJson puts it back
 * only when that map is not empty. The parcel form is the same JSON string, so parcelling goes
 * through toJson and fromJson. The typed getters read keys loosely and give null or 0 when a key
 * is missing. getPrimaryValues and getSecondaryValues hand out the live maps, so
 * MutableCheckIn.put writes straight into this object's state.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A check-in kept as two maps of values. In JSON (server, local store, parcel) the primary values
 * are the top-level fields and the secondary values sit under "properties".
 */
public class CheckIn implements ICheckIn, Parcelable {

    private static final String PROPERTIES = "properties";
    /**
     * One mapper shared by every instance. It is private and never configured, and Jackson allows
     * a configured ObjectMapper to be used from several threads.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    public static final Parcelable.Creator<CheckIn> CREATOR = new Parcelable.Creator<CheckIn>() {
        @Override
        public CheckIn createFromParcel(Parcel in) {
            // The parcel holds the JSON written by writeToParcel, and malformed text makes
            // fromJson throw IllegalArgumentException.
            return fromJson(in.readString());
        }

        @Override
        public CheckIn[] newArray(int size) {
            return new CheckIn[size];
        }
    };

    private final Map<String, Object> primaryValues;
    private final Map<String, Object> secondaryValues;

    /** A new check-in of this type and subtype (may be null), made now. */
    public CheckIn(String type, String subtype) {
        // Starts from empty maps and then fills the fields a new check-in needs. The timestamp is
        // epoch milliseconds from the device clock, deleted starts false and version starts at 1.
        this(new HashMap<>(), new HashMap<>());
        primaryValues.put("type", type);
        // A null subtype leaves the key out instead of storing null, so getSubtype returns null
        // and toJson writes no subtype key.
        if (subtype != null) {
            primaryValues.put("subtype", subtype);
        }
        primaryValues.put("timestamp", System.currentTimeMillis());
        primaryValues.put("deleted", false);
        primaryValues.put("version", 1);
    }

    public CheckIn(Map<String, Object> primaryValues, Map<String, Object> secondaryValues) {
        // Copies both maps so later changes to the caller's maps don't reach this check-in. The
        // copy is shallow, so nested maps and lists stay shared. A null secondary map becomes
        // empty, but a null primary map makes the HashMap copy throw NullPointerException.
        this.primaryValues = new HashMap<>(primaryValues);
        this.secondaryValues = secondaryValues == null ? new HashMap<>() : new HashMap<>(secondaryValues);
    }

    @SuppressWarnings("unchecked")
    public static CheckIn fromJson(String json) {
        try {
            // Parses the whole object into a map. Jackson returns plain numbers as Integer, Long
            // or Double and nested objects as maps.
            Map<String, Object> values = JSON.readValue(json, new TypeReference<LinkedHashMap<String, Object>>() { });
            // Removes properties from the top level so it is not kept twice. A properties value
            // that is not an object, such as null or a list, is dropped and the secondary map
            // starts empty.
            Object properties = values.remove(PROPERTIES);
            return new CheckIn(values, properties instanceof Map ? (Map<String, Object>) properties : null);
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a check-in: " + json, e);
        }
    }

    public String toJson() {
        Map<String, Object> values = new LinkedHashMap<>(primaryValues);
        // An empty secondary map writes no properties key, so fromJson on this output gives an
        // empty secondary map again.
        if (!secondaryValues.isEmpty()) {
            values.put(PROPERTIES, secondaryValues);
        }
        try {
            return JSON.writeValueAsString(values);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A primary value, else a secondary one, as a number; 0 when it is missing or not a number. */
    public double getPropertyAsDouble(String property) {
        // Uses containsKey rather than a null check, so a primary key that is present with a null
        // value wins and gives 0 instead of falling back to the secondary map.
        Object value = primaryValues.containsKey(property) ? primaryValues.get(property) : secondaryValues.get(property);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            // Strings are parsed: "72.5" gives 72.5 and "abc" gives 0. Other objects go through
            // toString first.
            return value == null ? 0 : Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String string(String key) {
        Object value = primaryValues.get(key);
        return value == null ? null : value.toString();
    }

    @Override
    public String getRemoteId() {
        return string("remoteid");
    }

    public void setRemoteId(String remoteId) {
        primaryValues.put("remoteid", remoteId);
    }

    @Override
    public String getType() {
        return string("type");
    }

    @Override
    public String getSubtype() {
        return string("subtype");
    }

    @Override
    public long getTimeStamp() {
        // Goes through the double path, so a Long or a numeric string both work. The cast drops
        // any fraction, and a missing timestamp gives 0. Epoch milliseconds are far below 2^53, so
        // the double holds them exactly.
        return (long) getPropertyAsDouble("timestamp");
    }

    @Override
    public Integer getTimezone() {
        Object value = primaryValues.get("timezone");
        // Only a Number counts, so a string offset gives null. getValue and getTimeStamp differ
        // here because they parse strings.
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    @Override
    public double getValue() {
        return getPropertyAsDouble("value");
    }

    public void setValue(double value) {
        // Always written to the primary map, which is where getValue looks first.
        primaryValues.put("value", value);
    }

    /** The ids of the check-in's tags (a primary value, else a secondary one); empty when it has none. */
    public List<String> notNullTags() {
        List<String> tags = new ArrayList<>();
        // Uses the same primary-then-secondary lookup as getPropertyAsDouble. Each element is
        // turned into text with String.valueOf, so the number 5 becomes "5" and a null element
        // becomes "null".
        Object value = primaryValues.containsKey("tags") ? primaryValues.get("tags") : secondaryValues.get("tags");
        if (value instanceof List) {
            for (Object tag : (List<?>) value) {
                tags.add(String.valueOf(tag));
            }
        }
        return tags;
    }

    @Override
    public String getNote() {
        return string("note");
    }

    @Override
    @SuppressWarnings("unchecked")
    public Place getPlace() {
        Object place = primaryValues.get("place");
        // Keeps only the nested place object's name. A name that is not a String makes the cast
        // throw ClassCastException.
        return place instanceof Map ? new Place((String) ((Map<String, Object>) place).get("name")) : null;
    }

    @Override
    public boolean isDeleted() {
        // Only a real Boolean true counts, so a missing key or the string "true" reads as not
        // deleted.
        return Boolean.TRUE.equals(primaryValues.get("deleted"));
    }

    @Override
    public Map<String, Object> getPrimaryValues() {
        // Returns the live map, not a copy, so changes made through it change this check-in and
        // its JSON.
        return primaryValues;
    }

    @Override
    public Map<String, Object> getSecondaryValues() {
        return secondaryValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole check-in is written as one JSON string, which CREATOR reads back through
        // fromJson.
        dest.writeString(toJson());
    }

    @Override
    public String toString() {
        return "CheckIn" + toJson();
    }
}
