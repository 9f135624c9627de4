package com.tellalio.instantheartrate;

/**
 * The text of the buy-full-version overlay from the remote settings ("adText"), or null for the
 * built-in one.
 */
public class AdTextProvider {
	public static String getNewAdText() {
		return AppParams.preferences == null ? null : AppParams.preferences.getString("adText", null);
	}
}
