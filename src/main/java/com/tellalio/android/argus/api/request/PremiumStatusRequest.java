/*
 * Asks for the status of one fixed asset with a GET and maps the reply to a PremiumStatus. Either
 * constructor may be used: one leaves the session to the base class, the other hands a given
 * Session to it. The body is mapped after the error check, and IOExceptions are rethrown as
 * APIException.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class PremiumStatusRequest extends AbstractAPIRequest<PremiumStatus>
{
    /**
     * A fixed path with no parameters; getEncodedPath returns it unchanged.
     */
    private static final String PATH = "v2/assets/com.fitnessbuddy.premium";

    public PremiumStatusRequest()
    {
        super("GET");
    }

    public PremiumStatusRequest(Session session)
    {
        super("GET", session);
    }

    @Override
    public String getEncodedPath()
    {
        return PATH;
    }

    @Override
    public PremiumStatus parseResponse(InputStream stream) throws APIException
    {
        try
        {
            final ObjectMapper mapper = getSharedObjectMapper();
            JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node);

            return mapper.treeToValue(node, PremiumStatus.class);
        } catch(IOException e)
        {
            throw new APIException(e);
        }
    }
}
