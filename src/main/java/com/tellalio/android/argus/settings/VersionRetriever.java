/*
 * Returns the installed package's integer version code, read from the package manager through the
 * application context.
 */
package com.tellalio.android.argus.settings;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tellalio.android.argus.utils.ApplicationContextProvider;

/** The running app's version code. */
public final class VersionRetriever {

    private VersionRetriever() {
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        Context context = ApplicationContextProvider.getApplicationContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields 0 instead of an exception, so callers always get a number.
            return 0;
        }
    }
}
