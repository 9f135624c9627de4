package com.tellalio.android.argus.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LegacyInstantHeartRateDatabaseHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Writes the old app's key/value database at its old version. */
    private void writeLegacyDatabase(String[][] rows) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("LOCAL_STORAGE"), null);
        db.execSQL("CREATE TABLE LOCAL_STORAGE (key TEXT PRIMARY KEY, value TEXT)");
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("key", row[0]);
            values.put("value", row[1]);
            db.insert("LOCAL_STORAGE", null, values);
        }
        db.setVersion(1);
        db.close();
    }

    private CheckIn nextStoredCheckIn() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return null;
        }
        assertEquals(CheckInsSyncService.ACTION_INSERT, intent.getStringExtra(CheckInsSyncService.EXTRA_ACTION_TYPE));
        return intent.getParcelableExtra(CheckInsSyncService.EXTRA_CHECK_IN);
    }

    @Test
    public void tokenBecomesSessionAndQueuedMeasurementsBecomeHeartRateCheckIns() {
        writeLegacyDatabase(new String[][]{
                {"com.tellalio.auth.access_token", "legacy-token"},
                {"queue.0", "{\"type\":\"hr\",\"value\":72,\"remoteid\":\"r-1\",\"timestamp\":1500000000000,\"note\":\"after run #Resting\"}"},
                {"queue.1", "not json"},
                {"settings.sound", "on"}});

        new LegacyInstantHeartRateDatabaseHelper(app).getWritableDatabase().close();

        assertEquals("legacy-token", SessionController.getDefaultSession().getAccessToken());
        CheckIn checkIn = nextStoredCheckIn();
        assertEquals("heartrate", checkIn.getType());
        assertEquals(72, checkIn.getValue(), 0);
        assertEquals("r-1", checkIn.getRemoteId());
        assertEquals(1500000000000L, checkIn.getTimeStamp());
        assertEquals("after run", checkIn.getNote());
        assertEquals(Arrays.asList("resting"), checkIn.getPrimaryValues().get("tags"));
        // the row that is not JSON gives no check-in, nor a copy of the previous one
        assertNull(nextStoredCheckIn());
    }

    @Test
    public void failedRowStopsReadingButKeepsWhatWasConverted() {
        writeLegacyDatabase(new String[][]{
                {"queue.0", "{\"type\":\"hr\",\"value\":60,\"remoteid\":\"a\",\"timestamp\":1}"},
                {"queue.1", "{\"value\":61}"},
                {"queue.2", "{\"type\":\"hr\",\"value\":62,\"remoteid\":\"c\",\"timestamp\":3}"}});

        new LegacyInstantHeartRateDatabaseHelper(app).getWritableDatabase().close();

        assertEquals(60, nextStoredCheckIn().getValue(), 0);
        assertNull(nextStoredCheckIn());
    }
}
