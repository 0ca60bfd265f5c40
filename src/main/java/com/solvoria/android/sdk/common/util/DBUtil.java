/*
 * Binds Java values to SQLiteStatement parameters by runtime type and reads booleans and dates
 * back from a Cursor. Booleans are stored as 0/1 integers and dates as epoch milliseconds.
 */
package com.solvoria.android.sdk.common.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class DBUtil {
	
	private DBUtil() {}
	
	/**
	 * Check order matters: String, boxed numbers and byte[] are all Serializable, so they must
	 * match before the Serializable branch. Other numbers such as Short fall into it and are
	 * stored as serialized blobs.
	 */
	public static void bindObject(SQLiteStatement statement, int index, Object value) {

		if (value == null) {
			statement.bindNull(index);
		} else if (value instanceof String) {
			statement.bindString(index, (String) value);
		} else if (value instanceof Integer || value instanceof Long) {
			statement.bindLong(index, ((Number) value).longValue());
		} else if (value instanceof Float || value instanceof Double) {
			statement.bindDouble(index, ((Number) value).doubleValue());
		} else if (value instanceof Boolean) {

			if ((Boolean) value) {
				statement.bindLong(index, 1);
			} else {
				statement.bindLong(index, 0);
			}
		} else if (value instanceof Date) {
			statement.bindLong(index, ((Date) value).getTime());
		} else if (value instanceof byte[]) {
			statement.bindBlob(index, (byte[]) value);
		} else if (value instanceof Serializable) {
			try {
				statement.bindBlob(index, SerializationUtils.serialize((Serializable) value));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else {
			statement.bindString(index, value.toString());
		}
	}
	
	public static void bindObjectArray(SQLiteStatement statement, Object[] values) {

		int length = values.length;
		for (int i = 0; i < values.length; ++i) {
			// SQLite parameter indices start at 1, so values[0] binds to the first placeholder.
			bindObject(statement, i + 1, values[i]);
		}
	}
	
	public static void bindObjectList(SQLiteStatement statement, List<Object> values) {
		bindObjectArray(statement, values.toArray(new Object[0]));
	}
	
	public static boolean getBoolean(Cursor cursor, int columnIndex) {
		return intAsBoolean(cursor.getInt(columnIndex));
	}

	public static Date getDate(Cursor cursor, int columnIndex) {
		// A NULL column yields null; otherwise the stored long is read as milliseconds since the
		// epoch, matching bindObject.
		return cursor.getString(columnIndex) == null ? null : new Date(cursor.getLong(columnIndex));
	}

	public static boolean intAsBoolean(int val) {
		return val != 0;
	}

	public static int booleanAsInt(boolean val) {
		return val ? 1 : 0;
	}
}
