/*
 * Fetches the medicine list with a GET on "v2/glucose/items", the same path AddMedicineRequestPost
 * posts to, and maps the reply into a MedicineListModel. The reply is checked for an error before
 * mapping, and IOExceptions become APIException.
 */
package com.tellalio.android.argus.addmulticheckin.request;

import com.tellalio.android.argus.addmulticheckin.model.MedicineListModel;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.AbstractAPIRequest;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class GetMedicineRequest extends AbstractAPIRequest<MedicineListModel>
{
	public GetMedicineRequest()
	{
		super("GET");
	}

	@Override
	public String getEncodedPath() {
		return "v2/glucose/items";
	}

	@Override
	public MedicineListModel parseResponse(InputStream inputStream) throws APIException
	{
		try {
			final ObjectMapper mapper = getSharedObjectMapper();
			JsonNode jsonNode = mapper.readTree(inputStream);
			// This check must come before treeToValue so that an error body is not mapped as a
			// list.
			ensureNotErrorOrThrowException(jsonNode);
			final MedicineListModel object =  mapper.treeToValue(jsonNode, MedicineListModel.class);
			return object;
		} catch (IOException e) {
			throw new APIException(e);
		}
	}
}
