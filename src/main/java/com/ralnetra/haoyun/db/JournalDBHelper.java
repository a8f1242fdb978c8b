/*
 * Stores journal entries in one SQLite table keyed by a numeric id, and maps rows to Journal
 * objects in both directions. Each public read or write opens the database, runs one query or one
 * transactional statement, and closes it again. loadJournal turns each cursor row into a Journal
 * by matching column names. insertOrUpdate checks whether the id exists and then routes to insert
 * or update, so callers need not know which applies. onCreate builds the version 2 schema;
 * onUpgrade migrates version 1 data by renaming the old table and copying its rows, and handles
 * every other upgrade by dropping and recreating the table.
 */
package com.ralnetra.haoyun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralnetra.haoyun.bean.Journal;

import java.util.ArrayList;
import java.util.List;

public class JournalDBHelper extends SQLiteOpenHelper {
    private static final String TAG = JournalDBHelper.class.getSimpleName();

    private static final String DB_NAME = "journal.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; only the step from
     * 1 to 2 keeps data.
     */
    private static final int DB_VERSION = 2;

    private static final String TABLE_NAME = "journal";
    /**
     * The version 1 table is renamed to this during the 1-to-2 migration; nothing in this class
     * drops or reads it afterwards.
     */
    private static final String TABLE_NAME_V1 = "journal_v1";
    private static final String COL_ID = "id";
    private static final String COL_TEXT = "text";
    private static final String COL_MOOD = "mood";
    private static final String COL_WEIGHT = "weight";
    private static final String COL_WAIST = "waist";
    private static final String COL_PHOTO = "photo";

    /**
     * Current schema, used both on a fresh install and as the target table during migration. id is
     * an INTEGER PRIMARY KEY, so SQLite uses it as the row id and insert returns that same value.
     */
    private static final String TABLE_CREATE =
            "CREATE TABLE "
                    + TABLE_NAME + "("
                    + COL_ID + " INTEGER PRIMARY KEY NOT NULL, " // id 为主键，不能重复
                    + COL_TEXT + " VARCHAR, " // text
                    + COL_MOOD + " INTEGER, " // mood
                    + COL_WEIGHT + " DOUBLE, " // weight
                    + COL_WAIST + " INTEGER, " // waist
                    + COL_PHOTO + " INTEGER" // photo
                    + ")";

    private static final String TABLE_ALTER_FOR_V1 = "ALTER TABLE " + TABLE_NAME + " RENAME TO " + TABLE_NAME_V1;

