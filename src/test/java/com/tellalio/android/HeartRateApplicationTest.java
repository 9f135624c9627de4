/*
 * Checks what HeartRateApplication.onCreate sets up under Robolectric, which has already created
 * and started the application before each test. The first test expects the context provider to
 * hold the app, a StepCounterService start, a main_ log file under files/logs that receives Log
 * output, and no legacy upgrade. The second writes a legacy LOCAL_STORAGE database holding an
 * access token and runs onCreate again. It expects the token in the default session, the upgrade
 * flag in RateUs preferences, and no second upgrade on a later run.
 */
package com.tellalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.HeartRateApplication;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.tracking.steps.StepCounterService;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.Log;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartRateApplicationTest {

    private final HeartRateApplication app = (HeartRateApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startSetsUpContextLogFileAndStepCounter() throws Exception {
        assertSame(app, ApplicationContextProvider.getApplicationContext());
        // getNextStartedService takes the earliest recorded service start off the shadow's queue.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(StepCounterService.class.getName(), started.getComponent().getClassName());

        Log.i("HeartRateApplicationTest", "into the log file");
        File[] logs = new File(app.getFilesDir(), "logs").listFiles((dir, name) -> name.endsWith(".log"));
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith("main_"));
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("into the log file"));
        assertFalse(app.upgradedFromLegacyApp);
    }

    @Test
    public void legacyDatabaseIsTransferredOnce() {
        SQLiteDatabase legacy = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("LOCAL_STORAGE"), null);
        legacy.execSQL("CREATE TABLE LOCAL_STORAGE (key TEXT PRIMARY KEY, value TEXT)");
        legacy.execSQL("INSERT INTO LOCAL_STORAGE VALUES (?, ?)", new Object[]{"com.tellalio.auth.access_token", "legacy-token"});
        legacy.setVersion(1);
        legacy.close();

        app.onCreate();
        assertTrue(app.upgradedFromLegacyApp);
        assertEquals("legacy-token", SessionController.getDefaultSession().getAccessToken());
        assertTrue(app.getSharedPreferences("RateUs", 0).getBoolean("upgraded_from_legacy", false));

        // The flag is cleared by hand, so it can only be true again if this second onCreate
        // repeats the transfer.
        app.upgradedFromLegacyApp = false;
        app.onCreate();
        assertFalse(app.upgradedFromLegacyApp);
    }
}
