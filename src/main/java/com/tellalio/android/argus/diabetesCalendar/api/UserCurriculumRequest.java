/*
 * Builds the authenticated GET that reads one user's run of a curriculum. It maps the JSON reply
 * to a UserCurriculumModel in the same order as the create request: read, check, then map.
 */
package com.tellalio.android.argus.diabetesCalendar.api;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.AbstractAPIRequest;
import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

/** The user's run of a curriculum; the server answers an error when the user has not started it. */
public class UserCurriculumRequest extends AbstractAPIRequest<UserCurriculumModel> {
    private final String curriculumId;
    private final String userId;

    /**
     * The curriculum id comes before the user id here, while the path below puts the user first,
     * so callers must keep this argument order.
     */
    public UserCurriculumRequest(Session session, String curriculumId, String userId) {
        super("GET", session);
        this.curriculumId = curriculumId;
        this.userId = userId;
    }

    @Override
    public String getEncodedPath() {
        return "v2/users/" + userId + "/curriculums/" + curriculumId;
    }

    @Override
    public UserCurriculumModel parseResponse(InputStream stream) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node);
            return mapper.treeToValue(node, UserCurriculumModel.class);
        } catch (IOException e) {
            // readTree and treeToValue both report failures as IOException, since Jackson's
            // processing errors extend it, so every parse failure leaves as an APIException.
            throw new APIException(e);
        }
    }
}
