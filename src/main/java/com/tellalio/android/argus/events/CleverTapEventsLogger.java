/*
 * Each log method builds a map of event properties and sends it through logEvent, the one place
 * that chooses between the SDK and the log. The profile method makes the same choice with
 * onUserLogin instead. The SDK instance is fetched once in the constructor and kept for the
 * logger's life.
 */
package com.tellalio.android.argus.events;

import android.content.Context;

import com.anjlab.android.iab.v3.SkuDetails;
import com.clevertap.android.sdk.CleverTapAPI;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's analytics events to CleverTap. Where the SDK has no instance (no CleverTap account
 * is configured for this build), each event is written to the log instead.
 */
public class CleverTapEventsLogger {

    private static final String LOG_TAG = "CleverTapEventsLogger";

    private final CleverTapAPI cleverTap;

    public CleverTapEventsLogger() {
        this(ApplicationContextProvider.getApplicationContext());
    }

    /**
     * The application context is passed, so an activity given here is not the context the SDK
     * receives.
     */
    public CleverTapEventsLogger(Context context) {
        cleverTap = CleverTapAPI.getDefaultInstance(context.getApplicationContext());
    }

    /**
     * Sends the event with an empty property map, not null.
     */
    public void logEvent(String eventName) {
        logEvent(eventName, new HashMap<>());
    }

    public void logEvent(String eventName, Map<String, Object> properties) {
        if (cleverTap != null) {
            cleverTap.pushEvent(eventName, properties);
        } else {
            Log.i(LOG_TAG, eventName + " " + properties);
        }
    }

    /**
     * These three only forward the name; they send no properties and differ from logEvent in name
     * alone.
     */
    public void logOnBoardingEvents(String eventName) {
        logEvent(eventName);
    }

    public void logOnBoardingStarterkitOpen(String eventName) {
        logEvent(eventName);
    }

    public void logOnBoardingLastChanceOpen(String eventName) {
        logEvent(eventName);
    }

    /**
     * Both flags are sent as Boolean values under fixed keys.
     */
    public void logOnBoardingIntroEvents(String eventName, boolean logIn, boolean getStarted) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Log In", logIn);
        properties.put("Get Started", getStarted);
        logEvent(eventName, properties);
    }

    /**
     * The event name is fixed here, unlike the other methods, which take it from the caller.
     */
    public void logProviderCodeUsedEvent(String code) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Code", code);
        logEvent("Provider Code - Used", properties);
    }

    /**
     * This method and the next two send a one-entry map built by single; a null value is still
     * kept as an entry.
     */
    public void logProviderCodeEvent(String eventName, String source) {
        logEvent(eventName, single("Source", source));
    }

    public void logPremiumPageEvents(String eventName, String source) {
        logEvent(eventName, single("Source", source));
    }

    public void logMedicineCreatedEvent(String eventName, String insulinType) {
        logEvent(eventName, single("Insulin Type", insulinType));
    }

    public void logWorkoutStartEvent(String eventName, String type, String category, String level, String name) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Workout Type", type);
        properties.put("Workout Category", category);
        properties.put("Workout Level", level);
        properties.put("Workout Name", name);
        logEvent(eventName, properties);
    }

    /**
     * sku must not be null, as its fields are read directly.
     */
    public void logPurchaseInitiatedEvents(String eventName, String period, SkuDetails sku) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Period", period);
        properties.put("Product ID", sku.productId);
        properties.put("Price", sku.priceValue);
        properties.put("Currency", sku.currency);
        logEvent(eventName, properties);
    }

    /**
     * Price is sent as the text passed in, and revenue as a number.
     */
    public void logPurchaseCompletedEvents(String eventName, String productId, String price, String plan,
                                           double revenue, String currency) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Product ID", productId);
        properties.put("Price", price);
        properties.put("Plan", plan);
        properties.put("Revenue", revenue);
        properties.put("Currency", currency);
        logEvent(eventName, properties);
    }

    /** Identifies the user to CleverTap with the profile's details. */
    public void logCleverTapUserProfileEvents(UserProfile profile) {
        Map<String, Object> properties = new HashMap<>();
        // Identity, email and name are always put, even when null. Gender, as its toString, and
        // birthday are added only when present.
        properties.put("Identity", profile.getId());
        properties.put("Email", profile.getEmail());
        properties.put("Name", profile.getName());
        if (profile.getGender() != null) {
            properties.put("Gender", profile.getGender().toString());
        }
        if (profile.getBirthday() != null) {
            properties.put("DOB", profile.getBirthday());
        }
        if (cleverTap != null) {
            // Profile details go through onUserLogin rather than pushEvent.
            cleverTap.onUserLogin(properties);
        } else {
            Log.i(LOG_TAG, "User profile " + properties);
        }
    }

    /**
     * Returns a new mutable map on each call, so callers may add to it.
     */
    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(key, value);
        return properties;
    }
}
