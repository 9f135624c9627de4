/*
 * Finds the current process name, from Application on Android P and later and otherwise by
 * matching this pid among the running app processes, and compares it with the package name.
 */
package com.tellalio.android.argus.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/** Tells the app's main process from its other processes (named "package:suffix"). */
public final class ProcessUtils {

    private ProcessUtils() {
    }

    public static boolean isMainProcess(Context context) {
        String name = getProcessName(context);
        // When the name cannot be found (null), the process is treated as the main one.
        return name == null || name.equals(context.getPackageName());
    }

    static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Reached when the manager, its process list or a matching pid is missing.
        return null;
    }
}
