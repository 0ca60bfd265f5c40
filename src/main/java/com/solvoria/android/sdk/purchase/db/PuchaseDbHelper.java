/*
 * Lazily creates one SQLiteOpenHelper for the PurchaseCoin.db file, which the DAO constructors
 * share, and creates the consume, purchase and payload tables in it on first open.
 */
package com.solvoria.android.sdk.purchase.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class PuchaseDbHelper extends SQLiteOpenHelper {

    // デバッグ用
    public static final String TAG = PuchaseDbHelper.class.getSimpleName();

    // DB情報を設定
    private static final String DB_NAME = "PurchaseCoin.db";
    private static final int DB_VERSION = 2;

    private static PuchaseDbHelper instance = null;

    synchronized static PuchaseDbHelper getInstance(Context context) {
        if(instance == null) {
            // Keeps the application context so the singleton does not retain the caller's
            // Activity.
            instance = new PuchaseDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private PuchaseDbHelper(Context context) {
        // DB名を設定
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ConsumeDao.CREATE_TABLE);
        db.execSQL(PurchaseDao.CREATE_TABLE);
        db.execSQL(PayloadDao.CREATE_TABLE);
    }

    /**
     * Any version change reruns only the three creation statements; no table is dropped or
     * migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // テーブルを生成
        onCreate(db);
    }
}
