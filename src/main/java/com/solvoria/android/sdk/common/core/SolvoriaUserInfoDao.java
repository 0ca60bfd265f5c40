/*
 * Keeps per-user records in the USER_INFO table of the SolvoriaDBHelper database. It encrypts the
 * OAuth token (as JSON), the ticket and the app data with SolvoriaCryptor before writing, and
 * decrypts them when rows are read. Every public method is synchronized on the DAO instance, and
 * writes run inside a transaction that commits only if setTransactionSuccessful is reached.
 * insertOrUpdate first looks the user up within the same transaction, through the selectById
 * overload that takes an open database, and then chooses insert or update.
 */
package com.solvoria.android.sdk.common.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.solvoria.android.sdk.common.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

class SolvoriaUserInfoDao {
    private final Context context;

    public SolvoriaUserInfoDao(Context context) {
        this.context = context;
    }

    /**
     * 指定されたIDのAmebameUserInfoを取得します
     * 
     * @param id
     * @return result
     */
    public synchronized SolvoriaUserInfo selectById(String id) {
        // The transaction is never marked successful; the read makes no changes, so ending it
        // rolls nothing back.
        SQLiteDatabase db = SolvoriaDBHelper.getInstance(this.context).getReadableDatabase();
        db.beginTransaction();
        try {
            return this.selectById(id, db);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 指定されたIDのAmebameUserInfoを取得します。トランザクション管理はこの外側に任せてしまいます。
     * 
     * @param id
     * @param db
     * @return result
     */
    public synchronized SolvoriaUserInfo selectById(String id, SQLiteDatabase db) {
        SolvoriaUserInfo result = null;
        // Runs on the caller's database and neither opens nor ends a transaction.
        Cursor cursor = db.rawQuery("select * from " + "USER_INFO" + " where " + "USER_ID" + " = ?",
                new String[] { id });
        try {
            // No row for the id gives null; when several rows match, only the first is read.
            int size = cursor.getCount();
            if (size == 0) {
                result = null;
            } else {
                cursor.moveToFirst();
                result = this.createDtoFromCursor(cursor);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * user_idのリストを取得します。
     * 
     * @return idList
     */
    public synchronized List<String> searchIdList() {
        List<String> resultList = Collections.emptyList();
        SQLiteDatabase db = SolvoriaDBHelper.getInstance(this.context).getReadableDatabase();
        // Ids come ordered by UPDATE_DATE, then CREATE_DATE, ascending, so the least recently
        // updated user comes first.
        Cursor cursor = db.rawQuery("select USER_ID" + " from " + "USER_INFO"
                + " order by UPDATE_DATE, CREATE_DATE", new String[] {});
        try {
            int size = cursor.getCount();
            if (size == 0) {
                // With no rows the result is the immutable Collections.emptyList(), so callers
                // must not add to it.
                resultList = Collections.emptyList();
            } else {
                cursor.moveToFirst();
                resultList = new ArrayList<String>(size);
                for (int i = 0; i < size; i++) {
                    resultList.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }
        return resultList;
    }

    /**
     * 指定IDのAmebameUserInfoを配置します。
     * 
     * @param userInfo
     */
    public synchronized void insertOrUpdate(SolvoriaUserInfo userInfo) {
        SQLiteDatabase db = SolvoriaDBHelper.getInstance(this.context).getWritableDatabase();
        db.beginTransaction();
        try {
            // An existing row for the user id means update, otherwise insert; both run in this
            // transaction, and any exception skips setTransactionSuccessful so nothing is
            // committed.
            if (this.selectById(userInfo.userId, db) != null) {
                this.update(userInfo, db);
            } else {
                this.insert(userInfo, db);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * SolvoriaUserInfoを登録します
     * 
     * @param userInfo
     * @param db
     */
    private synchronized void insert(SolvoriaUserInfo userInfo, SQLiteDatabase db) {
        // Seven values in table column order: a null first column, the user id, the encrypted
        // token, ticket and app data, then two current-time values in milliseconds.
        SQLiteStatement stmt = db.compileStatement("insert into " + "USER_INFO"
                + " values (?, ?, ?, ?, ?, ?, ?)");
        String token = null;
        if (userInfo.token != null) {
            // The token is turned into JSON before encryption; createDtoFromCursor expects the
            // decrypted JSON to hold accessToken, refreshToken and expire keys.
            token = JSON.encode(userInfo.token);
            if (token != null && !token.equals("")) {
                try {
                    // If encryption fails, the exception is rethrown and nothing is stored.
                    token = SolvoriaCryptor.encrypt(token);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        String ticket = userInfo.ticket;
        // Null or empty values are stored unencrypted as they are, and the read side skips
        // decryption for the same cases, so both sides match.
        if (ticket != null && !ticket.equals("")) {
            try {
                ticket = SolvoriaCryptor.encrypt(ticket);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        String appData = userInfo.appData;
        if (appData != null && !appData.equals("")) {
            try {
                appData = SolvoriaCryptor.encrypt(appData);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        try {
            DBUtil.bindObjectArray(stmt, new Object[] { null, userInfo.userId, token, ticket, appData, System
                    .currentTimeMillis(), System.currentTimeMillis() });
            stmt.executeInsert();
        } finally {
            stmt.close();
        }
    }

    /**
     * 指定IDのAmebameUserInfoを上書き更新します
     * 
     * @param userInfo
     * @param db
     */
    public synchronized void update(SolvoriaUserInfo userInfo, SQLiteDatabase db) {
        // Overwrites token, ticket, app data and the update time for the matching user id; the
        // first column and the other timestamp are left unchanged.
        SQLiteStatement stmt = db.compileStatement("update " + "USER_INFO" + " set " + "TOKEN"
                + " = ?, " + "TICKET" + " = ?, " + "APPDATA" + " = ?, " + "UPDATE_DATE" + " = ?" + " where "
                + "USER_ID" + " = ?");
        String token = null;
        if (userInfo.token != null) {
            token = JSON.encode(userInfo.token);
            if (token != null && !token.equals("")) {
                try {
                    token = SolvoriaCryptor.encrypt(token);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        String ticket = userInfo.ticket;
        if (ticket != null && !ticket.equals("")) {
            try {
                ticket = SolvoriaCryptor.encrypt(ticket);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        String appData = userInfo.appData;
        if (appData != null && !appData.equals("")) {
            try {
                appData = SolvoriaCryptor.encrypt(appData);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        try {
            // Bind order must match the placeholders: the three encrypted fields, the time, then
            // the user id for the where clause.
            DBUtil.bindObjectArray(stmt, new Object[] { token, ticket, appData, System.currentTimeMillis(),
                    userInfo.userId });
            stmt.executeInsert();
        } finally {
            stmt.close();
        }
    }

    /**
     * 指定したユーザIDを削除します
     * 
     * @param id
     */
    public synchronized void deleteById(String id) {
        SQLiteDatabase db = SolvoriaDBHelper.getInstance(this.context).getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting an id that has no row changes nothing and still commits.
            SQLiteStatement stmt = db.compileStatement("delete from " + "USER_INFO" + " where " + "USER_ID"
                    + " = ?");
            try {
                DBUtil.bindObjectArray(stmt, new Object[] { id });
                stmt.execute();
            } finally {
                stmt.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 
     * cursorからAmebameUserInfoを生成します
     * 
     * @param cursor
     * @return dto
     */
    private SolvoriaUserInfo createDtoFromCursor(Cursor cursor) {
        try {
            // Column 0 is skipped; reading starts at index 1 with the user id, then token, ticket
            // and app data, the order in which insert binds them.
            int i = 1;
            SolvoriaUserInfo dto = new SolvoriaUserInfo();
            dto.userId = cursor.getString(i++);
            String token = cursor.getString(i++);
            if (token != null && !token.equals("")) {
                // トークンの文字列を復号化
                token = SolvoriaCryptor.decrypt(token);

                // トークンの項目をMapで取得
                @SuppressWarnings("unchecked")
                Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(token);

                // 有効期限はLongとして取得
                Number tmpExpires = (Number) jsonMap.get("expire");
                // A missing expire key leaves the expiry null; any JSON number is narrowed to a
                // long, e.g. 3600.0 becomes 3600.
                Long expires = null;
                if (tmpExpires != null) {
                    expires = tmpExpires.longValue();
                }

                // Dtoを生成して値をセット
                dto.token = new SolvoriaOAuthToken((String) jsonMap.get("accessToken"), (String) jsonMap
                        .get("refreshToken"), expires);
            }
            dto.ticket = cursor.getString(i++);
            if (dto.ticket != null && !dto.ticket.equals("")) {
                dto.ticket = SolvoriaCryptor.decrypt(dto.ticket);
            }
            dto.appData = cursor.getString(i++);
            if (dto.appData != null && !dto.appData.equals("")) {
                dto.appData = SolvoriaCryptor.decrypt(dto.appData);
            }
            return dto;
        } catch (Exception e) {
            // Decryption, JSON and cast errors all come out as an unchecked RuntimeException that
            // wraps the cause.
            throw new RuntimeException(e);
        }
    }
}
