/*
 * One heart-rate measurement held in public fields, with conversions for each place the storage
 * code needs it. getContentValues builds the column map used to insert into the TESTRESULT table.
 * fromCursor rebuilds an instance from a row of a query that selects rowid. toJSON builds the
 * object sent to the web page. Dates are stored as epoch milliseconds and rebuilt with new
 * Date(long).
 */
package com.tellalio.instantheartrate.storage;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import org.json.JSONObject;

public class TestResult {
	public TestResult() {
		timeCreated = new Date();
		timeModified = new Date();
		timeOfTest = new Date();
		note = "";
		type = "heartrate";
		result = 0;
		result2 = 0;
		// Set to epoch zero rather than null so getContentValues can call getTime without a null
		// check.
		googleHealthSyncTime = new Date(0);
		// Stays -1 until fromCursor copies in the row's rowid.
		dbId = -1;
	}
	
	public Date timeCreated;
	public Date timeModified;
	public Date timeOfTest;
	public String note;
	public String type;
	public float result;
	public float result2;
	public String googleHealthId;
	public Date googleHealthSyncTime;
	public String batchId;
	private long id;
	private int synced;
	public long getId() {
		return id;
	}
	
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("timestamp", timeCreated.getTime());
			obj.put("created", timeCreated.getTime());
			obj.put("value", result);
			obj.put("type", type);
			obj.put("note", note);
			// Joins row id and creation milliseconds; dbId 7 created at 1000 ms gives "7#1000",
			// and an unsaved result starts with -1.
			obj.put("remoteid", dbId + "#" + timeCreated.getTime()  );
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return obj;
	}

	public long dbId;
	/**
	 * Neither dbId nor id is written, because SQLite assigns the rowid on insert.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("timeCreated", timeCreated.getTime());
		cv.put("timeModified", timeModified.getTime());
		cv.put("timeOfTest", timeOfTest.getTime());
		cv.put("note", note);
		cv.put("type", type);
		cv.put("result", result);
		cv.put("result2", result2);
		cv.put("googleHealthId", googleHealthId);
		cv.put("googleHealthSyncTime", googleHealthSyncTime.getTime());
		cv.put("batchId", batchId);
		cv.put("synced", synced);
		return cv;
	}

	public static TestResult fromCursor(Cursor c) {
		TestResult tr = new TestResult();
		tr.timeCreated = new Date(c.getLong(c.getColumnIndexOrThrow("timeCreated")));
		tr.timeModified = new Date(c.getLong(c.getColumnIndexOrThrow("timeModified")));
		tr.timeOfTest = new Date(c.getLong(c.getColumnIndexOrThrow("timeOfTest")));
		tr.note = c.getString(c.getColumnIndexOrThrow("note"));
		tr.type = c.getString(c.getColumnIndexOrThrow("type"));
		tr.result = c.getFloat(c.getColumnIndexOrThrow("result"));
		tr.result2 = c.getFloat(c.getColumnIndexOrThrow("result2"));
		tr.googleHealthId = c.getString(c.getColumnIndexOrThrow("googleHealthId"));
		tr.googleHealthSyncTime = new Date(c.getLong(c.getColumnIndexOrThrow("googleHealthSyncTime")));
		tr.batchId = c.getString(c.getColumnIndexOrThrow("batchId"));
		// The cursor must select rowid explicitly, as "select rowid,*" does; otherwise
		// getColumnIndexOrThrow throws IllegalArgumentException.
		tr.dbId = c.getLong(c.getColumnIndexOrThrow("rowid"));
		tr.synced = c.getInt(c.getColumnIndexOrThrow("synced"));
		return tr;
	}
}
