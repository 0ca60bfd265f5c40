/*
 * Reads, inserts and deletes rows of the TRACK_INFO table through the shared SolvoriaDBHelper,
 * mapping each row to a SolvoriaTrackInfo. Public methods get the database themselves and wrap
 * writes in a committed transaction. The selectById overload that takes a database lets a caller
 * run the query on a database it already holds. Rows are mapped by column position, so the table's
 * column order (id, query, session ID, create date, update date) must match createDtoFromCursor.
 * All data methods are synchronized on the DAO instance.
 */
package com.solvoria.android.sdk.common.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.solvoria.android.sdk.common.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * TRACK_INFOテーブルを操作するクラスです。
 *
 */
class SolvoriaTracInfoDao {

	/**
	 * Used only to reach the shared database helper on each call.
	 */
	private final Context context;

	
	/**
	 * コンストラクタ
	 * @param context
	 */
	public SolvoriaTracInfoDao(Context context) {
		this.context = context;
	}

	/**
	 * 指定されたIDを持つテーブル情報を取得する。
	 * 
	 * @param id 取得対象のID
	 * @return IDに対応したデータを保持しているDTO　IDに対応したデータがない場合はnullを返す。
	 */
	public synchronized SolvoriaTrackInfo selectById(long id) {
		SQLiteDatabase db = SolvoriaDBHelper.getInstance(context).getReadableDatabase();
		
		db.beginTransaction();
		try {
			return selectById(id, db);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 指定されたIDを持つテーブル情報を取得する。
	 * 
	 * @param id 取得対象のID
	 * @param db データベース
	 * @return IDに対応したデータを保持しているDTO　IDに対応したデータがない場合はnullを返す。
	 */
	public synchronized SolvoriaTrackInfo selectById(long id, SQLiteDatabase db) {

		String query;
		// The ID is bound as a string parameter rather than concatenated into the SQL.
		query ="select * from TRACK_INFO where _ID = ?";

		String[] bindParams;
		bindParams = new String[]{String.valueOf(id)};

		Cursor c = null;
		try {
			c = db.rawQuery(query, bindParams);

			int recordCount = c.getCount();
			// No matching row gives null. Otherwise only the first row is mapped.
			if (recordCount == 0) {
				return null;
			}

			c.moveToFirst();
			return createDtoFromCursor(c);

		} finally {
			if(c!=null) c.close();
		}
	}

	/**
	 * 全てのtrackInfoの情報を取得する。
	 * @return 全てのtrackInfoの情報を保持しているDTOのリスト
	 */
	public synchronized List<SolvoriaTrackInfo> selectList() {
		String query;
		SQLiteDatabase db = SolvoriaDBHelper.getInstance(context).getReadableDatabase();
		// Ascending by update time, with creation time breaking ties, so the oldest-updated row
		// comes first.
		query ="select * from TRACK_INFO order by UPDATE_DATE, CREATE_DATE";

		String[] bindParams;
		bindParams = new String[0];

		Cursor c = null;
		try {
			c = db.rawQuery(query, bindParams);

			List<SolvoriaTrackInfo> dtoList;
			int recordCount = c.getCount();
			// An empty table yields an empty list, not null.
			if (recordCount == 0) {
				dtoList = new ArrayList<SolvoriaTrackInfo>();
				return dtoList;
			}

			c.moveToFirst();
			dtoList = new ArrayList<SolvoriaTrackInfo>(recordCount);

			// Runs recordCount times, mapping the current row and then advancing the cursor.
			for(int i = 0; i < recordCount; i++){
				final SolvoriaTrackInfo dto = createDtoFromCursor(c);
				dtoList.add(dto);
				c.moveToNext();
			}

			return dtoList;

		} finally {
			if(c!=null) c.close();
		}
	}


	/**
	 * 新しいtrackinfoを作成する。
	 * @param trackinfoDto 新しいtrackinfo情報を保持しているDTO
	 * @return 挿入された行のID
	 */
	public synchronized long insert(SolvoriaTrackInfo trackinfoDto) {
		SQLiteDatabase db = SolvoriaDBHelper.getInstance(context).getWritableDatabase();
		
		db.beginTransaction();
		try {
			long ret = insert(trackinfoDto, db);
			db.setTransactionSuccessful();
			return ret;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 新しいtrackinfoを作成する。
	 * @param trackinfoDto 新しいtrackinfo情報を保持しているDTO
	 * @param db データベース
	 * @return 挿入された行のID
	 */
	private synchronized long insert(SolvoriaTrackInfo trackinfoDto, SQLiteDatabase db) {

		String sql;
		// Five positional values in table column order. Null is bound for _ID, and executeInsert
		// returns the new row's ID.
		sql = "insert into TRACK_INFO values (?, ?, ?, ?, ?)";
		SQLiteStatement stmt = db.compileStatement(sql);
		
		try {
			Object[] bindArgs;
			// The DTO's id and date fields are ignored. Both dates take the current time, read
			// separately, so they can differ by a millisecond.
			bindArgs = new Object[]{
					null,
					trackinfoDto.query,
					trackinfoDto.sessionId,
					System.currentTimeMillis(),
					System.currentTimeMillis() };

			DBUtil.bindObjectArray(stmt, bindArgs);
			
			return stmt.executeInsert();
			
		} finally {
			// The compiled statement is closed even if binding or the insert throws.
			stmt.close();
		}
	}


	/**
	 * 指定されたIDのtrackinfoを削除する。
	 * @param id 削除対象のID
	 */
	public synchronized void deleteById(long id) {

		SQLiteDatabase db = SolvoriaDBHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		try {

			String sql;
			sql = "delete from TRACK_INFO where _ID = ?";

			SQLiteStatement stmt = db.compileStatement(sql);
			try {
				Object[] bindArgs;
				bindArgs = new Object[]{id};

				DBUtil.bindObjectArray(stmt, bindArgs);
				stmt.execute();
			} finally {
				stmt.close();
			}

			// Reached only if the delete did not throw; otherwise endTransaction rolls it back. An
			// ID with no row deletes nothing and still commits.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * CursorからTRACK_INFOテーブルの情報をセットしたtrackinfoDtoを生成する
	 * @param cursor 呼び出し元のSQL実行結果
	 * @return 生成済みのtrackinfoDto
	 */
	private SolvoriaTrackInfo createDtoFromCursor(Cursor cursor) {

		try {
			// index++ walks columns 0 to 4 in the order that select * returns them.
			int index = 0;
			SolvoriaTrackInfo dtoInfo = new SolvoriaTrackInfo();
			dtoInfo.id = cursor.getLong(index++);
			dtoInfo.query = cursor.getString(index++);
			dtoInfo.sessionId = cursor.getString(index++);
			dtoInfo.createDate = cursor.getLong(index++);
			dtoInfo.updateDate = cursor.getLong(index++);

			return dtoInfo;
		} catch (Exception e) {
			// Cursor errors are rethrown as unchecked, so callers need not declare them.
			throw new RuntimeException(e);
		}
	}

}
