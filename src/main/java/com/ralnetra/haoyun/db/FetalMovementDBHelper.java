/*
 * Persists fetal-movement sessions (start time, duration, a times string and a quit flag) in a
 * one-table SQLite database, `fetal_movement.db`. insert writes the generated row id back into the
 * passed object, and update falls back to insert when that id is not positive. Together they let
 * one object be saved repeatedly. The database is closed at the end of each public call, and the
 * next call opens it again. onUpgrade rebuilds the table empty when DB_VERSION rises.
 */
package com.ralnetra.haoyun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralnetra.haoyun.bean.FetalMovement;

import java.util.ArrayList;
import java.util.List;

public class FetalMovementDBHelper extends SQLiteOpenHelper {
	private static final String TAG = FetalMovementDBHelper.class.getSimpleName();

	// database
	private static final String DB_NAME = "fetal_movement.db";

	private static final int DB_VERSION = 1;

	// table
	private static final String COL_ID = "id";
	private static final String COL_STARTED_AT = "started_at";
	private static final String COL_DURATION = "duration";
	/**
	 * VARCHAR holds the string from getTimesAsString, and loadFetalMovement hands that same string
	 * back to setTimes.
	 */
	private static final String COL_TIMES = "times";
	/**
	 * Stored as 0 or 1 because insert and update put a Boolean; on reading, only 1 becomes true.
	 */
	private static final String COL_QUIT = "quit";

	private static final String TABLE_NAME = "fetal_movement";
	private static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
			+          "(" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
			+           ", " + COL_STARTED_AT + " INTEGER"
			+           ", " + COL_DURATION + " INTEGER"
			+           ", " + COL_TIMES + " VARCHAR"
			+           ", " + COL_QUIT + " INTEGER"
			+           ")";

	public FetalMovementDBHelper(Context context) {
		this(context, DB_NAME, null, DB_VERSION);
	}

