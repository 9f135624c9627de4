package com.tellalio.android.argus.check_ins.sync;

import android.os.Binder;

/** What binding {@link CheckInsSyncService} hands back: the running service itself. */
public class CheckInsSyncServiceBinder extends Binder {
    private final CheckInsSyncService service;

    public CheckInsSyncServiceBinder(CheckInsSyncService service) {
        this.service = service;
    }

    public CheckInsSyncService getService() {
        return service;
    }
}
