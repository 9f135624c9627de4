package com.tellalio.android.argus.permissions;

/** What to do when the user refuses one of the asked permissions. */
public interface IfNotGrantedThen {
    IfNotGrantedThen DO_NOTHING = () -> { };

    void run();
}
