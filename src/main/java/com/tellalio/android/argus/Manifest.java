/*
 * Holds the permission name that controls read access to the sync service.
 */
package com.tellalio.android.argus;

public final class Manifest {
    public static final class permission {
        public static final String SYNC_SERVICE_READ = "com.tellalio.instantheartrate.full.intents.SYNC_SERVICE_READ";
    }
}
