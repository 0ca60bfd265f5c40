/*
 * Opens the SolvoriaTicket.db SQLite database through one shared helper per process. On first
 * creation it builds the SSO ticket table and the ticket table from the CREATE_TABLE statements
 * their DAO classes provide.
 */
package com.solvoria.android.sdk.common.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Ticket/SSOTicket保存のSqliteDbクラスです。
 *
 */
class SolvoriaTicketDbHelper extends SQLiteOpenHelper{
	public static final String TAG = SolvoriaTicketDbHelper.class.getSimpleName();
	private static final String DB_NAME = "SolvoriaTicket.db";
	private static final int DB_VERSION = 1;
	/**
	 * dbをインスタンス化します。
	 * @param context アプリケーションコンテキスト
	 */
	static synchronized SolvoriaTicketDbHelper getInstance(Context context) {
		// Synchronized and built from the application context only, so all callers share one
		// helper and no activity context is held.
		if (instance == null) {
			instance = new SolvoriaTicketDbHelper(context.getApplicationContext());
		}
		return instance;
	}
	
	private SolvoriaTicketDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	private static SolvoriaTicketDbHelper instance = null;

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SSOTicketDao.CREATE_TABLE);
		db.execSQL(TicketDao.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

}
