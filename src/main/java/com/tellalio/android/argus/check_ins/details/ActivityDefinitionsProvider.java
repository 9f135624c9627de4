/*
 * Reads the activity definitions once from a JSON array in the app's assets into a process-wide
 * singleton, then serves them as a read-only list or finds one by type and subtype. The
 * constructor does the only load, and getInstance creates the instance on first use, so the first
 * caller pays for the asset read.
 */
package com.tellalio.android.argus.check_ins.details;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.TemplateDefinition;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activities a user can add a check-in for, read once from the asset activity_definitions.json
 * (type, subtype, gps, and "value" for those added with a fixed value).
 */
public final class ActivityDefinitionsProvider {

    private static final String LOG_TAG = "ActivityDefinitions";
    private static ActivityDefinitionsProvider sInstance;

    private final List<ActivityDefinition> activities = new ArrayList<>();

    private ActivityDefinitionsProvider() {
        // Any failure, such as a missing asset, malformed JSON or an entry without "type", is
        // logged and stops the read. Entries added before it stay in the list, and the instance is
        // kept, so the read is not retried.
        try (InputStream in = ApplicationContextProvider.getApplicationContext().getAssets().open("activity_definitions.json")) {
            for (JsonNode node : ObjectMapperProvider.getSharedJsonInstance().readTree(in)) {
                // An entry gets a template only when it has a "value" key. A missing "gps" reads
                // as false, and a missing or null "subtype" becomes null.
                TemplateDefinition template = node.has("value") ? new TemplateDefinition(node.get("value").asDouble()) : null;
                activities.add(new ActivityDefinition(node.get("type").asText(),
                        node.hasNonNull("subtype") ? node.get("subtype").asText() : null,
                        node.path("gps").asBoolean(false), template));
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Could not read the activity definitions", e);
        }
    }

    public static synchronized ActivityDefinitionsProvider getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityDefinitionsProvider();
        }
        return sInstance;
    }

    public List<ActivityDefinition> getActivities() {
        return Collections.unmodifiableList(activities);
    }

    /** The definition of that type and subtype, or null. */
    public ActivityDefinition getActivityForType(String type, String subtype) {
        for (ActivityDefinition definition : activities) {
            // A null subtype matches only definitions that have no subtype. The first match in
            // file order is returned.
            if (definition.getType().equals(type)
                    && (subtype == null ? definition.getSubtype() == null : subtype.equals(definition.getSubtype()))) {
                return definition;
            }
        }
        return null;
    }
}
