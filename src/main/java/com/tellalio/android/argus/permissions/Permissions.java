package com.tellalio.android.argus.permissions;

import android.Manifest;

import androidx.annotation.StringRes;

/** A group of platform permissions that a job needs together. */
public class Permissions {

    /** The groups the app asks for. */
    public static final class Preset {
        public static final Permissions LOCATION_PERMISSION = new Permissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        public static final Permissions EXTERNAL_STORAGE = new Permissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        public static final Permissions FIT_DATA = new Permissions(Manifest.permission.ACTIVITY_RECOGNITION);

        private Preset() {
        }
    }

    /** How the request behaves: with a rationale shown first when the user refused before. */
    public static final class Behavior {
        @StringRes
        final int rationale;

        Behavior(@StringRes int rationale) {
            this.rationale = rationale;
        }

        public Behavior withRationale(@StringRes int rationale) {
            return new Behavior(rationale);
        }
    }

    private final String[] names;

    public Permissions(String... names) {
        this.names = names;
    }

    public String[] getNames() {
        return names.clone();
    }

    /** Asks plainly, with no rationale. */
    public Behavior behavingAsUsual() {
        return new Behavior(0);
    }
}
