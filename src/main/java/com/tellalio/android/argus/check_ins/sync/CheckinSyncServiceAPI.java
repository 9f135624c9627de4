package com.tellalio.android.argus.check_ins.sync;

import android.content.Context;
import android.content.Intent;

import com.tellalio.android.argus.api.model.CheckIn;

/** Hands check-ins to {@link CheckInsSyncService}, which stores them and syncs them to the server. */
public final class CheckinSyncServiceAPI {

    private CheckinSyncServiceAPI() {
    }

    public static void insertCheckin(Context context, CheckIn checkIn) {
        Intent intent = new Intent(context, CheckInsSyncService.class);
        intent.putExtra(CheckInsSyncService.EXTRA_ACTION_TYPE, CheckInsSyncService.ACTION_INSERT);
        intent.putExtra(CheckInsSyncService.EXTRA_CHECK_IN, checkIn);
        context.startService(intent);
    }

    /** The store replaces the check-in stored under the same remote id, or adds it when there is none. */
    public static void createOrUpdateCheckin(Context context, CheckIn checkIn) {
        insertCheckin(context, checkIn);
    }
}
