/*
 * Opens the purchase SQLite database and creates the payload table on first use. A single instance
 * is built lazily and then reused by every later caller.
 */
package com.solvoria.android.sdk.purchase.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class PurchaseDbHelper extends SQLiteOpenHelper {
    public static final String TAG = PurchaseDbHelper.class.getSimpleName();

    private static final String DB_NAME = "PurchaseCoin2.db";
    private static final int DB_VERSION = 1;

    private static PurchaseDbHelper instance = null;

    /**
     * Synchronized, so concurrent first calls cannot build two helpers.
     */
    static synchronized PurchaseDbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the static instance does not keep a caller's
            // Activity alive.
            instance = new PurchaseDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private PurchaseDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(PayloadDao.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade runs the same table-creation statement again.
        onCreate(db);
    }
}
