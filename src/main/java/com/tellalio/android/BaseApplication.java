package com.tellalio.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.tellalio.android.argus.calories.activity.NutritionActivity;
import com.tellalio.android.argus.db.LegacyDatabaseHelper;
import com.tellalio.android.argus.rate.RateUsSharedPreferences;
import com.tellalio.android.argus.tracking.steps.StepCounterService;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;

import java.io.File;
import java.util.logging.Logger;

/**
 * The app's base Application: holds the application context, sends the app's log to per-process
 * files, tells a first install and an update apart, and moves the legacy app's database over.
 */
public abstract class BaseApplication extends Application {

    private static final String LOG_TAG = "BaseApplication";

    /** True when this start moved the legacy app's database over. */
    protected boolean upgradedFromLegacyApp;

    public abstract LegacyDatabaseHelper getLegacyDatabaseHelper();

    public abstract String getDefaultLoggerTag();

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationContextProvider.setApplicationContext(this);
        PicassoHttps.init(this);
        Log.setLogger(new FileLoggerWrapper(Logger.getLogger(getDefaultLoggerTag()), getProcessName(),
                new File(getFilesDir(), "logs").getPath() + "/%s_%s_%d.log"));
    }

    /** True on the first start after a fresh install; from then on the running version is the one seen last. */
    public boolean isFirstInstall(Context context) {
        RateUsSharedPreferences preferences = new RateUsSharedPreferences(context);
        boolean firstInstall = preferences.getLastVersion() == Integer.MIN_VALUE && !isInstallFromUpdate(context);
        if (firstInstall) {
            preferences.resetVersionData();
        }
        return firstInstall;
    }

    /** True when the installed package was updated since its first install. */
    public boolean isInstallFromUpdate(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime != info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the legacy database, if there is one, with the helper of this app, whose upgrade
     * converts its data; an older database version than the helper's marks the upgrade.
     */
    protected void transferDatabaseFromLegacyApp() {
        LegacyDatabaseHelper helper = getLegacyDatabaseHelper();
        File file = getDatabasePath(helper.getLegacyDatabaseName());
        if (!file.exists()) {
            return;
        }
        try {
            int before;
            try (SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
                before = database.getVersion();
            }
            int after = helper.getWritableDatabase().getVersion();
            helper.close();
            if (before != after) {
                upgradedFromLegacyApp = true;
                helper.deleteLegacyDatabase(file);
            }
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Legacy database transfer failed", e);
        }
    }

    protected void startStepCounterService() {
        StepCounterService.startStepCounter(this, false);
    }

    /** Opens the nutrition screen (the food camera) from the activity, with the extras. */
    public void openNutritionActivity(Activity activity, Bundle extras) {
        activity.startActivity(new Intent(activity, NutritionActivity.class).putExtras(extras));
    }
}
