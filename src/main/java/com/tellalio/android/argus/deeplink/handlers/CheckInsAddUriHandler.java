/*
 * Handles app-scheme deep links with authority "checkins" and path "/add", and picks one of four
 * outcomes from the query string. A "json" parameter wins over everything else: its type, optional
 * subtype and numeric value become a CheckIn that sendCheckingWithValue hands to
 * CheckInsSyncService. Without it, a missing "type" opens the activity picker, and "status" or
 * "food" goes straight to the completion screen. Any other type, including "activity", is looked
 * up in ActivityDefinitionsProvider and opened in the resolver screen. handleUri returns true only
 * when it started something; unknown definitions, JSON errors and non-matching URIs all return
 * false.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.CompletionActivity;
import com.tellalio.android.argus.check_ins.details.UserActivityResolverActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.main_menu.SelectMovableActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * {@link UriHandler} used to handle "checkins/add" URIs.
 */
public class CheckInsAddUriHandler implements UriHandler {
    private static final String LOG_TAG = "CheckInsUriHandler";
    private static final String SLASH_PATH_ADD = "/add";

    /**
     * Builds a CheckIn carrying the given value and asks CheckInsSyncService to insert it; the
     * insert runs in the service, so this returns as soon as startService has been called.
     */
    private static void sendCheckingWithValue(final Context context, final String type, final String subtype, final double value) {
        final CheckIn checkIn = new CheckIn(type, subtype);
        checkIn.setValue(value);

        final Intent checkInsSyncServiceIntent = new Intent(context, CheckInsSyncService.class);
        checkInsSyncServiceIntent.putExtra("ACTION TYPE", "INSERT");
        checkInsSyncServiceIntent.putExtra("CHECK IN", checkIn);

        context.startService(checkInsSyncServiceIntent);

    }