	public FetalMovementDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Newest first: ordered by id descending. An empty table yields an empty list.
	 */
	public List<FetalMovement> getAllFetalMovements(){
		List<FetalMovement> fetalMovements = new ArrayList<>();

		String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + COL_ID + " DESC";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()){
				FetalMovement fetalMovement = loadFetalMovement(cursor);
				fetalMovements.add(fetalMovement);
			}
		} finally {
			cursor.close();
			db.close();
		}

		return fetalMovements;
	}

	/**
	 * Returns null when no row has this id. Because id is a long, concatenating it into the SQL
	 * can only produce a plain number.
	 */
	public FetalMovement getFetalMovement(long id){
		FetalMovement fetalMovement = null;

		String sql = "SELECT * FROM " + TABLE_NAME
				+ " WHERE " + COL_ID + "=" + id;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		try {
			// id is the primary key, so at most one row can match and only the first is read.
			if (cursor.moveToNext()){
				fetalMovement = loadFetalMovement(cursor);
			}
		} finally {
			cursor.close();
			db.close();
		}

		Log.d(TAG, "select by " + COL_ID + "=" + id + ": " + fetalMovement);
		return fetalMovement;
	}

	/**
	 * Same name-based, case-insensitive mapping as for reads in general; quit is true only for the
	 * stored value 1, so 0 or any other number gives false.
	 */
	private FetalMovement loadFetalMovement(Cursor cursor) {
		FetalMovement fetalMovement = new FetalMovement();
		for(String column: cursor.getColumnNames()){
			if(COL_ID.equalsIgnoreCase(column)){ fetalMovement.setId(cursor.getLong(cursor.getColumnIndex(column)));}
			if(COL_STARTED_AT.equalsIgnoreCase(column)){ fetalMovement.setStartedAt(cursor.getLong(cursor.getColumnIndex(column)));}
			if(COL_DURATION.equalsIgnoreCase(column)){ fetalMovement.setDuration(cursor.getInt(cursor.getColumnIndex(column)));}
			if(COL_TIMES.equalsIgnoreCase(column)){ fetalMovement.setTimes(cursor.getString(cursor.getColumnIndex(column)));}
			if(COL_QUIT.equalsIgnoreCase(column)){ fetalMovement.setQuit(1 == cursor.getInt(cursor.getColumnIndex(column)));}
		}
		return fetalMovement;
	}

	/**
	 * The success test reads the id set on the object, so a failed insert, whose rowId is -1,
	 * returns false.
	 */
	public boolean insert(FetalMovement fetalMovement) {
		ContentValues values = new ContentValues();
		values.put(COL_STARTED_AT, fetalMovement.getStartedAt());
		values.put(COL_DURATION, fetalMovement.getDuration());
		values.put(COL_TIMES, fetalMovement.getTimesAsString());
		values.put(COL_QUIT, fetalMovement.isQuit());

		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			long rowId = db.insert(TABLE_NAME, null, values);
			// Writing the id back lets a later update call on this object target the new row
			// instead of inserting again.
			fetalMovement.setId(rowId);
			db.setTransactionSuccessful();
			Log.d(TAG, "Insert: id=" + fetalMovement.getId());
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if(null != db){
				db.endTransaction();
				db.close();
			}
		}

		return fetalMovement.getId() > 0L;
	}

	/**
	 * An id of zero or less marks a record not yet stored. It is inserted instead, which also
	 * fills in its id.
	 */
	public boolean update(FetalMovement fetalMovement) {
		long id = fetalMovement.getId();
		if(id <= 0L){
			Log.w(TAG, "Update with invalid id: " + id + ", so insert it!");
			return insert(fetalMovement);
		}

		ContentValues values = new ContentValues();
		values.put(COL_STARTED_AT, fetalMovement.getStartedAt());
		values.put(COL_DURATION, fetalMovement.getDuration());
		values.put(COL_TIMES, fetalMovement.getTimesAsString());
		values.put(COL_QUIT, fetalMovement.isQuit());

		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			long results = db.update(TABLE_NAME, values, COL_ID + "=?", new String[]{"" + id});
			db.setTransactionSuccessful();
			Log.d(TAG, "Update " + id + ": return " + results);
			// The value is returned only after the finally block ends the transaction. Because
			// setTransactionSuccessful ran, the update commits.
			return results > 0L;
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return false;
		} finally {
			if(null != db){
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Zero is rejected here as well as negatives; AUTOINCREMENT ids start at 1.
	 */
	public boolean delete(long _id) {
		if(_id <= 0L){
			Log.e(TAG, "Delete with invalid id: " + _id);
			return false;
		}

		Log.e(TAG, "Delete with id: " + _id);
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			int deleted = db.delete(TABLE_NAME, COL_ID + "=?", new String[]{"" + _id});
			db.setTransactionSuccessful();
			// Returns false when no row had this id. The transaction is still committed in
			// finally, with nothing changed.
			return deleted > 0;
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return false;
		} finally {
			if(null != db){
				db.endTransaction();
				db.close();
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try{
			execSQL(db, TABLE_CREATE);
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the table and recreates it empty. When newVersion is not larger, nothing
		// happens.
		if(newVersion > oldVersion){
			Log.w(TAG, "Upgrade database from version " + oldVersion + " to " + newVersion);
			drop(db);
			onCreate(db);
		}
	}

	private void drop(SQLiteDatabase db){
		Log.d(TAG, "Drop database");
		db.beginTransaction();
		try{
			execSQL(db, TABLE_DROP);
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}

	/**
	 * Null or whitespace-only statements are skipped; the rest run in the order given.
	 */
	private void execSQL(SQLiteDatabase db, String... sql) {
		if(null == sql || sql.length == 0) return;
		for(String s: sql){
			if(null == s || s.trim().length() <= 0) continue;
			db.execSQL(s);
		}
	}
}