    private static final String TABLE_DROP =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    public JournalDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public JournalDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Returns every row in ascending id order, or an empty list when the table is empty. The
     * cursor and the database are both closed in finally, so only the built Journal objects
     * outlive the call.
     */
    public List<Journal> getAllJournals() {
        List<Journal> journals = new ArrayList<Journal>();

        String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + COL_ID + " ASC";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                Journal journal = loadJournal(cursor);
                journals.add(journal);
            }
        } finally {
            cursor.close();
            db.close();
        }

        return journals;
    }

    /**
     * 查询一个月内全部日志。
     */
    public List<Journal> getJournals(int year, int month) {
        List<Journal> journals = new ArrayList<Journal>();

        // Builds an exclusive id range from the year and month. For year 2016 and month 3,
        // monthStart is 20160300 and monthEnd is 20160400, so ids 20160301 through 20160399 match.
        int monthStart = year * 10000 + month * 100;
        int monthEnd = monthStart + 100;

        String sql = "SELECT * FROM " + TABLE_NAME
                + " WHERE " + COL_ID + ">" + monthStart + " AND " + COL_ID + "<" + monthEnd
                + " ORDER BY " + COL_ID + " ASC";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                Journal journal = loadJournal(cursor);
                journals.add(journal);
            }
        } finally {
            cursor.close();
            db.close();
        }

        return journals;
    }

    /**
     * Uses the same exclusive month range and ascending id order as the two-argument overload.
     */
    public List<Journal> getJournals(int year, int month, int day) {
        List<Journal> journals = new ArrayList<Journal>();

        int monthStart = year * 10000 + month * 100;
        int monthEnd = monthStart + 100;

        String sql = "SELECT * FROM " + TABLE_NAME
                + " WHERE " + COL_ID + ">" + monthStart + " AND " + COL_ID + "<" + monthEnd
                + " ORDER BY " + COL_ID + " ASC";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                Journal journal = loadJournal(cursor);
                journals.add(journal);
            }
        } finally {
            cursor.close();
            db.close();
        }

        return journals;
    }

    /**
     * Converts the id to its decimal string and delegates, so both overloads bind the same kind of
     * selection argument.
     */
    public Journal getJournal(long id) {
        String idStr = id + "";

        return getJournal(idStr);
    }

    /**
     * Looks up one row by a bound id parameter and returns null when no row matches. Only the
     * first row is read, which is enough because id is the primary key.
     */
    public Journal getJournal(String id) {
        Journal journal = null;

        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_ID + "=?";
        Log.d(TAG, "getJournal by sql: " + sql);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
        try {
            if (cursor.moveToNext()) {
                journal = loadJournal(cursor);
            }
        } finally {
            cursor.close();
            db.close();
        }

        Log.d(TAG, "select by id=" + id + ": " + journal);

        return journal;
    }

    /**
     * Fills a new Journal from the cursor's current row by walking its column names and matching
     * each one case-insensitively against the known columns. A column missing from the result
     * leaves that field at the Journal default, and extra columns are ignored.
     */
    private Journal loadJournal(Cursor cursor) {
        Journal journal = new Journal();

        for (String colName : cursor.getColumnNames()) {
            if (COL_ID.equalsIgnoreCase(colName)) {
                journal.setId(cursor.getLong(cursor.getColumnIndex(colName)));
            }
            if (COL_TEXT.equalsIgnoreCase(colName)) {
                journal.setText(cursor.getString(cursor.getColumnIndex(colName)));
            }
            if (COL_MOOD.equalsIgnoreCase(colName)) {
                journal.setMood(cursor.getInt(cursor.getColumnIndex(colName)));
            }
            if (COL_WEIGHT.equalsIgnoreCase(colName)) {
                journal.setWeight(cursor.getDouble(cursor.getColumnIndex(colName)));
            }
            if (COL_WAIST.equalsIgnoreCase(colName)) {
                journal.setWaist(cursor.getInt(cursor.getColumnIndex(colName)));
            }
            if (COL_PHOTO.equalsIgnoreCase(colName)) {
                journal.setPhotoTimestamp(cursor.getLong(cursor.getColumnIndex(colName)));
            }
        }

        return journal;
    }

    /**
     * Runs a full getJournal lookup, so each call opens and closes the database once.
     */
    public boolean exists(long id) {
        return null != getJournal(id);
    }

    /**
     * Ids of zero or below are rejected with false before any database access. Otherwise exists()
     * picks the path: an existing id is updated in place and a new one is inserted. The check and
     * the write use separate database opens.
     */
    public boolean insertOrUpdate(Journal journal) {
        boolean done = false;

        long id = journal.getId();
        if (id <= 0) {
            Log.e(TAG, "Journal invalid id: " + id + ", can not insert/update it!");
            return done;
        }

        if (exists(id)) {
            Log.i(TAG, "Journal already exists id db: id=" + id + ", so update it!");
            return (update(journal));
        } else {
            Log.i(TAG, "Journal insert: " + journal);
            return (insert(journal));
        }
    }

    /**
     * Writes one new row in its own transaction. mood is unboxed with intValue() before the try,
     * so a null mood throws out of this method instead of returning false.
     */
    private boolean insert(Journal journal) {
        ContentValues newRowValues = new ContentValues();
        // 主键ID值不能重复；若ID值重复，在这里是insert不进去的，但不会抛异常
        newRowValues.put(COL_ID, journal.getId());
        newRowValues.put(COL_TEXT, journal.getText());
        newRowValues.put(COL_MOOD, journal.getMood().intValue());
        newRowValues.put(COL_WEIGHT, journal.getWeight());
        newRowValues.put(COL_WAIST, journal.getWaist());
        newRowValues.put(COL_PHOTO, journal.getPhotoTimestamp());

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();

            // 返回主键ID值，即 row ID
            long row = db.insert(TABLE_NAME, null, newRowValues);
            // The journal's id is overwritten with the returned row id. When SQLite's insert fails
            // it returns -1, which becomes the id and makes the method return false.
            journal.setId(row);
            db.setTransactionSuccessful();
        } catch (final Exception e) {
            Log.e(TAG, "", e);
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

        // row ID < 0 is error, row ID == 0 should never happen
        return (journal.getId() > 0);
    }

    /**
     * Replaces every column except id in the row whose id matches. Returns true only if at least
     * one row changed; both "no matching row" and a logged exception give false.
     */
    private boolean update(Journal journal) {
        // update with a new value
        ContentValues updateValue = new ContentValues();
        updateValue.put(COL_TEXT, journal.getText());
        updateValue.put(COL_MOOD, journal.getMood().intValue());
        updateValue.put(COL_WEIGHT, journal.getWeight());
        updateValue.put(COL_WAIST, journal.getWaist());
        updateValue.put(COL_PHOTO, journal.getPhotoTimestamp());
        int affectedRows = 0;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();

            affectedRows = db.update(TABLE_NAME, updateValue, COL_ID + "=?", new String[]{journal.getId() + ""});
            db.setTransactionSuccessful();
        } catch (final Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

        return (affectedRows > 0);
    }

    /**
     * Rejects ids of zero or below, then deletes the matching row in a transaction. true means a
     * row was actually removed, so deleting an absent id returns false.
     */
    public boolean delete(long id) {
        boolean done = false;

        if (id <= 0) {
            Log.e(TAG, "Delete with invalid id: " + id);
            return done;
        }

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();

            int affectedRows = db.delete(TABLE_NAME, COL_ID + "=?", new String[]{id + ""});
            done = (affectedRows > 0);
            db.setTransactionSuccessful();
        } catch (final Exception e) {
            Log.e(TAG, "", e);
            done = false;
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

        return done;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this when the database is first created. The single CREATE TABLE
        // runs inside a transaction that is marked successful only if execSQL returns without
        // throwing.
        db.beginTransaction();
        try {
            // First, create the table
            execSQL(db, TABLE_CREATE);
            db.setTransactionSuccessful();
        } finally {
            // Transaction ready
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Equal versions and downgrades do nothing here.
        if (newVersion > oldVersion) {
            Log.w(TAG, "Upgrade database from version " + oldVersion + " to " + newVersion);
            if (oldVersion == 1 && newVersion == 2) {
                // Rows must be read before the rename, while they are still under the current
                // table name. They are read through the db argument rather than
                // getReadableDatabase, because this runs while the helper is opening that
                // database.
                List<Journal> oldJournals = getAllJournals(db);

                db.beginTransaction();
                try {
                    // First, alter the table
                    execSQL(db, TABLE_ALTER_FOR_V1);
                    // Then, create the new table
                    execSQL(db, TABLE_CREATE);

                    // Lastly, copy old data to new table
                    for (Journal oldJournal : oldJournals) {
                        // Each old row keeps its original id, because insert(db, ...) writes
                        // COL_ID explicitly. All inserts share this transaction with the rename
                        // and the create, so a thrown exception rolls all of them back together.
                        insert(db, oldJournal);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    // Transaction ready
                    db.endTransaction();
                }
            } else {
                // Any other version pair drops the table and recreates it empty, discarding all
                // stored journals.
                drop(db);
                onCreate(db);
            }
        }
    }

    /**
     * Runs the same query as the public getAllJournals, but on the caller's database. It closes
     * only the cursor and leaves the connection to the caller.
     */
    private List<Journal> getAllJournals(SQLiteDatabase db) {
        List<Journal> journals = new ArrayList<Journal>();

        String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + COL_ID + " ASC";

        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                Journal journal = loadJournal(cursor);
                journals.add(journal);
            }
        } finally {
            cursor.close();
        }

        return journals;
    }

    /**
     * Migration variant of insert. It starts no transaction and closes nothing, because it runs
     * inside onUpgrade's transaction on the database being upgraded.
     */
    private boolean insert(SQLiteDatabase db, Journal journal) {
        ContentValues newRowValues = new ContentValues();
        // 主键ID值不能重复；若ID值重复，在这里是insert不进去的，但不会抛异常
        newRowValues.put(COL_ID, journal.getId());
        newRowValues.put(COL_TEXT, journal.getText());
        newRowValues.put(COL_MOOD, journal.getMood().intValue());
        newRowValues.put(COL_WEIGHT, journal.getWeight());
        newRowValues.put(COL_WAIST, journal.getWaist());
        newRowValues.put(COL_PHOTO, journal.getPhotoTimestamp());

        // 返回主键ID值，即 row ID
        long row = db.insert(TABLE_NAME, null, newRowValues);
        journal.setId(row);

        // row ID < 0 is error, row ID == 0 should never happen
        return (journal.getId() > 0);
    }

    private void drop(SQLiteDatabase db) {
        Log.d(TAG, "Drop database");

        db.beginTransaction();
        try {
            execSQL(db, TABLE_DROP);
            db.setTransactionSuccessful();
        } finally {
            // Transaction ready
            db.endTransaction();
        }
    }

    /**
     * Runs each non-blank statement in order. A null or empty array, and any null or
     * whitespace-only entry, are skipped silently.
     */
    private void execSQL(SQLiteDatabase db, String... sqls) {
        if (sqls == null || sqls.length == 0) {
            return;
        }

        for (String sql : sqls) {
            if (null != sql && sql.trim().length() > 0) {
                db.execSQL(sql);
            }
        }
    }

}
