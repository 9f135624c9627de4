/*
 * Fetches app settings with a GET on a path built from a fixed package name and the current
 * version code. After checking the reply for an error, it returns it as a raw JsonNode. The two
 * public constants name a preferences file and a key; this class does not read or write them.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.settings.VersionRetriever;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class AppSettingsRequest extends AbstractAPIRequest<JsonNode> {

	public static final String SHARED_PREFERENCES_APP_SETTINGS = "app_settings";
	public static final String KEY_APP_SETTINGS_JSON = "app_settings_json";

	public AppSettingsRequest() {
		super("GET");
	}


	@Override
	public String getEncodedPath() {
		// The package name is fixed here, not read from the running app. A version code of 123
		// builds "/appsupport/com.tellalio.instantheartrate.full/123/settings" before
		// formatURLEncoded is applied.
		return formatURLEncoded(String.format("/appsupport/%s/%s/settings", "com.tellalio.instantheartrate.full", VersionRetriever.getVersionCode()));
	}

	@Override
	public JsonNode parseResponse(InputStream inputStream) throws APIException {
		try {
			final ObjectMapper mapper = getSharedObjectMapper();
			JsonNode jsonNode = mapper.readTree(inputStream);
			ensureNotErrorOrThrowException(jsonNode);

			// The tree is returned unmapped, so callers read whichever fields they need.
			return jsonNode;
		} catch (IOException e) {
			throw new APIException(e);
		}
	}
}
