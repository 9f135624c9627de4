package com.tellalio.android.common.web;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.tellalio.instantheartrate.storage.LocalStorageDatabaseHelper;

/**
 * Key/value storage that pages reach as a JavaScript object, kept in the app's LOCAL_STORAGE
 * database so that it outlives the page.
 */
public class TellalioWebStorage {
	private static TellalioWebStorage instance;
	private final LocalStorageDatabaseHelper db;

	private TellalioWebStorage(Context context) {
		db = LocalStorageDatabaseHelper.get(context);
	}

	public static synchronized TellalioWebStorage get(Context context) {
		if (instance == null) {
			instance = new TellalioWebStorage(context.getApplicationContext());
		}
		return instance;
	}

	@JavascriptInterface
	public String get(String key) {
		return db.get(key);
	}

	@JavascriptInterface
	public void set(String key, String value) {
		db.set(key, value);
	}
}
