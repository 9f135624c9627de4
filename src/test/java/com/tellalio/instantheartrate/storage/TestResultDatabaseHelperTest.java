/*
 * Builds a version-2 TESTRESULT database by hand with one row, then opens it through
 * TestResultDatabaseHelper, inserts a second result and expects two rows with the new one first.
 */
package com.tellalio.instantheartrate.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestResultDatabaseHelperTest {
    @Test
    public void historyFromVersion2IsUpgradedAndKeepsItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("TESTRESULTS"), null);
        old.execSQL("CREATE TABLE TESTRESULT (timeCreated NUMERIC, timeModified NUMERIC, timeOfTest NUMERIC, note TEXT,"
                + " type TEXT, result REAL, result2 REAL, googleHealthId TEXT, googleHealthSyncTime NUMERIC, batchId TEXT)");
        old.execSQL("INSERT INTO TESTRESULT VALUES (1, 1, 1, 'old', 'hr', 61, 0, NULL, 0, NULL)");
        // Stamping the file's user version as 2 presents it as an older schema to whatever opens
        // it next.
        old.setVersion(2);
        // The handle is closed before initInstance so the helper is the only one holding the file.
        old.close();

        TestResultDatabaseHelper.initInstance(context);
        TestResult added = new TestResult();
        added.result = 75;
        TestResultDatabaseHelper.insert(added, TestResultDatabaseHelper.getDatabase());

        assertEquals(2, TestResultDatabaseHelper.getTestResults().size());
        // The test expects index 0 to hold 75, not the old row's 61. That is, getTestResults must
        // list the newly added row first. The delta of 0 demands an exact match.
        assertEquals(75, TestResultDatabaseHelper.getTestResults().get(0).result, 0);
    }
}
