/*
 * Static holder filled once by initInstance from the Context: package, version, device id, store
 * link and edition. It also loads the stored switches and the server override. The setters write
 * both the static field and the preference, so the two stay equal. All the preference-backed
 * methods need initInstance to have run first, or preferences is null.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.tellalio.android.common.web.TellalioJsonConnection;

/**
 * The app's parameters: edition, version, device, feature switches and the user settings kept in
 * the default shared preferences (auto-stop, Google Fit, login). Remote settings (OnlineSettings)
 * land in the same preferences. The preference "server_uri" points the app's server calls at
 * another server.
 */
public class AppParams {
	public enum Variant { STANDARD, RESEARCH }

	/**
	 * Null until initInstance runs, which is why AdTextProvider checks it before reading.
	 */
	public static SharedPreferences preferences;

	public static String version = "";
	public static String appPackage = "";
	public static String deviceId = "";
	public static String flurryKey = "";
	public static String mmKey = "";
	public static Uri storeLink;
	public static int adRotationDelay = 30000;
	public static Variant variant = Variant.STANDARD;

	public static boolean isFullFeatured;
	public static boolean mmEnabled = false;
	public static boolean newAlgorithmEnabled = true;
	public static boolean ppgEnabled = true;
	public static boolean heartAnimationEnabled = true;
	public static boolean progressAnimationEnabled = true;
	public static boolean autoMeasureStop = true;
	public static boolean googleFitEnabled = false;

	public static void initInstance(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		appPackage = context.getPackageName();
		try {
			// If the package info cannot be read, version stays "", and the settings URL then
			// carries an empty version part.
			version = context.getPackageManager().getPackageInfo(appPackage, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		storeLink = Uri.parse("market://details?id=" + appPackage);
		// The edition comes from the package name: a package ending in ".full" is the
		// full-featured one.
		isFullFeatured = appPackage.endsWith(".full");
		// The defaults here must match the field initialisers, so the value is the same before and
		// after a first launch with nothing stored.
		autoMeasureStop = preferences.getBoolean("autostop", true);
		googleFitEnabled = preferences.getBoolean("googleFitEnabled", false);
		// Null when the preference was never set, which leaves TellalioJsonConnection on its own
		// default server.
		TellalioJsonConnection.server = preferences.getString("server_uri", null);
	}

	public static SharedPreferences getPreferences() {
		return preferences;
	}

	public static void setLogin(boolean loggedIn) {
		// commit writes synchronously, so isLoggedIn sees the new value at once, even from another
		// thread.
		preferences.edit().putBoolean("loggedIn", loggedIn).commit();
	}

	public static boolean isLoggedIn() {
		return preferences.getBoolean("loggedIn", false);
	}

	public static void setAutostop(boolean value) {
		autoMeasureStop = value;
		preferences.edit().putBoolean("autostop", value).commit();
	}

	public static void setGoogleFitEnabled(boolean value) {
		googleFitEnabled = value;
		preferences.edit().putBoolean("googleFitEnabled", value).commit();
	}

	/** Where OnlineSettings downloads the remote settings (lines of key=value) of this edition and version. */
	public static String getSettingURL(Context context) {
		// Built from the package name and the version read in initInstance, then passed through
		// TellalioJsonConnection.rebase like the other server calls.
		return TellalioJsonConnection.rebase(String.format("https://beta.promo.example/appsupport/%s/%s/settings",
				context.getPackageName(), version));
	}
}
