/*
 * Reads values from the cursor's current row by column name; each read looks up the column index
 * first and does not check it.
 */
package com.solvoria.android.sdk.common.core.db;

import android.database.Cursor;

/**
 * 列名で値を読む Cursor のラッパー
 */
public class SimpleCursor {

	private final Cursor mCursor;

	public SimpleCursor(Cursor cursor) {
		mCursor = cursor;
	}

	public String getString(String column) {
		return mCursor.getString(mCursor.getColumnIndex(column));
	}

	public long getLong(String column) {
		return mCursor.getLong(mCursor.getColumnIndex(column));
	}
}
