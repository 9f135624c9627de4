/*
 * A key/value string store kept in one SQLite table and reached through a shared helper returned
 * by get(Context). get(key, default) runs a parameterized select on the key column and falls back
 * to the default when no row matches or the query throws. set(key, value) calls exists to find a
 * row id, then either updates that row or inserts a new one, and returns the row id in both cases.
 * Every method opens the database through the static instance, so get(Context) must run before any
 * of them. The schema has no unique constraint on keys, so keys stay unique only if callers write
 * through set.
 */
package com.tellalio.instantheartrate.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tellalio.instantheartrate.util.Log;

import org.apache.http.message.BasicNameValuePair;

public class LocalStorageDatabaseHelper extends SQLiteOpenHelper {
	private static final String TABLE_NAME = "LOCAL_STORAGE";
	
	private static final int FIELD_ID = 0;
	private static final String FIELD_ID_NAME = "_ID";
	private static final int FIELD_KEY = 1;
	private static final String FIELD_KEY_NAME = "key";
	private static final int FIELD_VALUE = 2;
	private static final String FIELD_VALUE_NAME = "value";
	private static final int DB_VERSION = 1;
	private static final String LOG_TAG = "LocalStorageDatabaseHelper";
	private static LocalStorageDatabaseHelper instance;
	private StringBuilder stringBuilder;
		
	public LocalStorageDatabaseHelper(Context context) {
		// The table name doubles as the database name passed to SQLiteOpenHelper.
		super(context, TABLE_NAME, null, DB_VERSION);
		stringBuilder = new StringBuilder();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(LOG_TAG, "Creating database");
		// Key and value are declared blob, but the methods here write and read strings, and SQLite
		// stores them as given.
		String sql = "create table " + TABLE_NAME + "(" + FIELD_ID_NAME + " integer primary key autoincrement, " + 
				FIELD_KEY_NAME + " blob, " + FIELD_VALUE_NAME + " blob)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * Synchronized so two threads can't both see null and build two helpers; calls after the first
	 * ignore their Context.
	 */
	public static synchronized LocalStorageDatabaseHelper get(Context parent) {
		if (instance == null) {
			instance = new LocalStorageDatabaseHelper(parent);
		}
		return instance;
	}
		
	public SQLiteDatabase getDatabase() {
		// Uses the static instance, not this, so it depends on get(Context) having run.
		return instance.getWritableDatabase();
	}	
		 
	
	public BasicNameValuePair get(String key, String defaultValue) {
		String res = defaultValue;
		
		String query = String.format("select %s from %s where %s=?", 
									FIELD_VALUE_NAME, TABLE_NAME, FIELD_KEY_NAME);
		Cursor c = null;
		try {
			c = getDatabase().rawQuery(query, new String[] { String.valueOf(key) });
			// When no row matches, moveToFirst returns false and res keeps the default; if a key
			// appears twice, the first row's value is returned.
			if (c != null && c.moveToFirst()) {
				res = c.getString(0);
			}
			c.close();
			
		} catch(Exception e) {
			Log.e(LOG_TAG, "get() -> Error while fetching values.");
			e.printStackTrace();
		}
		return new BasicNameValuePair(key, res);
	}
	
	@SuppressWarnings("deprecation")
	public String get(String key) {
		// With no matching row, get(key, null) yields a pair whose value is null, so this returns
		// null.
		return get(key, null).getValue();
	}
		
	public long exists(String key) {
		String query = String.format("select %s from %s where %s=?", FIELD_ID_NAME, TABLE_NAME, FIELD_KEY_NAME);
		Cursor c = getDatabase().rawQuery(query, new String[] { String.valueOf(key) });
		if (c != null && c.moveToFirst()) {
			long id = c.getLong(0);
			c.close();
			return id;
		}
		c.close();
		// -1 can't collide with a real id, because autoincrement row ids start at 1.
		return -1;
	}
		
	public long set(String key, String value) {
		long id = exists(key);
		// Example: on an empty table set("a","1") inserts and returns the new id, say 1; a later
		// set("a","2") finds id 1, rewrites that row and returns 1 again.
		if (id != -1)
			update(id, key, value);
		else
			id = insert(key, value);
		return id;
	}
		
	public long insert(String key, String val) {
		ContentValues values = new ContentValues();
		values.put(FIELD_KEY_NAME, key);
		values.put(FIELD_VALUE_NAME, val);
    	return getDatabase().insert(TABLE_NAME, null, values);
	}
	
	public boolean update(long id, String key, String val) {
		ContentValues values = new ContentValues();
		values.put(FIELD_KEY_NAME, key);
		values.put(FIELD_VALUE_NAME, val);		
		// Matches the row by _ID; returns true when at least one row changed.
		int affected = getDatabase().update(TABLE_NAME, values, String.format("%s=" + "'%s'", FIELD_ID_NAME, id), null);
    	return (affected > 0);
	}
			
    public boolean remove(String key) {
    	// Deletes every row with this key and returns true if any row was removed.
    	return getDatabase().delete(TABLE_NAME, String.format("%s=?", FIELD_KEY_NAME), new String[] { String.valueOf(key) }) > 0;
    }
}
