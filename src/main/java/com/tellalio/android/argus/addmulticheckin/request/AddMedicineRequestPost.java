/*
 * Builds a POST to "v2/glucose/items" that sends one Medicine as JSON and reads back the Medicine
 * in the reply. The constructor only stores the object. getHttpParameters serializes it into a
 * single "json" parameter, and parseResponse checks the reply for an error before mapping it.
 */
package com.tellalio.android.argus.addmulticheckin.request;

import com.tellalio.android.argus.addmulticheckin.model.Medicine;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.AbstractAPIRequest;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AddMedicineRequestPost extends AbstractAPIRequest<Medicine>
{
	/**
	 * Serialized only when getHttpParameters runs, so changes made to this object after
	 * construction are still sent.
	 */
	Medicine mMedicine;
	public AddMedicineRequestPost(Medicine medicine)
	{
		super("POST");
		mMedicine = medicine;
	}

	@Override
	public String getEncodedPath() {
		return "v2/glucose/items";
	}

	@Override
	public Map<String, String> getHttpParameters()
	{
		Map<String, String> result = new HashMap<>();
		String json = null;
		try
		{
			// A fresh ObjectMapper is used here, not the shared one that parseResponse uses.
			json = new ObjectMapper().writeValueAsString(mMedicine);
		} catch (JsonProcessingException e)
		{
			Log.e("LOG_TAG", "Exception in POST REQUEST", e);
		}
		// If serialization failed, json is still null and an empty JSON object is sent instead, so
		// the request goes out without the medicine's fields.
		result.put("json", json == null ? "{}" : json);
		return result;
	}

	@Override
	public Medicine parseResponse(InputStream inputStream) throws APIException {
		try {
			final ObjectMapper mapper = getSharedObjectMapper();
			JsonNode jsonNode = mapper.readTree(inputStream);
			// Runs before mapping, so an error reply is reported through the base class check
			// rather than mapped as a Medicine.
			ensureNotErrorOrThrowException(jsonNode);
			final Medicine object =  mapper.treeToValue(jsonNode, Medicine.class);
			return object;
		} catch (IOException e) {
			// Read and mapping failures are both IOExceptions here and reach the caller as
			// APIException.
			throw new APIException(e);
		}
	}
}
