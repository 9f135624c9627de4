/*
 * Answers two reads from the local check-in store as RxJava Singles, each built from a cursor
 * callback of the sync service's asynchronous type query. The calories read takes a service that
 * is already bound and turns a timestamp into the bounds of its local calendar day. The heart-rate
 * count binds the service itself through the connection helper and unbinds once the cursor is
 * read. Each cursor is closed before the Single emits.
 */
package com.tellalio.android.argus.check_ins.sync.helpers;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.CheckInsCursorKt;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

import java.util.Calendar;
import java.util.List;

import io.reactivex.Single;

/** Reads from the local check-in store through {@link CheckInsSyncService}. */
public final class CheckinServiceHelper {

    public static final String CALORIES_TYPE = "food";
    public static final String HEART_RATE_TYPE = "heartrate";

    private CheckinServiceHelper() {
    }

    /** The food check-in of the day of the timestamp, or a new one at that time when the day has none. */
    public static Single<CheckIn> getCaloriesCheckin(CheckInsSyncService service, long timestamp) {
        // Day bounds in the device's time zone: a timestamp at 14:30, for example, gives from at
        // 00:00:00.000 that day and to at 23:59:59.999, one millisecond before the next midnight.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timestamp);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long from = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_YEAR, 1);
        long to = day.getTimeInMillis() - 1;
        return Single.create(emitter -> service.queryCheckInsByTypeAsynchronously(CALORIES_TYPE, null, to, from, cursor -> {
            List<CheckIn> checkIns = CheckInsCursorKt.readCheckIns(cursor);
            cursor.close();
            if (checkIns.isEmpty()) {
                // The new check-in carries the requested timestamp rather than the start of the
                // day, so saving it logs food at the moment asked for.
                CheckIn checkIn = new CheckIn(CALORIES_TYPE, null);
                checkIn.getPrimaryValues().put("timestamp", timestamp);
                emitter.onSuccess(checkIn);
            } else {
                emitter.onSuccess(checkIns.get(0));
            }
        }));
    }

    /** The number of stored heart rate check-ins; it binds the service for the query and unbinds it after. */
    public static Single<Integer> countHeartRateCheckins() {
        return Single.create(emitter -> {
            CheckinsSyncServiceConnectionHelper helper =
                    new CheckinsSyncServiceConnectionHelper(ApplicationContextProvider.getApplicationContext());
            helper.setOnServiceReadyListener((service, connection) ->
                    service.queryCheckInsByTypeAsynchronously(HEART_RATE_TYPE, null, cursor -> {
                        int count = cursor.getCount();
                        cursor.close();
                        // Unbinding here, after the count is read, ends the bind made for this one
                        // query.
                        helper.unbindService();
                        emitter.onSuccess(count);
                    }));
            helper.bindService();
        });
    }
}
