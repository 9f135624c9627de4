package com.tellalio.instantheartrate.util;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cookie for a URL whose value is a list of named values: name=key1:value1|key2:value2, each
 * key and value URL-encoded.
 */
public class Cookie {
	private final String url;
	private final String name;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public Cookie(String url, String name) {
		this.url = url;
		this.name = name;
	}

	public Cookie addValue(String key, Object value) {
		values.put(key, value);
		return this;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : values.entrySet()) {
			sb.append(sb.length() > 0 ? "|" : "").append(Uri.encode(e.getKey())).append(':').append(Uri.encode(String.valueOf(e.getValue())));
		}
		return name + "=" + sb;
	}
}
