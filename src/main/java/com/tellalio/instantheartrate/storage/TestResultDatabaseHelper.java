/*
 * Owns the SQLite database whose single TESTRESULT table holds measurement rows, reached through a
 * static instance set by initInstance. getTestResults reads all rows, newest creation time first,
 * and maps each one through TestResult.fromCursor. insert writes TestResult.getContentValues.
 * remove deletes by the rowid copied into dbId when the row was read. The static methods use
 * instance, so initInstance must run first, and each call replaces the previous helper.
 */
package com.tellalio.instantheartrate.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tellalio.instantheartrate.R;

import java.util.ArrayList;
import java.util.List;

public class TestResultDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "TESTRESULTS";
	private static final int DATABASE_VERSION = 4;
	private String default_note = "";
	static TestResultDatabaseHelper instance;
	
	TestResultDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		default_note = context.getString(R.string.noteDelete);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no declared primary key; rows are identified by SQLite's implicit rowid, which
		// is why queries select rowid.
		db.execSQL("CREATE TABLE TESTRESULT ( " +
				"timeCreated NUMERIC," +
				"timeModified NUMERIC," +
				"timeOfTest NUMERIC," +
				"note TEXT," +
				"type TEXT," +
				"result REAL,"+
				"result2 REAL,"+
				"googleHealthId TEXT," +
				"googleHealthSyncTime NUMERIC," +
				"batchId TEXT, " +
				"measurementPath TEXT," +
				"synced NUMERIC)"
				);
		
		generateInfoData(db);
	}

	// Test data
	void generateTestData(SQLiteDatabase db) {
		TestResult tr;
		for (int i=0; i<1000; i++) {
			tr = new TestResult();
			tr.note = "Test " + i;
			// Since sin ranges over ±1, results span 40 to 180; i=0 gives 40+0+70 = 110.
			tr.result = 40 + (float)Math.sin(i / 10.0) * 70 + 70;
			insert(tr, db);
		}
	}
	
	void generateInfoData(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Going from 2 to 4 runs both blocks in order. A failing ALTER, such as one for a column
		// that already exists, is only printed, so the next step still runs.
		if (newVersion >= 3 && oldVersion < 3) {
			try {
				String sql = String.format("ALTER TABLE %s ADD COLUMN %s %s", "TESTRESULT", "measurementPath", "TEXT");
				db.execSQL(sql );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		if (newVersion == 4 && oldVersion <= 3) {
			try {
				String sql = String.format("ALTER TABLE %s ADD COLUMN %s %s", "TESTRESULT", "synced", "NUMERIC");
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	

	/**
	 * Returns null until initInstance has run.
	 */
	public synchronized static TestResultDatabaseHelper getInstance() {
		return instance;
	}

	public static TestResultDatabaseHelper initInstance(Context cx) {
		instance = new TestResultDatabaseHelper(cx);
		return instance;
	}

	public static SQLiteDatabase getDatabase() {
		return instance.getWritableDatabase();
	}

	public static Cursor getTestResultsCursor() {
		Cursor c = getDatabase().rawQuery(
				"select rowid,* from TESTRESULT order by timeCreated desc", null);
		return c;
	}

	public static List<TestResult> getTestResults() {
		List<TestResult> trs = new ArrayList<TestResult>();
		Cursor c = getTestResultsCursor();

		try {
			// On an empty table moveToFirst fails and isAfterLast is already true, so the list
			// comes back empty.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				trs.add(TestResult.fromCursor(c));
				c.moveToNext();
			}
		} finally {
			c.close();
		}
		return trs;
	}

	public static void insert(TestResult tr, SQLiteDatabase db) {
		ContentValues cols = tr.getContentValues();
		// Takes the database as a parameter so it can run inside onCreate on the database being
		// created, as generateTestData does.
		db.insert("TESTRESULT", null, cols);
	}

	public void remove(TestResult tr) {
		SQLiteDatabase db = getDatabase();
		// A result never read from the table has dbId -1 and matches no row.
		db.delete("TESTRESULT", "rowid=?", new String[] { "" + tr.dbId });
	}

	public void removeAllRecords() {
		SQLiteDatabase db = getDatabase();
		// A null where clause deletes every row.
		db.delete("TESTRESULT", null, null);
	}
}
