/*
 * Stores a checklist of product categories in a local SQLite table, seeded from two bundled JSON
 * resources when the database is first created. readCategories parses those resources into
 * Category objects. onCreate builds the table, then onInit inserts them in one transaction, so row
 * ids follow resource order. Afterwards the app reads categories back, filtered by type, id or
 * flag, and toggles each row's prepared and expected flags, stored as 0 or 1. Every public method
 * opens and closes its own database handle. A version increase drops the table and reseeds it,
 * replacing both flags with the values built from the resources.
 */
package com.ralnetra.haoyun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralnetra.haoyun.R;
import com.ralnetra.haoyun.bean.Category;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDBHelper extends SQLiteOpenHelper {
    private static final String TAG = CategoryDBHelper.class.getSimpleName();

    /** Database Name */
    private static final String DB_NAME = "category.db";
    /** Database Version Code */
    private static final int DB_VERSION = 1;
    /** Table Name */
    private static final String TABLE_NAME = "category";
    /** Columns of CREATE TABLE */
    private static final String COL_ID = "id";
    private static final String COL_NAME = "name";
    private static final String COL_TYPE = "type";
    private static final String COL_GUIGE = "guige";
    /**
     * Holds the products as one string: Category.getProductsAsString produces it on insert, and it
     * goes back to setProducts as text on load.
     */
    private static final String COL_PRODUCTS = "products";
    /**
     * Prepared and expected flags are INTEGER 1 for true and 0 for false; readers treat only 1 as
     * true.
     */
    private static final String COL_PREPARED = "prepared";
    private static final String COL_EXPECTED = "expected";
    /** SQL of CREATE TABLE */
    private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + "(" + COL_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + COL_NAME + " VARCHAR, " + COL_TYPE
            + " VARCHAR, " + COL_GUIGE + " VARCHAR, " + COL_PRODUCTS + " VARCHAR, " + COL_PREPARED
            + " INTEGER, " + COL_EXPECTED + " INTEGER)";
    /** SQL of DROP TABLE */
    private static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /** application context */
    private Context _context = null;

    public CategoryDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // onCreate seeds from raw resources through the kept context.
        this._context = context;
    }

    /**
     * This overload also keeps the context, since onCreate needs it to open the raw resources
     * whatever file name or version is passed.
     */
    public CategoryDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this._context = context;
    }

    /**
     * Set product category {@code Category} as expected to buy.
     * @param category new expected category.
     * @param expected expected switch.
     */
    public void setExpected(final Category category, boolean expected) {
        Log.d(TAG, "setExpected: category=" + category + ", expected=" + expected);

        // The in-memory category changes only after the database reports at least one updated row,
        // so a failed or unmatched update leaves both unchanged.
        if (setExpected(category.getName(), category.getType(), expected)) {
            category.setExpected(expected);
            Log.d(TAG, "setExpected success: category=" + category);
        }
    }

    /**
     * Set product category as expected to buy.
     * @param categoryTitle Product category title.
     */
    private boolean setExpected(final String categoryTitle, final String categoryType, boolean expected) {
        // A null or empty title is rejected before any database handle is opened.
        if (StringUtils.isNullOrEmpty(categoryTitle)) {
            Log.w(TAG, "setExpected with invalid category_title: " + categoryTitle);
            return false;
        }

        ContentValues value = new ContentValues();
        value.put(COL_EXPECTED, expected ? 1 : 0);

        int count = 0;
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            database.beginTransaction();

            // Without a type, every row with that name is updated; for example, a name stored
            // under both motherItems and babyItems changes in both rows, while passing "babyItems"
            // narrows the update to one.
            if(StringUtils.isNullOrEmpty(categoryType)) {
                count = database.update(TABLE_NAME, value, COL_NAME + "=?", new String[] {categoryTitle});
            } else {
                count = database.update(TABLE_NAME, value, COL_NAME + "=? AND " + COL_TYPE + "=?", new String[] {categoryTitle, categoryType});
            }

            database.setTransactionSuccessful();
            Log.d(TAG, "setExpected " + count + " rows!");
        } catch (Exception e) {
            // A failure skips setTransactionSuccessful, so endTransaction in the finally block
            // rolls the update back and count stays 0.
            Log.e(TAG, "", e);

        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }

        // True only if the update matched at least one row.
        return count > 0;
    }

    /**
     * Set product category {@code Category} as prepared to buy.
     * @param category new prepared category.
     * @param prepared prepared switch.
     */
    public void setPrepared(final Category category, boolean prepared) {
        Log.d(TAG, "setPrepared: category=" + category + ", prepared=" + prepared);

        // Same order as setExpected: the database first, then the object, and the object only on
        // success.
        if (setPrepared(category.getName(), category.getType(), prepared)) {
            category.setPrepared(prepared);
            Log.d(TAG, "setPrepared success: category=" + category);
        }
    }

    /**
     * Set product category as a prepared one.
     * @param categoryTitle Product category name.
     * @param prepared false or true.
     */
    private boolean setPrepared(final String categoryTitle, final String categoryType, boolean prepared) {
        if (StringUtils.isNullOrEmpty(categoryTitle)) {
            Log.w(TAG, "setPrepared with invalid category_title: " + categoryTitle);
            return false;
        }

        ContentValues value = new ContentValues();
        value.put(COL_PREPARED, prepared ? 1 : 0);

        int count = 0;
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            database.beginTransaction();

            // Same name-only versus name-and-type matching as setExpected, applied to the prepared
            // column.
            if(StringUtils.isNullOrEmpty(categoryType)) {
                count = database.update(TABLE_NAME, value, COL_NAME + "=?", new String[] {categoryTitle});
            } else {
                count = database.update(TABLE_NAME, value, COL_NAME + "=? AND " + COL_TYPE + "=?", new String[] {categoryTitle, categoryType});
            }

            database.setTransactionSuccessful();
            Log.d(TAG, "setPrepared " + count + " rows!");
        } catch (Exception e) {
            Log.e(TAG, "", e);

        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }

        // False covers an empty title, no matching row or a thrown error alike.
        return count > 0;
    }

    /**
     * Get all the product categories.
     * @return A list of {@code Category} object
     */
    public List<Category> getAllCategories() {
        List<Category> list = new ArrayList<Category>();

        // Ordering by id returns categories in seed order: motherItems, babyItems, otherItems,
        // then newBornItems, each in its array order.
        String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + COL_ID + " ASC";

        SQLiteDatabase database = getReadableDatabase();

        Cursor cursor = database.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                list.add(loadCategory(cursor));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                database.close();
            }
        }

        Log.d(TAG, "getAllCategories(): " + list.size());
        return list;
    }

    /**
     * Get the product categories of current type.
     * @param type Product category type.
     * @return A list of {@code Category} object
     */
    public List<Category> getCategories(final String type) {
        List<Category> list = new ArrayList<Category>();

        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_TYPE + "=? ORDER BY " + COL_ID + " ASC";

        SQLiteDatabase database = getReadableDatabase();

        // A null type becomes the text "null" through String.valueOf, so it matches only rows
        // holding that literal text, not rows with a NULL type.
        Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(type) });
        try {
            while (cursor.moveToNext()) {
                list.add(loadCategory(cursor));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                database.close();
            }
        }

        Log.d(TAG, "getCategories("+type+"): " + list.size());

        return list;
    }

    /**
     * Get all expected categories.
     * @return A list of {@code Category} object
     */
    public List<Category> getAllExpectedCategories() {
        List<Category> list = new ArrayList<Category>();

        // Only rows whose flag is exactly 1 are listed, matching how loadCategory reads the flag.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_EXPECTED + "=1 ORDER BY " + COL_ID + " ASC";

        SQLiteDatabase database = getReadableDatabase();

        Cursor cursor = database.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                list.add(loadCategory(cursor));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                database.close();
            }
        }

        return list;
    }

    /**
     * Get all prepared categories.
     * @return A list of {@code Category} object
     */
    public List<Category> getAllPreparedCategories() {
        List<Category> list = new ArrayList<Category>();

        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_PREPARED + "=1 ORDER BY " + COL_ID + " ASC";

        SQLiteDatabase database = getReadableDatabase();

        Cursor cursor = database.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                list.add(loadCategory(cursor));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                database.close();
            }
        }

        return list;
    }

    /**
     * Get the product category of the given id.
     * @return A product category object
     */
    public Category getCategory(final long id) {
        Category object = null;

        // The long id is written into the SQL text; at most one row is read, and null is returned
        // when no row has that id.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_ID + "=" + id;

        SQLiteDatabase database = getReadableDatabase();

        Cursor cursor = database.rawQuery(sql, null);
        try {
            if (cursor.moveToNext()) {
                object = loadCategory(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                database.close();
            }
        }

        Log.d(TAG, "select by id="+ id + ": " + object);
        return object;
    }

    /**
     * Load current product category record to be a {@code Category} object.
     * @return a {@code Category} object
     */
    private Category loadCategory(final Cursor cursor) {
        Category object = new Category();

        // Columns are matched by name, ignoring case, so SELECT * column order does not matter; a
        // missing column leaves that field as the Category constructor set it.
        for (String column : cursor.getColumnNames()) {
            if (COL_ID.equalsIgnoreCase(column)) {
                object.setId(cursor.getLong(cursor.getColumnIndex(column)));
            }

            if (COL_NAME.equalsIgnoreCase(column)) {
                object.setName(cursor.getString(cursor.getColumnIndex(column)));
            }

            if (COL_TYPE.equalsIgnoreCase(column)) {
                object.setType(cursor.getString(cursor.getColumnIndex(column)));
            }

            if (COL_GUIGE.equalsIgnoreCase(column)) {
                object.setGuige(cursor.getString(cursor.getColumnIndex(column)));
            }

            if (COL_PRODUCTS.equalsIgnoreCase(column)) {
                object.setProducts(cursor.getString(cursor.getColumnIndex(column)));
            }

            if (COL_PREPARED.equalsIgnoreCase(column)) {
                // Any stored value other than 1 reads as false.
                object.setPrepared(1 == cursor.getInt(cursor.getColumnIndex(column)));
            }

            if (COL_EXPECTED.equalsIgnoreCase(column)) {
                object.setExpected(1 == cursor.getInt(cursor.getColumnIndex(column)));
            }
        }

        return object;
    }

    /**
     * Writes through the handle passed to onCreate and joins onInit's transaction; it opens no
     * database of its own.
     */
    private boolean insert(SQLiteDatabase database, Category object) {
        // Categories without a name are not stored, and false is returned.
        if (StringUtils.isNullOrEmpty(object.getName())) {
            Log.w(TAG, "Insert with invalid category: "+object);
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(COL_NAME, object.getName());
        values.put(COL_TYPE, object.getType());
        values.put(COL_GUIGE, object.getGuige());
        values.put(COL_PRODUCTS, object.getProductsAsString());
        values.put(COL_PREPARED, object.isPrepared() ? 1 : 0);
        values.put(COL_EXPECTED, object.isExpected() ? 1 : 0);

        // Stays -1 if insert throws; SQLiteDatabase.insert itself also returns -1 on failure, so
        // both cases give false.
        long id = -1;
        try {
            id = database.insert(TABLE_NAME, null, values);
            Log.d(TAG, "Insert: category="+object+", and return: id=" + id);

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return id > 0;
    }

    /**
     * Read product categories from the raw resources born_items and newborn_items.
     */
    private List<Category> readCategories() {
        List<Category> list = new ArrayList<Category>();

        /* read categories from raw resource born_items as JSONFormat */
        InputStream stream = _context.getResources().openRawResource(R.raw.born_items);
        // Each resource is parsed in its own try, so a JSON error in born_items loses only that
        // file's entries not yet added, and newborn_items is still read.
        try {
            String json = FileUtils.readAsString(stream);
            JSONObject object = new JSONObject(json);

            /* categories of mother */
            JSONArray categories = object.optJSONArray("motherItems");
            // A missing array gives null from optJSONArray and is skipped; entries that are not
            // objects give null from optJSONObject and are skipped too.
            if (categories != null) {
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject temp = categories.optJSONObject(i);
                    if (temp != null) {
                        list.add(new Category("motherItems", temp));
                    }
                }
            }

            /* categories of baby */
            categories = object.optJSONArray("babyItems");
            if (categories != null) {
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject temp = categories.optJSONObject(i);
                    if (temp != null) {
                        list.add(new Category("babyItems", temp));
                    }
                }
            }

            /* categories of other */
            categories = object.optJSONArray("otherItems");
            if (categories != null) {
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject temp = categories.optJSONObject(i);
                    if (temp != null) {
                        list.add(new Category("otherItems", temp));
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        /* read categories from raw resource newborn_items as JSONFormat */
        stream = _context.getResources().openRawResource(R.raw.newborn_items);
        try {
            String json = FileUtils.readAsString(stream);
            JSONObject object = new JSONObject(json);

            /* categories of newborn */
            JSONArray categories = object.optJSONArray("newBornItems");
            if (categories != null) {
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject temp = categories.optJSONObject(i);
                    if (temp != null) {
                        list.add(new Category("newBornItems", temp));
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        // May be partial or empty after parse errors; an empty list makes onInit insert nothing.
        return list;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Table creation commits in its own transaction before seeding, so the table exists even
        // if no category is inserted.
        db.beginTransaction();
        try {
            /* create table */
            execSQL(db, TABLE_CREATE);

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

        // Seeding happens only here, which runs on first creation and again after onUpgrade drops
        // the table.
        onInit(db);
    }

    /**
     * Load product categories to database when creating the table.
     */
    private void onInit(SQLiteDatabase db) {
        // Failed inserts return false and are ignored, so one bad category neither stops the rest
        // nor rolls back the batch.
        List<Category> categories = this.readCategories();

        // With nothing to insert, no transaction is opened.
        if (!categories.isEmpty()) {
            db.beginTransaction();
            try {
                for(Category object : categories) {
                    insert(db, object);
                }

                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /* Upgrade database */
        if (newVersion > oldVersion) {
            Log.w(TAG, "Upgrade database from version " + oldVersion + " to " + newVersion);

            // Dropping and re-running onCreate rebuilds the table from the resources, so every
            // prepared and expected flag the user set is reset.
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
