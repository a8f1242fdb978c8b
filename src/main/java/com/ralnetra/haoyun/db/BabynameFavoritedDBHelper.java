/*
 * Keeps the user's favorited baby names in a local SQLite table, with a name, a Chinese name and a
 * numeric gender in each row. insert first asks exists whether that name and gender pair is
 * already stored and refuses duplicates. getBabynames lists one gender's rows oldest first, and
 * delete removes rows by name and gender. Each public method opens its own database handle and
 * closes it before returning, so no connection is held between calls. A version increase drops the
 * table and recreates it empty.
 */
package com.ralnetra.haoyun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralnetra.haoyun.bean.Babyname;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief Database Wrapper of Baby Name Favorited.
 */
public class BabynameFavoritedDBHelper extends SQLiteOpenHelper {
    private static final String TAG = BabynameFavoritedDBHelper.class.getSimpleName();

    /** Database Name */
    private static final String DB_NAME = "babyname_favorited.db";
    /** Database Version Code */
    private static final int DB_VERSION = 1;
    /** Table Name */
    private static final String TABLE_NAME = "babyname_favorited";
    /** Columns of CREATE TABLE */
    private static final String COL_ID = "id";
    private static final String COL_NAME = "name";
    private static final String COL_CHINESE_NAME = "chinese_name";
    /**
     * Gender is stored as an INTEGER and compared as a number in every query below.
     */
    private static final String COL_GENDER = "gender";
    /** SQL of CREATE TABLE */
    private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + "(" + COL_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + COL_NAME + " VARCHAR, "
            + COL_CHINESE_NAME + " VARCHAR, " + COL_GENDER + " INTEGER)";
    /** SQL of DROP TABLE */
    private static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public BabynameFavoritedDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Lets a caller pick another file name, cursor factory or version; a version above the one on
     * disk runs onUpgrade, which discards the stored favorites.
     */
    public BabynameFavoritedDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

    /**
     * Get all babyname records of the given gender.
     * @return A list of {@code Babyname} object
     */
    public List<Babyname> getBabynames(int gender) {
        List<Babyname> list = new ArrayList<Babyname>();

        // The gender is written into the SQL text; ordering by the autoincrement id returns rows
        // in insertion order, e.g. ids 1, 4, 7.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_GENDER + "=" + gender + " ORDER BY " + COL_ID + " ASC";

        SQLiteDatabase database = getReadableDatabase();

        Cursor cursor = database.rawQuery(sql, null);
        try {
            // Each row becomes one Babyname; an empty table gives an empty list, never null.
            while (cursor.moveToNext()) {
                list.add(loadBabyname(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // The handle is closed after the cursor, which reads through it.
            if (database != null) {
                database.close();
            }
        }

        return list;
    }

    /**
     * Check if current {@code Babyname} exists in database.
     * @param  name
     * @param  gender
     * @return true or false.
     */
    public boolean exists(String name, int gender) {
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_NAME + "=? AND "
                + COL_GENDER + "=" + gender;

        SQLiteDatabase database = getReadableDatabase();

        // String.valueOf turns a null name into the text "null", so a null name matches only a row
        // holding that literal text.
        Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(name) });
        try {
            // getCount is read before the finally block closes the cursor and database; any
            // matching row gives true.
            return cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Load current record to be a {@code Babyname} object.
     * @return a {@code Babyname} object
     */
    private Babyname loadBabyname(final Cursor cursor) {
        // Columns are matched by name, ignoring case, so column order does not matter; no branch
        // reads the id column, so it is never set on the result.
        Babyname object = new Babyname();

        for (String column : cursor.getColumnNames()) {
            if (COL_NAME.equalsIgnoreCase(column)) {
                object.setName(cursor.getString(cursor.getColumnIndex(column)));
            }
            if (COL_CHINESE_NAME.equalsIgnoreCase(column)) {
                object.setChineseName(cursor.getString(cursor.getColumnIndex(column)));
            }
            if (COL_GENDER.equalsIgnoreCase(column)) {
                object.setGender(cursor.getInt(cursor.getColumnIndex(column)));
            }
        }

        return object;
    }

    public boolean insert(Babyname object) {
        // The duplicate check runs on its own short-lived handle before the writable one is
        // opened; if the pair is already stored, nothing is written and false is returned.
        if (exists(object.getName(), object.getGender())) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(COL_NAME, object.getName());
        values.put(COL_CHINESE_NAME, object.getChineseName());
        values.put(COL_GENDER, object.getGender());

        // Starts at 0 so an exception before the insert returns false; SQLiteDatabase.insert gives
        // -1 on failure, which also fails the id > 0 test.
        long id = 0;
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            database.beginTransaction();
            id = database.insert(TABLE_NAME, null, values);
            database.setTransactionSuccessful();
            Log.d(TAG, "Insert: id=" + id);

        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (database != null) {
                // If setTransactionSuccessful was not reached, endTransaction rolls the insert
                // back.
                database.endTransaction();
                database.close();
            }
        }

        return id > 0;
    }

    public boolean delete(String name, int gender) {
        int count = 0;
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            database.beginTransaction();

            // Gender is bound as text; the column's INTEGER affinity converts it to a number for
            // the comparison, so "1" matches a stored 1.
            count = database.delete(TABLE_NAME, COL_NAME + "=? AND " + COL_GENDER + "=?", new String[] {
                    name, "" + gender });
            database.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }

        // True when at least one row was removed; a missing pair or a thrown error gives false.
        return count > 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            /* create table */
            execSQL(db, TABLE_CREATE);

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /* Upgrade database */
        if (newVersion > oldVersion) {
            Log.w(TAG, "Upgrade database from version " + oldVersion + " to " + newVersion);

            // The table is dropped and rebuilt, so every stored favorite is lost on a version
            // increase; an equal or lower version changes nothing.
            drop(db);
            onCreate(db);
        }
    }

    /**
     * Drop all the tables.
     */
    private void drop(SQLiteDatabase db) {
        Log.d(TAG, "Drop database");
        db.beginTransaction();
        try {
            /* drop table */
            execSQL(db, TABLE_DROP);

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Execute sql statements.
     * @param sql sql statements
     */
    private void execSQL(SQLiteDatabase db, String... sql) {
        // Null or empty input does nothing, and blank statements are skipped one by one.
        if (sql == null || sql.length == 0) {
            return;
        }

        for (String stmt : sql) {
            if (stmt != null && stmt.trim().length() > 0) {
                db.execSQL(stmt);
            }
        }
    }
}
