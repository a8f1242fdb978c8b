/*
 * Stores and reads named expectation records in a one-table SQLite database, `expectation.db`. The
 * read, insert and delete methods each open the database through SQLiteOpenHelper and close it
 * before returning. A later call therefore reopens it. The framework calls onCreate to build the
 * table on first open, and onUpgrade when DB_VERSION rises.
 */
package com.ralnetra.haoyun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralnetra.haoyun.bean.Expectation;

import java.util.ArrayList;
import java.util.List;

public class ExpectationDBHelper extends SQLiteOpenHelper {
	private static final String TAG = ExpectationDBHelper.class.getSimpleName();

	// database
	private static final String DB_NAME = "expectation.db";

	/**
	 * Raising this number makes the framework call onUpgrade, which drops the table and recreates
	 * it empty, discarding every stored row.
	 */
	private static final int DB_VERSION = 1;

	// table
	private static final String COL_ID = "id";
	private static final String COL_NAME = "name";

	private static final String TABLE_NAME = "expectation";
	private static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	/**
	 * SQLite assigns id on insert, so insert supplies only the name column.
	 */
	private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
			+          "(" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
			+           ", " + COL_NAME + " VARCHAR"
			+           ")";

	public ExpectationDBHelper(Context context) {
		this(context, DB_NAME, null, DB_VERSION);
	}

	public ExpectationDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Rows come back oldest first by id. An empty table yields an empty list, not null.
	 */
	public List<Expectation> getAllExpectations(){
		List<Expectation> expectations = new ArrayList<>();

		String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + COL_ID + " ASC";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()){
				Expectation expectation = loadExpectation(cursor);
				expectations.add(expectation);
			}
		} finally {
			cursor.close();
			db.close();
		}

		return expectations;
	}

	/**
	 * Columns are matched by name, ignoring case, and any other column is skipped; a column absent
	 * from the cursor leaves that field at its default.
	 */
	private Expectation loadExpectation(Cursor cursor) {
		Expectation expectation = new Expectation();
		for(String column: cursor.getColumnNames()){
			if(COL_ID.equalsIgnoreCase(column)){ expectation.setId(cursor.getLong(cursor.getColumnIndex(column)));}
			if(COL_NAME.equalsIgnoreCase(column)){ expectation.setName(cursor.getString(cursor.getColumnIndex(column)));}
		}
		return expectation;
	}

	public boolean insert(Expectation expectation) {
		ContentValues values = new ContentValues();
		values.put(COL_NAME, expectation.getName());

		SQLiteDatabase db = null;
		// SQLiteDatabase.insert returns -1 on failure, so starting at -1 makes both a caught
		// exception and a failed insert return false.
		long rowId = -1L;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			rowId = db.insert(TABLE_NAME, null, values);
			db.setTransactionSuccessful();
			Log.d(TAG, "Insert: id=" + rowId);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached; otherwise the
			// insert is rolled back.
			if(null != db){
				db.endTransaction();
				db.close();
			}
		}

		return rowId > -1L;
	}

	public boolean delete(long id) {
		// Negative ids are rejected without opening the database; zero still runs and simply
		// matches no row.
		if(id < 0L){
			Log.e(TAG, "Delete with invalid product_id: " + id);
			return false;
		}

		int deleted = 0;

		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			deleted = db.delete(TABLE_NAME, COL_ID + "=?", new String[]{"" + id});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if(null != db){
				db.endTransaction();
				db.close();
			}
		}

		// False when no row had this id or an exception was caught.
		return deleted > 0;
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
		// Upgrading drops the table and recreates it, so all data is lost; a call where newVersion
		// is not larger does nothing.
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
	 * Null or whitespace-only entries are skipped rather than sent to SQLite.
	 */
	private void execSQL(SQLiteDatabase db, String... sql) {
		if(null == sql || sql.length == 0) return;
		for(String s: sql){
			if(null == s || s.trim().length() <= 0) continue;
			db.execSQL(s);
		}
	}
}
