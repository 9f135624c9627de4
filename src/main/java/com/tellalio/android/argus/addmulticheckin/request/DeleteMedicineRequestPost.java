/*
 * Sends a DELETE for one medicine, addressed by its id in the path, and maps the JSON reply to a
 * Medicine after checking it for an error. Read or mapping failures are rethrown as APIException.
 */
package com.tellalio.android.argus.addmulticheckin.request;

import com.tellalio.android.argus.addmulticheckin.model.Medicine;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.AbstractAPIRequest;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class DeleteMedicineRequestPost extends AbstractAPIRequest<Medicine>
{
	/**
	 * The single %s takes the medicine id, so an id of "42" gives "v2/glucose/items/42".
	 */
	private static final String ENCODED_PATH_FORMAT_FOR_USER = "v2/glucose/items/%s";
	private String medicineId;

	public DeleteMedicineRequestPost(String mMedicineID)
	{
		super("DELETE");
		this.medicineId = mMedicineID;
	}

	@Override
	public String getEncodedPath() {
		return formatURLEncoded(ENCODED_PATH_FORMAT_FOR_USER,medicineId);
	}

	@Override
	public Medicine parseResponse(InputStream inputStream) throws APIException {
		try {
			final ObjectMapper mapper = getSharedObjectMapper();
			JsonNode jsonNode = mapper.readTree(inputStream);
			// An error reply stops here through the base class check, before anything is mapped to
			// Medicine.
			ensureNotErrorOrThrowException(jsonNode);
			final Medicine object =  mapper.treeToValue(jsonNode, Medicine.class);
			return object;
		} catch (IOException e) {
			throw new APIException(e);
		}
	}
}
