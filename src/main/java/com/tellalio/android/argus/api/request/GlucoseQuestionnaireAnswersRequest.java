/*
 * Serves both reading and saving the questionnaire answers on one path. The constructor picks GET
 * when no answers are given and PUT otherwise, and the answers map itself is the request's
 * parameter map. Either way, the answer's "answers" object is flattened into a question-id-to-text
 * map.
 */
package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.api.APIException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The signed-in user's answers to the glucose questionnaire, by question id: GET
 * v2/questionnaires/glucose/answers, or PUT to save the answers given.
 */
public class GlucoseQuestionnaireAnswersRequest extends AbstractAPIRequest<HashMap<String, String>> {

    private final Map<String, String> answers;

    /** Reads the answers. */
    public GlucoseQuestionnaireAnswersRequest() {
        this(null);
    }

    /** Saves these answers. */
    public GlucoseQuestionnaireAnswersRequest(Map<String, String> answers) {
        // A null map is the only signal for GET; an empty map still makes a PUT with no fields.
        super(answers == null ? "GET" : "PUT");
        this.answers = answers;
    }

    @Override
    public String getEncodedPath() {
        return "v2/questionnaires/glucose/answers";
    }

    @Override
    public Map<String, String> getHttpParameters() {
        return answers;
    }

    @Override
    public HashMap<String, String> parseResponse(InputStream inputStream) throws APIException {
        try {
            JsonNode node = getSharedObjectMapper().readTree(inputStream);
            ensureNotErrorOrThrowException(node);
            HashMap<String, String> result = new HashMap<>();
            // This uses path instead of get, so a missing "answers" yields no fields and an empty
            // map rather than an exception.
            for (Iterator<Map.Entry<String, JsonNode>> it = node.path("answers").fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> answer = it.next();
                // Numbers come back as text, so 3 becomes "3".
                result.put(answer.getKey(), answer.getValue().asText());
            }
            return result;
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
