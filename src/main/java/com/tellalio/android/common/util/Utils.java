/*
 * Keeps one instance holding the screen density from the first context given, and converts dp to
 * pixels with it.
 */
package com.tellalio.android.common.util;

import android.content.Context;

/**
 * Display metrics of the device: converts dp to pixels.
 */
public class Utils {
	private static Utils instance;
	private final float density;

	private Utils(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static synchronized Utils getInstance(Context context) {
		if (instance == null) {
			instance = new Utils(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	public int dp2px(int dp) {
		// Adding 0.5 rounds to nearest: at density 1.5, 3 dp gives 4.5 + 0.5, so 5 px.
		return (int) (dp * density + 0.5f);
	}
}
