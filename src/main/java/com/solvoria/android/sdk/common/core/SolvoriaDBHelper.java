/*
 * Opens the Solvoria.db SQLite database, creates the user, tracking and log tables, and hands out
 * one shared helper to the DAOs. getInstance keeps the first helper built in the process, so later
 * calls reuse it whatever context they pass. Raising DB_VERSION makes onUpgrade drop the log and
 * tracking tables and create them again.
 */
package com.solvoria.android.sdk.common.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SolvoriaDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "Solvoria.db";

    /**
     * Any increase triggers onUpgrade, which empties CUSTOM_LOG and TRACK_INFO on devices that
     * hold an older version.
     */
    private static final int DB_VERSION = 8;

    private static SolvoriaDBHelper helper = null;

    /**
     * コンストラクタ
     * 
     * @param context
     */
    public SolvoriaDBHelper(Context context) {

        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * インスタンスを取得します。
     * 
     * @param context
     *            コンテキスト
     * @return DBヘルパー
     */
    public static synchronized SolvoriaDBHelper getInstance(Context context) {

        // Because the method is synchronized, concurrent first calls build only one helper.
        if (helper == null) {
            helper = new SolvoriaDBHelper(context);
        }

        return helper;
    }

    /**
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.beginTransaction();

        // IF NOT EXISTS lets onUpgrade call this again without touching tables that survive.
        // CUSTOM_LOG's column order must match the DAO's positional insert and reads.
        try {

            // ユーザー情報テーブル
            db.execSQL("CREATE TABLE IF NOT EXISTS USER_INFO ( _ID INTEGER PRIMARY KEY AUTOINCREMENT, USER_ID TEXT NOT NULL, TOKEN TEXT, TICKET TEXT, APPDATA TEXT, CREATE_DATE INTEGER NOT NULL, UPDATE_DATE INTEGER NOT NULL)");

            // トラッキング情報テーブル
            db.execSQL("CREATE TABLE IF NOT EXISTS TRACK_INFO ( _ID INTEGER PRIMARY KEY AUTOINCREMENT, QUERY TEXT, SESSIONID TEXT, CREATE_DATE INTEGER NOT NULL, UPDATE_DATE INTEGER NOT NULL)");

            // ログ情報
            db.execSQL("CREATE TABLE IF NOT EXISTS CUSTOM_LOG ( _ID INTEGER PRIMARY KEY AUTOINCREMENT, TIME TEXT, MESSAGE TEXT, CREATE_DATE INTEGER NOT NULL, UPDATE_DATE INTEGER NOT NULL)");

            db.setTransactionSuccessful();

        } catch (Exception e) {
            // Any SQL error stops creation, and endTransaction then rolls back because the success
            // flag was never set.
            throw new RuntimeException("データベースの初期化に失敗しました。", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // USER_INFO is not dropped, so its rows survive an upgrade.
        if (oldVersion < newVersion) {
            // テーブルを削除して、新しいデータベースを作成
            db.execSQL("DROP TABLE IF EXISTS CUSTOM_LOG;");
            db.execSQL("DROP TABLE IF EXISTS TRACK_INFO;");
        }
        // Runs even when oldVersion is not lower; the IF NOT EXISTS clauses recreate only the
        // dropped tables.
        onCreate(db);
    }
}
