/*
 * Builds the POST that starts a user's curriculum and reads the reply back as a
 * UserCurriculumModel. The path names the user, and the form parameters carry the curriculum id
 * and the start day. parseResponse turns the body into the model.
 */
package com.tellalio.android.argus.diabetesCalendar.api;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.AbstractAPIRequest;
import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Starts the user's run of a curriculum on the given day. */
public class CreateUserCurriculumRequest extends AbstractAPIRequest<UserCurriculumModel> {
    private final String userId;
    private final Date startDate;
    private final String curriculumId;

    public CreateUserCurriculumRequest(String userId, Date startDate, String curriculumId) {
        super("POST");
        this.userId = userId;
        this.startDate = startDate;
        this.curriculumId = curriculumId;
    }

    @Override
    public String getEncodedPath() {
        return "v2/users/" + userId + "/curriculums";
    }

    @Override
    public Map<String, String> getHttpParameters() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("curriculumId", curriculumId);
        // A new SimpleDateFormat is made on each call because the class is not thread-safe.
        // Locale.US keeps the digits ASCII in any device language, and the device's default time
        // zone decides which calendar day startDate falls on.
        parameters.put("startDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(startDate));
        return parameters;
    }

    @Override
    public UserCurriculumModel parseResponse(InputStream stream) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            JsonNode node = mapper.readTree(stream);
            // The tree goes through ensureNotErrorOrThrowException before it is mapped, so the
            // model is built only from a reply that call lets through.
            ensureNotErrorOrThrowException(node);
            return mapper.treeToValue(node, UserCurriculumModel.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
