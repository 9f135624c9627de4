package com.tellalio.android;

import android.content.Context;

/** What the app does on its first launch when the user asks to be reminded later. */
public abstract class AbstractFirstTimeLaunchController {

    protected final Context context;

    public AbstractFirstTimeLaunchController(Context context) {
        this.context = context;
    }

    public abstract void remindMeLater();

    protected abstract String getPreferencesName();
}
