/*
 * Converts one legacy stored measurement, given as a JSON string, into a CheckIn. handle parses
 * the JSON, copies the required fields into LegacyDatabaseValues, decodes the first attachment's
 * file into readings, and stores the built CheckIn in a field that getCheckIn returns. The field
 * is shared state: each successful handle call overwrites it, while a parse failure leaves it
 * unchanged. Call handle before getCheckIn, which returns null until a conversion succeeds.
 */
package com.tellalio.android.argus.legacy;

import android.text.TextUtils;

import com.tellalio.android.argus.TagExtractor;
import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasurementConverter extends LegacyValueConverter {

    private static final String LOG_TAG = MeasurementConverter.class.getSimpleName();

    private final ObjectMapper mapper;
    private final MeasurementDecoder decoder;

    private CheckIn checkIn;

    public MeasurementConverter() {
        mapper = ObjectMapperProvider.getSharedJsonInstance();
        decoder = new MeasurementDecoder();
    }

    @Override
    public boolean handles(String measurement) {
        // matches needs the whole string to fit. "queue.42" matches, while "queue." does not,
        // because at least one digit is required.
        return measurement.matches("queue.[0-9]+$");
    }

    @Override
    public void handle(String measurement) {
        final JsonNode node = parseJson(measurement);
        // The parse error has already been logged. Returning here keeps the previous checkIn, if
        // any.
        if(node == null) return;

        final LegacyDatabaseValues legacyDbValues = parseData(node);

        JsonNode attachments = node.get(NodeNames.ATTACHMENTS);
        // Only the first attachment's file is decoded. Without one, readings stays null.
        if(attachments != null && attachments.size() > 0) {
            JsonNode fileNode = attachments.get(0).get(NodeNames.FILE);
            if (fileNode != null) {
                String file = fileNode.asText();
                legacyDbValues.readings = decoder.decode(file);
            }
        }

        setCheckIn(legacyDbValues);
    }

    private void setCheckIn(final LegacyDatabaseValues legacyDbValues) {
        checkIn = createCheckin(legacyDbValues);
    }

    public CheckIn getCheckIn() {
        return checkIn;
    }

    private JsonNode parseJson(final String measurement) {
        try {
            return mapper.readTree(measurement);
        } catch (IOException e) {
            Log.e(LOG_TAG, String.format("Exception while parsing Json with value \"%s\" - isn't legacy database corrupted?",
                    measurement), e);
        }
        return null;
    }

    private LegacyDatabaseValues parseData(final JsonNode node) {
        final LegacyDatabaseValues legacyDbValues = new LegacyDatabaseValues();
        // type, value, remoteid and timestamp are required. JsonNode.get returns null for an
        // absent key, so a missing one throws here. A non-numeric value gives 0 from asInt or
        // asLong.
        legacyDbValues.type = node.get(NodeNames.TYPE).toString();
        legacyDbValues.heartRate = node.get(NodeNames.VALUE).asInt();
        legacyDbValues.remoteId = node.get(NodeNames.REMOTE_ID).asText();
        legacyDbValues.timestamp = node.get(NodeNames.TIMESTAMP).asLong();

        JsonNode rawNote = node.get(NodeNames.NOTE);
        // The note is optional, so noteWithTags stays null when it is absent.
        if (rawNote != null) {
            legacyDbValues.noteWithTags = rawNote.asText();
        }
        return legacyDbValues;
    }

    private CheckIn createCheckin(final LegacyDatabaseValues legacyDatabaseValues) {
        // The map is filled in an instance initializer of an anonymous HashMap subclass. type is
        // always "heartrate", version is always 1 and deleted is always false, whatever the parsed
        // type. The timezone offset is computed for the measurement's own timestamp, not the
        // current time.
        Map<String, Object> checkInProperties = new HashMap<String, Object>() {
            {
                put("client_id", "com.tellalio.instantheartrate.full");
                put("timestamp", legacyDatabaseValues.timestamp);
                put("remoteid", legacyDatabaseValues.remoteId);
                put("timezone", DateUtils.getTimezoneOffset(legacyDatabaseValues.timestamp));
                put("version", 1);
                put("deleted", false);
                put("value", legacyDatabaseValues.heartRate);
                put("type", "heartrate");
            }
        };

        TagExtractor.Result extractionResult = new TagExtractor().extractTags(legacyDatabaseValues.noteWithTags);
        // The note text without tags and the extracted tags are stored as separate properties.
        checkInProperties.put("note", extractionResult.withoutTags);
        checkInProperties.put("tags", extractionResult.tags);

        Session currentSession = SessionController.getDefaultSession();
        // user_id is added only when a default session exists and its user id is non-empty.
        if(currentSession != null && !TextUtils.isEmpty(currentSession.getUserId())) {
            checkInProperties.put("user_id", currentSession.getUserId());
        }

        Map<String, Object> additionalProperties = new HashMap<>();
        CheckIn result = new CheckIn(checkInProperties, additionalProperties);

        APIObjectUtils.tryAttachCurrentUserIdToCheckIn(result);

        return result;
    }

    static class LegacyDatabaseValues {
        String type;
        String noteWithTags;
        long timestamp;
        int heartRate;
        String remoteId;
        List<Long> readings;
    }

    private static class NodeNames {
        static final String TYPE = "type";
        static final String VALUE = "value";
        static final String REMOTE_ID = "remoteid";
        static final String NOTE = "note";
        static final String TIMESTAMP = "timestamp";
        static final String ATTACHMENTS = "attachments";
        static final String FILE = "file";
    }
}
