package com.tellalio.android.argus.check_ins.sync;

import android.content.Context;
import android.content.Intent;

import com.tellalio.android.argus.addmulticheckin.model.DoseOfMedicine;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UserProfile;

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

    /**
     * Logs a dose of a medicine as a "medicine" check-in, noted with the medicine's name; a dose
     * without an amount counts as one.
     */
    public static void insertMedicineCheckIn(Context context, UserProfile user, DoseOfMedicine dose, String medicineId) {
        CheckIn checkIn = new CheckIn("medicine", null);
        checkIn.setValue(dose.dose != null ? dose.dose : 1);
        checkIn.getPrimaryValues().put("note", dose.medicine.getName());
        checkIn.getPrimaryValues().put("medicine_id", medicineId);
        insertCheckin(context, checkIn);
    }
}