    @Override
    public boolean handleUri(final Context context, final Uri uri, final Bundle options) {
        // checkins/add - opens activity selection
        // checkins/add?type=heartrate&subtype=pulserate - starts activity resolver for the definition
        // checkins/add?type=status - starts completion screen creating a check in
        // checkins/add?json={"type":"status", "subtype": "whatever", "value": "32", "unit": "kcal"} - sends check in via service with value

        if (DeepLinkUtils.isAppScheme(uri) && "checkins".equalsIgnoreCase(uri.getAuthority())) {
            // The path match is exact apart from case, so "/ADD" matches but "/add/" or "/add/x"
            // do not, and those URIs end in return false.
            if (SLASH_PATH_ADD.equalsIgnoreCase(uri.getPath())) {
                final String jsonQueryParameter = uri
                        .getQueryParameter("json");
                final String typeQueryParameter = uri
                        .getQueryParameter("type");
                final String subtypeQueryParameter = uri
                        .getQueryParameter("subtype");
                final String addWayParameter = uri
                        .getQueryParameter("addway");

                // Example: json={"type":"status","value":"32"} gives type "status", subtype null
                // and value 32.0, because Jackson's asDouble parses numeric text; a non-numeric
                // value text gives 0.0.
                if (jsonQueryParameter != null) {
                    final ObjectMapper objectMapper = new ObjectMapper();
                    try {
                        final JsonNode checkingJson = objectMapper
                                .readTree(jsonQueryParameter);
                        // A JSON body without "type" or "value" makes get return null and the
                        // following call throw; that and any parse error from readTree land in the
                        // catch below.
                        final String type = checkingJson.get(
                                "type").asText();
                        // The builder leaves "subtype" out when the definition has none.
                        final JsonNode subtypeJson = checkingJson.get("subtype");
                        final String subtype = subtypeJson != null ? subtypeJson.asText() : null;
                        final double value = checkingJson.get(
                                "value").asDouble();

                        sendCheckingWithValue(context, type, subtype, value);

                        return true;
                    } catch (final Throwable t) {
                        // After logging, control falls through to the final return false, so a
                        // malformed JSON link is reported as not handled.
                        Log.e(LOG_TAG,
                                "Error sending check in with value!", t);
                    }
                } else {
                    // Only on this branch is the "addway" value passed on unchanged; the resolver
                    // branches below turn it into a TAB value instead.
                    if (typeQueryParameter == null) { // If no type
                        final Intent selectActivityIntent = new Intent(context,
                                SelectMovableActivity.class);
                        // CLEAR_TOP together with SINGLE_TOP reuses an existing
                        // SelectMovableActivity in the task, closing the screens above it and
                        // delivering the intent to that instance rather than stacking a new one.
                        selectActivityIntent
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        if (addWayParameter != null) {
                            selectActivityIntent.putExtra(
                                    "addway",
                                    addWayParameter);
                        }

                        ContextUtils.startActivity(context, selectActivityIntent,
                                options);

                        return true;
                    } else if ("activity".equals(typeQueryParameter)) {
                        final ActivityDefinitionsProvider activityDefinitionsProvider = ActivityDefinitionsProvider.getInstance();
                        final ActivityDefinition activityDefinition = activityDefinitionsProvider.getActivityForType(
                                typeQueryParameter, subtypeQueryParameter);
                        if (activityDefinition != null) {

                            final Intent userActivityResolverIntent = new Intent(
                                    context, UserActivityResolverActivity.class);
                            // The cast selects the Parcelable overload of putExtra; it would throw
                            // ClassCastException at runtime if the definition were not Parcelable.
                            userActivityResolverIntent.putExtra(
                                    "ACTIVITY DEFINITION",
                                    (Parcelable) activityDefinition);
                            // An addway of "log" opens the "LOG" tab, and any other non-null
                            // value, for example "record" or "x", opens "RECORD"; without addway
                            // no TAB extra is set.
                            if (addWayParameter != null) {
                                userActivityResolverIntent.putExtra(
                                        "TAB", "log".equals(addWayParameter) ? "LOG" : "RECORD");
                            }

                            ContextUtils.startActivity(context, userActivityResolverIntent,
                                    options);

                            return true;
                        } else {
                            // A type and subtype pair with no definition is only logged and then
                            // ends in return false.
                            Log.e(LOG_TAG,
                                    "ActivityDefinition not found for type \""
                                            + typeQueryParameter
                                            + "\" and subtype \""
                                            + subtypeQueryParameter + "\"!");
                        }
                    } else if ("status".equals(typeQueryParameter) ||
                            "food".equals(typeQueryParameter)) {
                        // These two types skip the definition lookup; the call takes neither the
                        // context nor the options.
                        CompletionActivity.startAndCreateCheckIn(typeQueryParameter, null, true);
                        return true;
                    } else {
                        // Any other type, for example type=heartrate&subtype=pulserate, is
                        // resolved through the provider, and a missing subtype is passed on as
                        // null.
                        final ActivityDefinitionsProvider activityDefinitionsProvider = ActivityDefinitionsProvider.getInstance();
                        final ActivityDefinition activityDefinition = activityDefinitionsProvider.getActivityForType(
                                typeQueryParameter, subtypeQueryParameter);
                        if (activityDefinition != null) {
                            final Intent userActivityResolverIntent = new Intent(
                                    context, UserActivityResolverActivity.class);
                            userActivityResolverIntent.putExtra(
                                    "ACTIVITY DEFINITION",
                                    (Parcelable) activityDefinition);
                            if (addWayParameter != null) {
                                userActivityResolverIntent.putExtra(
                                        "TAB", "log".equals(addWayParameter) ? "LOG" : "RECORD");
                            }

                            ContextUtils.startActivity(context, userActivityResolverIntent,
                                    options);

                            return true;
                        } else {
                            Log.e(LOG_TAG,
                                    "ActivityDefinition not found for type \""
                                            + typeQueryParameter
                                            + "\" and subtype \""
                                            + subtypeQueryParameter + "\"!");
                        }

                    }
                }
            }
        }
        return false;
    }

}
