package com.tellalio.android.argus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.request.AppSettingsRequest;
import com.tellalio.android.argus.settings.VersionRetriever;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's remote settings: synced from the server ({@link AppSettingsRequest}) once a run and
 * whenever the app's version changes, kept in preferences, read by the getters below. A setting the
 * server doesn't send reads as its default.
 */
public class AZB {

    private static final String KEY_APP_SETTINGS_VERSION = "app_settings_version";

    private static volatile boolean sSyncedThisRun;

    protected AZB() {
    }

    /** Syncs the settings if needed; emits the settings kept afterwards. */
    public static Single<JsonNode> syncAppSettingsIfNeeded(final int versionCode) {
        if (sSyncedThisRun && preferences().getInt(KEY_APP_SETTINGS_VERSION, -1) == versionCode) {
            return Single.fromCallable(AZB::settings);
        }
        return Single.fromCallable(() -> {
            JsonNode settings = API.getInstance().callRequest(new AppSettingsRequest());
            preferences().edit()
                    .putString(AppSettingsRequest.KEY_APP_SETTINGS_JSON, settings.toString())
                    .putInt(KEY_APP_SETTINGS_VERSION, versionCode)
                    .commit();
            sSyncedThisRun = true;
            return settings;
        });
    }

    /** Syncs the settings if needed, then runs {@code onDone} on the main thread, whether the sync worked or not. */
    public static void syncAppSettingsIfNeeded(final Runnable onDone) {
        syncAppSettingsIfNeeded(VersionRetriever.getVersionCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((settings, error) -> {
                    if (error != null) {
                        Log.e("AZB", "App settings sync failed", error);
                    }
                    onDone.run();
                });
    }

    public static boolean getProviderCodePurchase() {
        return settings().path("provider-code-purchase").asBoolean(false);
    }

    public static boolean getProviderCodeLocationRequest() {
        return settings().path("provider-code-location-request").asBoolean(false);
    }

    public static boolean getNextLessonBtn() {
        return settings().path("next-lesson-btn").asBoolean(false);
    }

    public static int GetADScrollDurationInSeconds() {
        return settings().path("ad-scroll-duration").asInt(5);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<String> GetADUnits() {
        return (ArrayList<String>) value("ad-units");
    }

    /** Key "productIds": the subscription product ids, comma-separated. */
    @SuppressWarnings("unchecked")
    public static HashMap<String, String> GetProductIds() {
        return (HashMap<String, String>) value("product-ids");
    }

    public static HashMap<String, Object> Get4thTab() {
        return map("4th-tab");
    }

    public static HashMap<String, Object> getTwoStepRater() {
        return map("two-step-rater");
    }

    public static HashMap<String, Object> getReferralSettings() {
        return map("referral-settings");
    }

    public static HashMap<String, Object> getPremiumProgramFeatures() {
        return map("premium-program-features");
    }

    public static HashMap<String, Object> getPremiumLastChanceOverride() {
        return map("premium-last-chance-override");
    }

    public static HashMap<String, Object> getPremiumCancelledPopup() {
        return map("premium-cancelled-popup");
    }

    public static HashMap<String, Object> getMonitorBannerSet() {
        return map("monitor-banner-set");
    }

    public static HashMap<String, Object> getLastChanceData() {
        return map("last-chance");
    }

    public static HashMap<String, Object> getLastChanceCounterData() {
        return map("last-chance-counter");
    }

    public static HashMap<String, Object> getLastChanceCounterDownData() {
        return map("last-chance-countdown");
    }

    public static HashMap<String, Object> getHealthlineArticles() {
        return map("healthline-articles");
    }

    /** The education library: "enabled" and the URLs of its record endpoints. */
    public static HashMap<String, Object> getEducationLibraryData() {
        return map("education-library");
    }

    /** Never null: empty when the server sends none. */
    public static HashMap<String, Object> getIHROnboardingStarterKit() {
        HashMap<String, Object> map = map("ihr-onboarding-starter-kit");
        return map != null ? map : new HashMap<>();
    }

    /** Never null: empty when the server sends none. */
    public static HashMap<String, Object> getLessonNotifications() {
        HashMap<String, Object> map = map("lesson-notifications");
        return map != null ? map : new HashMap<>();
    }

    /** The setting under the key, as a map holding it under that key; null when the server sends none. */
    public static HashMap<String, Object> getAPPSettingsForKey(String key) {
        Object value = value(key);
        if (value == null) return null;
        HashMap<String, Object> settings = new HashMap<>();
        settings.put(key, value);
        return settings;
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> map(String key) {
        Object value = value(key);
        return value instanceof HashMap ? (HashMap<String, Object>) value : null;
    }

    /** The setting as plain Java values (objects are LinkedHashMaps, arrays ArrayLists), or null. */
    private static Object value(String key) {
        JsonNode node = settings().get(key);
        return node == null || node.isNull() ? null : ObjectMapperProvider.getSharedJsonInstance().convertValue(node, Object.class);
    }

    private static JsonNode settings() {
        String json = preferences().getString(AppSettingsRequest.KEY_APP_SETTINGS_JSON, null);
        ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
        try {
            return json == null ? mapper.createObjectNode() : mapper.readTree(json);
        } catch (IOException e) {
            return mapper.createObjectNode();
        }
    }

    private static SharedPreferences preferences() {
        return ApplicationContextProvider.getApplicationContext()
                .getSharedPreferences(AppSettingsRequest.SHARED_PREFERENCES_APP_SETTINGS, Context.MODE_PRIVATE);
    }
}
