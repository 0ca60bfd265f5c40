/*
 * Stores pending tracking rows, each a query string and a session ID, in a dedicated SQLite
 * database, and fetches or prunes them by insert time. The base DAO supplies the ID and
 * insert-date columns and the generic select and delete. This class supplies the table name and
 * the mapping between entity and columns. Both time windows are measured back from the current
 * clock through border().
 */
package com.solvoria.android.sdk.common.track;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvoria.android.sdk.common.core.db.AbstractDao;
import com.solvoria.android.sdk.common.core.db.SimpleCursor;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 送信待ちの計測ログのテーブル
 */
class TrackDao extends AbstractDao<TrackEntity> {

	/**
	 * These names are shared by the CREATE statement, toMap and toEntity, so changing one here
	 * keeps all three in step.
	 */
	private static final String TABLE_NAME = "track";
	private static final String QUERY = "query";
	private static final String SESSION_ID = "session_id";

	static final String CREATE_TABLE = createTable(TABLE_NAME, QUERY + " TEXT," + SESSION_ID + " TEXT");

	TrackDao(Context context) {
		// Every instance shares the single helper returned by getInstance.
		super(TrackDbHelper.getInstance(context));
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected HashMap<String, Object> toMap(TrackEntity object) {
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put(QUERY, object.getQuery());
		values.put(SESSION_ID, object.getSessionId());
		return values;
	}

	@Override
	protected TrackEntity toEntity(SimpleCursor cursor) {
		return new TrackEntity(cursor.getString(QUERY), cursor.getString(SESSION_ID));
	}

	/**
	 * expiredSec 秒以内に保存したログを古い順に max 件まで取り出す
	 */
	List<TrackEntity> selectUnExpired(long expiredSec, int max) {
		// The border is inclusive here and rows come back in ID order. For example, expiredSec
		// 3600 with max 50 returns at most 50 rows saved within the last hour.
		return select(INSERT_DATE + " >= ? ORDER BY " + ID + " LIMIT ?",
				new String[] { border(expiredSec), String.valueOf(max) });
	}

	/**
	 * expiredSec 秒より前に保存したログを削除する
	 */
	boolean deleteExpired(long expiredSec) {
		// Uses the strict opposite comparison of selectUnExpired, so every row falls into exactly
		// one of the two.
		return delete(INSERT_DATE + " < ?", new String[] { border(expiredSec) });
	}

	private static String border(long expiredSec) {
		// The formatter is a shared static object, so access to it is serialized across threads.
		synchronized (mDateFormat) {
			// expiredSec is converted to milliseconds, so 86400 moves the border back one day. The
			// formatted text is then compared against the stored insert date.
			return mDateFormat.format(new Date(System.currentTimeMillis() - expiredSec * 1000));
		}
	}

	private static class TrackDbHelper extends SQLiteOpenHelper {

		private static TrackDbHelper instance;

		/**
		 * Creates one helper per process on first use, under the class lock. Keeping the
		 * application context stops the static field from holding an activity.
		 */
		static synchronized TrackDbHelper getInstance(Context context) {
			if (instance == null) {
				instance = new TrackDbHelper(context.getApplicationContext());
			}
			return instance;
		}

		private TrackDbHelper(Context context) {
			// Sets the database file name and schema version 1. A higher version would trigger
			// onUpgrade.
			super(context, "SolvoriaTrack.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created.
			db.execSQL(CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
