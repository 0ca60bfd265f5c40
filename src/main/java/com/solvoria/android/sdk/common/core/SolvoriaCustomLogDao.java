/*
 * Reads, inserts and deletes rows of the CUSTOM_LOG table through the shared SolvoriaDBHelper
 * instance. The log client inserts one row per report, reads all rows with selectList before an
 * upload and deletes each posted row by id afterwards. Every public method is synchronized on the
 * DAO instance. Writes run inside a transaction that is committed only when the statement
 * completes without throwing.
 */
package com.solvoria.android.sdk.common.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.solvoria.android.sdk.common.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

class SolvoriaCustomLogDao {

    private final Context context;

    public SolvoriaCustomLogDao(Context context) {
        this.context = context;
    }

    /**
     * Runs the lookup inside a transaction on the readable database; the transaction ends without
     * being marked successful, which for this read changes nothing stored.
     */
    public synchronized SolvoriaCustomLog selectById(long _ID) {

        SQLiteDatabase db = SolvoriaDBHelper.getInstance(this.context).getReadableDatabase();
        db.beginTransaction();
        try {
            return selectById(_ID, db);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Uses the caller's database handle and returns null when no row has the id; only the first
     * row is read.
     */
    public synchronized SolvoriaCustomLog selectById(long _ID, SQLiteDatabase db) {

        String[] bindParameters = new String[] { String.valueOf(_ID) };

        Cursor serverCursor = db.rawQuery(
                "select * from CUSTOM_LOG where _ID = ?", bindParameters);
        try {
            int serverLogCount = serverCursor.getCount();
            if (serverLogCount == 0) {
                return null;
            }
            serverCursor.moveToFirst();
            return createDtoFromCursor(serverCursor);
        } finally {
            serverCursor.close();
        }
    }

    /**
     * @return  SolvoriaCustomLog のリスト
     */
    public synchronized List<SolvoriaCustomLog> selectList() {

        SQLiteDatabase db = SolvoriaDBHelper.getInstance(context).getReadableDatabase();
        String[] bindParameters = new String[0];
        // Sorts by oldest update time first and breaks ties by creation time; insert sets both
        // from the clock at insert time, so this follows insertion order.
        Cursor serverLogCursor = db.rawQuery(
                "select * from CUSTOM_LOG order by UPDATE_DATE, CREATE_DATE", bindParameters);
        try {
            int serverLogCount = serverLogCursor.getCount();
            // No rows gives a new empty list, never null, so callers can loop without a check.
            if (serverLogCount == 0) {
                return new ArrayList<SolvoriaCustomLog>();
            }
            serverLogCursor.moveToFirst();

            List<SolvoriaCustomLog> resultList = new ArrayList<SolvoriaCustomLog>(serverLogCount);
            // Reads exactly getCount rows, advancing the cursor after each one.
            for (int i = 0; i < serverLogCount; i++) {
                resultList.add(createDtoFromCursor(serverLogCursor));
                serverLogCursor.moveToNext();
            }
            return resultList;
        } finally {
            serverLogCursor.close();
        }
    }

    public synchronized long insert(SolvoriaCustomLog serverLog) {

        SQLiteDatabase db = SolvoriaDBHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            long ret = insert(serverLog, db);
            db.setTransactionSuccessful();
            return ret;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The five placeholders follow the table's column order: id, TIME, MESSAGE, CREATE_DATE,
     * UPDATE_DATE. Binding null for the id lets AUTOINCREMENT assign it, and executeInsert returns
     * the new row id.
     */
    private synchronized long insert(SolvoriaCustomLog serverLog, SQLiteDatabase db) {
        SQLiteStatement s = db
                .compileStatement(
                        "insert into CUSTOM_LOG values (?, ?, ?, ?, ?)");
        try {
            DBUtil.bindObjectArray(s, new Object[] {
                    null,
                    serverLog.time,
                    serverLog.message,
                    System.currentTimeMillis(),
                    System.currentTimeMillis()
            }
                    );
            return s.executeInsert();
        } finally {
            s.close();
        }
    }

    /**
     * An id with no row deletes nothing and still commits.
     */
    public synchronized void deleteById(long _ID) {
        // DB helper
        SQLiteDatabase db = SolvoriaDBHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            SQLiteStatement s = db.compileStatement("delete from CUSTOM_LOG where _ID = ?");
            try {
                DBUtil.bindObjectArray(s, new Object[] { _ID });
                s.execute();
            } finally {
                s.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads columns by position 0 to 4, so it relies on select * returning the table's column
     * order; any read error becomes an unchecked RuntimeException.
     */
    private SolvoriaCustomLog createDtoFromCursor(Cursor cursor) {
        try {
            int i = 0;

            SolvoriaCustomLog serverLog = new SolvoriaCustomLog();
            serverLog.id = (cursor.getLong(i++));
            serverLog.time = (cursor.getString(i++));
            serverLog.message = (cursor.getString(i++));
            // The dates are stored as epoch milliseconds and read with getLong.
            serverLog.createDate = (cursor.getLong(i++));
            serverLog.updateDate = (cursor.getLong(i++));

            return serverLog;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
