package com.tellalio.android.argus.permissions;

/** What to do once the asked permissions are granted. */
public interface IfGrantedThen {
    IfGrantedThen DO_NOTHING = () -> { };

    void run();
}
