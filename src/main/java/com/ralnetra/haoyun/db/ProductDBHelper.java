/*
 * Holds a product catalog in SQLite that is seeded on creation from two bundled JSON raw
 * resources, then read, filtered and flagged. onCreate builds the table, and onInit parses both
 * resources through readProducts and inserts every product in one transaction. Every public query
 * adds a fixed brand filter, so rows of two brand values stay stored but are never returned. The
 * only public write is setExpected, which stores the expected flag as 0 or 1 and copies it onto
 * the Product object only after the database update succeeds. Any version upgrade drops the table
 * and reseeds it.
 */
package com.ralnetra.haoyun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralnetra.haoyun.R;
import com.ralnetra.haoyun.bean.Product;
import com.ralnetra.haoyun.util.FileUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDBHelper extends SQLiteOpenHelper {
    private static final String TAG = ProductDBHelper.class.getSimpleName();

    /**
     * SQL fragment placed after WHERE in every public query. It excludes rows whose brand is one
     * of the two listed values, and also rows whose brand is NULL, because NOT IN yields NULL for
     * them.
     */
    private static final String EXTRA_SELECT_FILTER = " brand not in ('新安怡', 'Maxi-Cosi') ";

    private static final String DB_NAME = "product.db";
    /**
     * Any increase makes onUpgrade drop and reseed the table, which discards stored expected
     * flags.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_NAME = "product";
    private static final String COL_ID = "id";
    private static final String COL_NAME = "name";
    private static final String COL_PRICE = "price";
    private static final String COL_BRAND = "brand";
    private static final String COL_GUIGE = "guige";
    private static final String COL_ORIGIN = "origin";
    private static final String COL_SKU = "sku";
    private static final String COL_EXPECTED = "expected";

    private static final String TABLE_CREATE =
            "CREATE TABLE "
                    + TABLE_NAME + "("
                    + COL_ID + " INTEGER PRIMARY KEY NOT NULL, " // product_id 为主键，不能重复
                    + COL_NAME + " VARCHAR, " // product_name
                    + COL_PRICE + " INTEGER, " // product_price
                    + COL_BRAND + " VARCHAR, " // product_brand
                    + COL_GUIGE + " VARCHAR, " // product_guige
                    + COL_ORIGIN + " VARCHAR, " // product_origin
                    + COL_SKU + " INTEGER, " // product_sku
                    + COL_EXPECTED + " INTEGER" // product_expected
                    + ")";

    private static final String TABLE_DROP =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Stored so that readProducts can open raw resources while onCreate seeds the table.
     */
    private Context _context = null;

    public ProductDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

        _context = context;
    }

    public ProductDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Writes to the database first and changes p only if at least one row was updated, so a failed
     * write leaves the object matching the table.
     */
    public void setExpected(Product p, boolean expected) {
        Log.d(TAG, "setExpected: product=" + p + ", expected=" + expected);

        boolean done = setExpected(p.getId(), expected);
        if (done) {
            p.setExpected(expected);
            Log.d(TAG, "setExpected success: product=" + p);
        }
    }

    /**
     * Negative ids are rejected, while zero is accepted. expected is stored as 1 or 0. The result
     * is true only if a row with this id existed and was updated.
     */
    private boolean setExpected(int id, boolean expected) {
        boolean done = false;

        if (0 > id) {
            Log.w(TAG, "setExpected with invalid product_id: " + id);
            return done;
        }

        int affectedRows = 0;
        // update with a new value
        ContentValues updateValue = new ContentValues();
        updateValue.put(COL_EXPECTED, expected ? 1 : 0);
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();

            affectedRows = db.update(TABLE_NAME, updateValue, COL_ID + "=?", new String[]{id + ""});
            db.setTransactionSuccessful();

            Log.d(TAG, "Updated " + affectedRows + " rows!");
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
     * Returns all rows that pass the brand filter, in ascending id order. The cursor and the
     * database are closed before returning.
     */
    public List<Product> getAllProducts() {
        List<Product> products = new ArrayList<Product>();

        String sql = "SELECT * FROM " + TABLE_NAME
                + " WHERE " + EXTRA_SELECT_FILTER
                + " ORDER BY " + COL_ID + " ASC";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                Product p = loadProduct(cursor);
                products.add(p);
            }
        } finally {
            cursor.close();
            db.close();
        }

        return products;
    }

    /**
     * Works like getAllProducts but keeps only rows whose expected column equals 1.
     */
    public List<Product> getAllExpectedProducts() {
        List<Product> products = new ArrayList<Product>();

        String sql = "SELECT * FROM " + TABLE_NAME
                + " WHERE " + EXTRA_SELECT_FILTER + " AND "
                + COL_EXPECTED + "=1"
                + " ORDER BY " + COL_ID + " ASC";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                Product p = loadProduct(cursor);
                products.add(p);
            }
        } finally {
            cursor.close();
            db.close();
        }

        return products;
    }

    /**
     * id is an int, so concatenating it into the SQL can only add digits and a sign. Returns null
     * both when no row has this id and when the brand filter excludes the row.
     */
    public Product getProduct(int id) {
        Product p = null;

        String sql = "SELECT * FROM " + TABLE_NAME
                + " WHERE " + EXTRA_SELECT_FILTER + " AND "
                + COL_ID + "=" + id;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.moveToNext()) {
                p = loadProduct(cursor);
            }
        } finally {
            cursor.close();
            db.close();
        }

        Log.d(TAG, "select by id=" + id + ": " + p);

        return p;
    }

    /**
     * Builds a Product from the cursor's current row by matching each column name
     * case-insensitively. Columns absent from the result keep the Product defaults.
     */
    private Product loadProduct(Cursor cursor) {
        Product p = new Product();

        for (String colName : cursor.getColumnNames()) {
            if (COL_ID.equalsIgnoreCase(colName)) {
                p.setId(cursor.getInt(cursor.getColumnIndex(colName)));
            }
            if (COL_NAME.equalsIgnoreCase(colName)) {
                p.setName(cursor.getString(cursor.getColumnIndex(colName)));
            }
            if (COL_PRICE.equalsIgnoreCase(colName)) {
                p.setPrice(cursor.getInt(cursor.getColumnIndex(colName)));
            }
            if (COL_BRAND.equalsIgnoreCase(colName)) {
                p.setBrand(cursor.getString(cursor.getColumnIndex(colName)));
            }
            if (COL_GUIGE.equalsIgnoreCase(colName)) {
                p.setGuige(cursor.getString(cursor.getColumnIndex(colName)));
            }
            if (COL_ORIGIN.equalsIgnoreCase(colName)) {
                p.setOrigin(cursor.getString(cursor.getColumnIndex(colName)));
            }
            if (COL_SKU.equalsIgnoreCase(colName)) {
                p.setSku(cursor.getInt(cursor.getColumnIndex(colName)));
            }
            if (COL_EXPECTED.equalsIgnoreCase(colName)) {
                // Only a stored value of exactly 1 counts as expected; 0 or any other number gives
                // false.
                p.setExpected(1 == cursor.getInt(cursor.getColumnIndex(colName)));
            }
        }

        return p;
    }

    /**
     * Seeding insert that onInit uses on the database being created. It neither opens, closes nor
     * starts a transaction, and relies on the caller's. A negative id returns false without
     * touching the table, and any exception is logged and also reported as false.
     */
    private boolean insert(SQLiteDatabase db, Product product) {
        if (0 > product.getId()) {
            Log.w(TAG, "Insert with invalid id: " + product.getId());
            return false;
        }

        // prepare the new row's values
        ContentValues newRowValues = new ContentValues();
        // 主键ID值不能重复；若ID值重复，在这里是insert不进去的，但不会抛异常
        newRowValues.put(COL_ID, product.getId());
        newRowValues.put(COL_NAME, product.getName());
        newRowValues.put(COL_PRICE, product.getPrice());
        newRowValues.put(COL_BRAND, product.getBrand());
        newRowValues.put(COL_GUIGE, product.getGuige());
        newRowValues.put(COL_ORIGIN, product.getOrigin());
        newRowValues.put(COL_SKU, product.getSku());
        newRowValues.put(COL_EXPECTED, product.isExpected() ? 1 : 0);

        // 返回主键ID值，即 row ID
        long row = -1;
        try {
            row = db.insert(TABLE_NAME, null, newRowValues);
            Log.d(TAG, "Insert: product_id=" + product.getId() + ", return id: " + row);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        // row ID < 0 is error, row ID == 0 should never happen
        return (row > 0);
    }

    /**
     * Rewrites every column except id in the matching row, in its own transaction. Returns false
     * for a negative id, for no matching row, or after a logged exception.
     */
    private boolean update(Product product) {
        if (0 > product.getId()) {
            Log.w(TAG, "Update with invalid product_id: " + product.getId());
            return false;
        }

        int affectedRows = 0;
        // update with a new value
        ContentValues updateValue = new ContentValues();
        updateValue.put(COL_NAME, product.getName());
        updateValue.put(COL_PRICE, product.getPrice());
        updateValue.put(COL_BRAND, product.getBrand());
        updateValue.put(COL_GUIGE, product.getGuige());
        updateValue.put(COL_ORIGIN, product.getOrigin());
        updateValue.put(COL_SKU, product.getSku());
        updateValue.put(COL_EXPECTED, product.isExpected() ? 1 : 0);
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();

            affectedRows = db.update(TABLE_NAME, updateValue, COL_ID + "=?", new String[]{product.getId() + ""});
            db.setTransactionSuccessful();

            Log.d(TAG, "Updated " + affectedRows + " rows!");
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
     * Removes the row with this id in a transaction and returns true only when a row was deleted.
     * Negative ids return false at once.
     */
    private boolean delete(int id) {
        if (0 > id) {
            Log.e(TAG, "Delete with invalid product_id: " + id);
            return false;
        }

        int affectedRows = 0;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();

            affectedRows = db.delete(TABLE_NAME, COL_ID + "=?", new String[]{id + ""});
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
     * Parses one raw resource as a JSON object with a products array and builds a Product from
     * each object element. Non-object elements are skipped, a missing array gives an empty list,
     * and a JSONException is logged and returns whatever was collected up to that point.
     */
    private List<Product> readProducts(int resId) {
        List<Product> products = new ArrayList<Product>();

        InputStream inputStream = _context.getResources().openRawResource(resId);
        String data = null;
        try {
            data = FileUtils.readAsString(inputStream);
            JSONObject json = new JSONObject(data);
            // json start
            JSONArray products_json = json.optJSONArray("products");
            if (null != products_json) {
                for (int i = 0; i < products_json.length(); i++) {
                    JSONObject product_json = products_json.optJSONObject(i);
                    if (null != product_json) {
                        Product p = new Product(product_json);
                        products.add(p);
                    }
                }
            }
            // json end
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        return products;
    }

    /**
     * Joins the products from both resources, the first file first, and inserts them in one
     * transaction. db.insert reports a conflict by returning -1 rather than throwing, so a
     * duplicate id keeps the first product and the remaining ones still go in. Nothing is written
     * when both lists are empty.
     */
    private void onInit(SQLiteDatabase db) {
        List<Product> products = new ArrayList<Product>();
        products.addAll(readProducts(R.raw.products));
        products.addAll(readProducts(R.raw.newborn_products));

        if (!products.isEmpty()) {
            db.beginTransaction();
            try {
                for (Product p : products) {
                    insert(db, p);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates the table, then seeds it through onInit. Both steps use the database object that
        // SQLiteOpenHelper passes in.
        db.beginTransaction();
        try {
            // First, create the table
            execSQL(db, TABLE_CREATE);
            db.setTransactionSuccessful();
        } finally {
            // Transaction ready
            db.endTransaction();
        }

        // Init the table
        onInit(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade, from any old version, drops the table and rebuilds it through onCreate.
        // The table is therefore reseeded from the raw resources, and previous expected flags are
        // lost.
        if (newVersion > oldVersion) {
            Log.w(TAG, "Upgrade database from version " + oldVersion + " to " + newVersion);

            drop(db);
            onCreate(db);
        }
    }

    /**
     * The DROP uses IF EXISTS, so it succeeds even if the table was never created.
     */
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
