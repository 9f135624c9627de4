package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckIns;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's check-ins on the server. POST sends check-ins (form parameter "json", an
 * array); GET reads one page of the changes after a sequence number, oldest first. Both answer
 * {"checkins": [...], "has_more": ...}.
 */
public class CheckInsRequest extends AbstractAPIRequest<CheckIns> {

    public static final int PAGE_SIZE = 100;

    private final List<CheckIn> checkIns;
    private final long after;

    /** Reads the next page of changes after this sequence number. */
    public CheckInsRequest(long after) {
        super("GET");
        this.checkIns = null;
        this.after = after;
    }

    /** Sends these check-ins. */
    public CheckInsRequest(List<CheckIn> checkIns) {
        super("POST");
        this.checkIns = checkIns;
        this.after = 0;
    }

    @Override
    public String getEncodedPath() {
        return "v2/checkins";
    }

    @Override
    public Map<String, String> getHttpParameters() {
        Map<String, String> result = new HashMap<>();
        if (checkIns != null) {
            List<String> items = new ArrayList<>();
            for (CheckIn checkIn : checkIns) {
                items.add(checkIn.toJson());
            }
            result.put("json", "[" + String.join(",", items) + "]");
        } else {
            result.put("after", String.valueOf(after));
            result.put("limit", String.valueOf(PAGE_SIZE));
        }
        return result;
    }

    @Override
    public CheckIns parseResponse(InputStream inputStream) throws APIException {
        try {
            JsonNode node = getSharedObjectMapper().readTree(inputStream);
            ensureNotErrorOrThrowException(node);
            List<CheckIn> result = new ArrayList<>();
            for (JsonNode item : node.path("checkins")) {
                result.add(CheckIn.fromJson(item.toString()));
            }
            return new CheckIns(result, node.path("has_more").asBoolean());
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
