/*
 * Generic SQLite data-access base that maps entity subclasses to rows of one table and back. A
 * subclass supplies the table name, a row-to-entity mapper (toEntity) and an entity-to-column map
 * (toMap). The base builds the SQL, adds the shared _id, insert_date and update_date columns, and
 * copies those three back onto each loaded entity. Reads run rawQuery and walk the cursor. Writes
 * open a transaction, call one of the private exec...NoTransaction helpers that compile and bind a
 * statement, and commit only if nothing threw. All timestamps come from one shared formatter, and
 * every use synchronizes on it.
 */
package com.solvoria.android.sdk.common.core.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class AbstractDao<T extends AbstractEntity> {

	public static final String TAG = "AbstractDao";
	public static final boolean DEBUG = true;

	/**
	 * SimpleDateFormat is not thread-safe, so every use below synchronizes on this instance. Its
	 * output is a fixed-width 14-digit string, so sorting it as text gives time order, which the
	 * update_date ORDER BY queries rely on.
	 */
	protected static final DateFormat mDateFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss", Locale.getDefault());

	protected static final String ID = "_id";
	protected static final String UPDATE_DATE = "update_date";
	protected static final String INSERT_DATE = "insert_date";

	/**
	 * Every read and write, selects included, opens the database through getWritableDatabase on
	 * this helper.
	 */
	protected final SQLiteOpenHelper mSQLiteOpenHelper;

	public AbstractDao(SQLiteOpenHelper helper) {
		mSQLiteOpenHelper = helper;
	}

	abstract protected String getTableName();

	/**
	 * Builds the subclass fields from the current row. The caller then fills id and both dates
	 * itself, so this need not read them.
	 */
	abstract protected T toEntity(SimpleCursor cursor);

	/**
	 * Returns the columns to write. Callers add _id, insert_date and update_date to this map, so
	 * it must be mutable, and every non-null value is later bound as text via toString.
	 */
	abstract protected HashMap<String, Object> toMap(T object);

	public List<T> selectAll() {
		return selectAll(null);
	}

	public List<T> selectAll(boolean isAsc) {
		// Ascending passes null, which adds no ORDER BY at all rather than ordering by _id
		// ascending.
		return selectAll(isAsc ? null : (ID + " DESC"));
	}

	public List<T> selectAllOrderByUpdateDate(boolean isAsc) {
		return selectAll(isAsc ? (UPDATE_DATE + " ASC")
				: (UPDATE_DATE + " DESC"));
	}

	/**
	 * order is pasted verbatim after ORDER BY; null or empty leaves the clause out.
	 */
	protected List<T> selectAll(String order) {
		List<T> list = new ArrayList<T>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * ");
		sql.append("FROM ");
		sql.append(getTableName());
		if (!TextUtils.isEmpty(order)) {
			sql.append(" ORDER BY ");
			sql.append(order);
		}
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery(sql.toString(), null);
			// Each row becomes one entity. On SQLException the loop stops and the entities built
			// so far are still returned. Other exceptions propagate after the cursor is closed.
			for (boolean hasRow = c.moveToFirst(); hasRow; hasRow = c.moveToNext()) {
				SimpleCursor sc = new SimpleCursor(c);
				T object = toEntity(sc);
				// The base columns override whatever toEntity set, so every loaded entity carries
				// its stored _id and both timestamps.
				object.id = sc.getLong(ID);
				object.insert_date = sc.getString(INSERT_DATE);
				object.update_date = sc.getString(UPDATE_DATE);

				list.add(object);
			}
		} catch (SQLException e) {
			if (DEBUG)
				e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	public T selectById(long id) {
		T object = null;
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * ");
		sql.append("FROM ");
		sql.append(getTableName());
		sql.append(" WHERE ");
		sql.append(ID);
		sql.append("=");
		// The long is appended as a literal rather than bound. The method returns null when no row
		// matches or the query fails.
		sql.append(id);
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery(sql.toString(), null);
			if (c.moveToFirst()) {
				SimpleCursor sc = new SimpleCursor(c);
				object = toEntity(sc);
				object.id = sc.getLong(ID);
				object.insert_date = sc.getString(INSERT_DATE);
				object.update_date = sc.getString(UPDATE_DATE);
			}
		} catch (SQLException e) {
			if (DEBUG)
				e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return object;
	}

	public T selectLastUpdated() {
		T object = null;
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * ");
		sql.append("FROM ");
		sql.append(getTableName());
		sql.append(" ORDER BY ");
		sql.append(UPDATE_DATE);
		sql.append(" DESC ");
		// DESC with LIMIT 1 keeps only the row with the largest update_date string, which given
		// the fixed-width format is the latest stamped one.
		sql.append("LIMIT 1 ");
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery(sql.toString(), null);
			if (c.moveToFirst()) {
				SimpleCursor sc = new SimpleCursor(c);
				object = toEntity(sc);
				object.id = sc.getLong(ID);
				object.insert_date = sc.getString(INSERT_DATE);
				object.update_date = sc.getString(UPDATE_DATE);
			}
		} catch (SQLException e) {
			if (DEBUG)
				e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return object;
	}

	/**
	 * where may contain ? placeholders, which rawQuery fills from args in order; an empty where
	 * selects every row.
	 */
	protected List<T> select(String where, String[] args) {
		List<T> list = new ArrayList<T>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * ");
		sql.append("FROM ");
		sql.append(getTableName());
		if (!TextUtils.isEmpty(where)) {
			sql.append(" WHERE ");
			sql.append(where);
		}
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery(sql.toString(), args);
			for (boolean hasRow = c.moveToFirst(); hasRow; hasRow = c.moveToNext()) {
				SimpleCursor sc = new SimpleCursor(c);
				T object = toEntity(sc);
				object.id = sc.getLong(ID);
				object.insert_date = sc.getString(INSERT_DATE);
				object.update_date = sc.getString(UPDATE_DATE);

				list.add(object);
			}
		} catch (SQLException e) {
			if (DEBUG)
				e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	public long insert(T object) {
		// Stays -1 if the insert throws, so the caller gets -1 on failure.
		long id = -1;
		String now;
		synchronized (mDateFormat) {
			now = mDateFormat.format(new Date());
		}
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			HashMap<String, Object> values;
			values = toMap(object);
			// The entity default of -1 leaves _id out so SQLite assigns the next rowid; any id >=
			// 0 is inserted explicitly.
			if (object.id >= 0) {
				values.put(ID, object.id);
			}
			// Both dates get the same timestamp, so a fresh row has insert_date equal to
			// update_date.
			values.put(UPDATE_DATE, now);
			values.put(INSERT_DATE, now);
			id = execInsertNoTransaction(db, getTableName(), null, values);
			if (id >= 0) {
				object.id = id;
			}
			// Without this call, endTransaction in finally rolls the insert back, which is what
			// happens on the early return from catch.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			if (DEBUG)
				e.printStackTrace();
			return id;
		} finally {
			db.endTransaction();
		}
		return id;
	}

	public int insert(List<T> objectList) {
		int count = 0;
		String now;
		// One timestamp is taken before the loop, so every row in the batch shares the same
		// insert_date and update_date.
		synchronized (mDateFormat) {
			now = mDateFormat.format(new Date());
		}
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (T object : objectList) {
				HashMap<String, Object> values;
				values = toMap(object);
				if (object.id >= 0) {
					values.put(ID, object.id);
				}
				values.put(UPDATE_DATE, now);
				values.put(INSERT_DATE, now);
				long id = execInsertNoTransaction(db, getTableName(), null,
						values);
				if (id >= 0) {
					object.id = id;
					count++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			if (DEBUG)
				e.printStackTrace();
			// Any exception abandons the whole batch: nothing is committed and -1 is returned,
			// even for rows inserted earlier in the loop.
			return -1;
		} finally {
			db.endTransaction();
		}
		return count;
	}

	public boolean update(T object) {
		return update(object, ID + " = ? ", new String[] { Long.toString(object.id) });
	}

	protected boolean update(T object, String where, String[] args) {
		boolean result = false;
		String now;
		synchronized (mDateFormat) {
			now = mDateFormat.format(new Date());
		}
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			HashMap<String, Object> values;
			values = toMap(object);
			// Only update_date is added here, so insert_date keeps the original insertion time
			// unless toMap supplies it.
			values.put(UPDATE_DATE, now);
			result = execUpdateNoTransaction(db, getTableName(), values, where,
					args);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			if (DEBUG)
				e.printStackTrace();
			return result;
		} finally {
			db.endTransaction();
		}
		return result;
	}

	public int update(List<T> objectList) {
		int count = 0;
		String now;
		synchronized (mDateFormat) {
			now = mDateFormat.format(new Date());
		}
		StringBuilder where = new StringBuilder();
		where.append(ID);
		where.append("=?");
		// One WHERE string is reused for every object; only the bound id differs per row.
		String query = where.toString();

		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (T object : objectList) {
				HashMap<String, Object> values;
				values = toMap(object);
				values.put(UPDATE_DATE, now);
				// count grows for each statement that ran, not for each row changed, because the
				// helper returns true whether or not the id matched.
				if (execUpdateNoTransaction(db, getTableName(), values, query,
						new String[] { Long.toString(object.id) })) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			if (DEBUG)
				e.printStackTrace();
			// As with batch insert, one exception rolls back every update in the list and yields
			// -1.
			return -1;
		} finally {
			db.endTransaction();
		}
		return count;
	}

	/**
	 * REPLACE removes any row clashing on _id and inserts the new one, so insert_date is reset to
	 * now as well. Unlike insert, the assigned rowid is not written back to object.id.
	 */
	public boolean replace(T object) {
		boolean result = false;
		String now;
		synchronized (mDateFormat) {
			now = mDateFormat.format(new Date());
		}
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			HashMap<String, Object> values;
			values = toMap(object);
			if (object.id >= 0) {
				values.put(ID, object.id);
			}
			values.put(UPDATE_DATE, now);
			values.put(INSERT_DATE, now);
			result = execReplaceNoTransaction(db, getTableName(), null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			if (DEBUG)
				e.printStackTrace();
			return result;
		} finally {
			db.endTransaction();
		}
		return result;
	}

	public int replace(List<T> objectList) {
		int count = 0;
		String now;
		synchronized (mDateFormat) {
			now = mDateFormat.format(new Date());
		}
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (T object : objectList) {
				HashMap<String, Object> values;
				values = toMap(object);
				if (object.id >= 0) {
					values.put(ID, object.id);
				}
				values.put(UPDATE_DATE, now);
				values.put(INSERT_DATE, now);
				if (execReplaceNoTransaction(db, getTableName(), null, values)) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			if (DEBUG)
				e.printStackTrace();
			// A failure anywhere rolls back every replace in the list and returns -1.
			return -1;
		} finally {
			db.endTransaction();
		}
		return count;
	}

	public boolean delete(T object) {
		return delete(ID + " = ? ", new String[] { Long.toString(object.id) });
	}

	public boolean delete(long id) {
		return delete(ID + " = ? ", new String[] { Long.toString(id) });
	}

	public boolean deleteAll() {
		// An empty where makes the helper omit WHERE, so every row of the table is deleted; the
		// empty array binds nothing.
		return delete("", new String[0]);
	}

	/**
	 * The result reports that the DELETE ran without throwing, not how many rows it removed.
	 */
	protected boolean delete(String where, String[] args) {
		boolean result = false;
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			result = execDeleteNoTransaction(db, getTableName(), where, args);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			if (DEBUG)
				e.printStackTrace();
			return result;
		} finally {
			db.endTransaction();
		}
		return result;
	}

	private long execInsertNoTransaction(SQLiteDatabase db, String tableName,
			String nullColumnHack, HashMap<String, Object> values) {
		// Returns -1 without touching the database when there is nothing to write.
		if (null == tableName || null == values) {
			return -1;
		}
		StringBuilder sql = new StringBuilder();
		sql.append('I');
		sql.append('N');
		sql.append('S');
		sql.append('E');
		sql.append('R');
		sql.append('T');
		sql.append(" INTO ");
		sql.append(tableName);
		sql.append('(');

		Object[] bindArgs = null;
		int size = (values != null && values.size() > 0) ? values.size() : 0;
		if (size > 0) {
			bindArgs = new Object[size];
			int i = 0;
			// Column names and bind values come from the same single pass over the HashMap, so
			// they stay aligned even though HashMap order is unspecified. For example, keys name,
			// update_date and insert_date give (name,update_date,insert_date) VALUES (?,?,?) in
			// whatever order iteration yields.
			for (String colName : values.keySet()) {
				sql.append((i > 0) ? "," : "");
				sql.append(colName);
				bindArgs[i++] = values.get(colName);
			}
			sql.append(')');
			sql.append(" VALUES (");
			for (i = 0; i < size; i++) {
				sql.append((i > 0) ? ",?" : "?");
			}
		} else {
			// Only reached with an empty map, which the callers here never pass since they always
			// add both dates. SQLite needs at least one column, hence the named column set to
			// NULL.
			sql.append(nullColumnHack + ") VALUES (NULL");
		}
		sql.append(')');

		SQLiteStatement statement = db.compileStatement(sql.toString());
		try {
			if (bindArgs != null) {
				// Bind indices are 1-based. Each non-null value is bound as its toString text, and
				// SQLite column affinity converts it; for example, a Long 42 becomes '42' and is
				// stored as an integer in an INTEGER column.
				for (int i = 0; i < size; i++) {
					if (bindArgs[i] == null) {
						statement.bindNull(i + 1);
					} else {
						statement.bindString(i + 1, bindArgs[i].toString());
					}
				}
			}
			// Returns the new rowid, or -1 when SQLite reports the insert failed.
			return statement.executeInsert();
		} finally {
			statement.close();
		}
	}

	private boolean execUpdateNoTransaction(SQLiteDatabase db,
			String tableName, HashMap<String, Object> values, String where,
			String[] args) {
		if (null == tableName || null == values) {
			return false;
		}
		String now;
		synchronized (mDateFormat) {
			now = mDateFormat.format(new Date());
		}
		// update_date is stamped again here with a fresh time, replacing the caller's value. In a
		// batch update each row therefore gets the time of its own statement.
		values.put(AbstractDao.UPDATE_DATE, now);

		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(tableName);
		sql.append(" SET ");

		Object[] bindArgs = null;
		int size = (values != null && values.size() > 0) ? values.size() : 0;
		// Bind slots are the SET values followed by the WHERE arguments, matching the placeholder
		// order in the SQL. For example, two columns and one id argument give 3 slots, with the id
		// bound at index 3.
		int bindArgsSize = (args == null) ? (size) : (size + args.length);
		// values always holds update_date at this point, so this branch always runs and the WHERE
		// clause is appended.
		if (size > 0) {
			bindArgs = new Object[bindArgsSize];
			int i = 0;
			for (String colName : values.keySet()) {
				sql.append((i > 0) ? "," : "");
				sql.append(colName);
				sql.append("=?");
				bindArgs[i++] = values.get(colName);
			}
			if (args != null) {
				for (i = size; i < bindArgsSize; i++) {
					bindArgs[i] = args[i - size];
				}
			}
			if (!TextUtils.isEmpty(where)) {
				sql.append(" WHERE ");
				sql.append(where);
			}
		}
		SQLiteStatement statement = db.compileStatement(sql.toString());
		try {
			if (bindArgs != null) {
				for (int i = 0; i < bindArgsSize; i++) {
					if (bindArgs[i] == null) {
						statement.bindNull(i + 1);
					} else {
						statement.bindString(i + 1, bindArgs[i].toString());
					}
				}
			}
			statement.execute();
		} finally {
			statement.close();
		}
		// Reached whenever execute did not throw, whatever number of rows matched.
		return true;
	}

	private boolean execReplaceNoTransaction(SQLiteDatabase db,
			String tableName, String nullColumnHack,
			HashMap<String, Object> values) {
		if (null == tableName || null == values) {
			return false;
		}
		StringBuilder sql = new StringBuilder();
		// Same statement shape as the insert helper, but REPLACE lets SQLite delete a row with a
		// conflicting key before inserting.
		sql.append("REPLACE");
		sql.append(" INTO ");
		sql.append(tableName);
		sql.append('(');

		Object[] bindArgs = null;
		int size = (values != null && values.size() > 0) ? values.size() : 0;
		if (size > 0) {
			bindArgs = new Object[size];
			int i = 0;
			for (String colName : values.keySet()) {
				sql.append((i > 0) ? "," : "");
				sql.append(colName);
				bindArgs[i++] = values.get(colName);
			}
			sql.append(')');
			sql.append(" VALUES (");
			for (i = 0; i < size; i++) {
				sql.append((i > 0) ? ",?" : "?");
			}
		} else {
			sql.append(nullColumnHack + ") VALUES (NULL");
		}
		sql.append(')');

		SQLiteStatement statement = db.compileStatement(sql.toString());
		try {
			if (bindArgs != null) {
				for (int i = 0; i < size; i++) {
					if (bindArgs[i] == null) {
						statement.bindNull(i + 1);
					} else {
						statement.bindString(i + 1, bindArgs[i].toString());
					}
				}
			}
			// execute is used rather than executeInsert, so no row id comes back from a replace.
			statement.execute();
		} finally {
			statement.close();
		}
		return true;
	}

	private boolean execDeleteNoTransaction(SQLiteDatabase db,
			String tableName, String where, String[] args) {
		if (null == tableName) {
			return false;
		}
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ");
		sql.append(tableName);
		if (!TextUtils.isEmpty(where)) {
			sql.append(" WHERE ");
			sql.append(where);
		}

		SQLiteStatement statement = db.compileStatement(sql.toString());
		try {
			// Each argument binds, 1-based, to the next ? in where.
			if (args != null) {
				int size = args.length;
				for (int i = 0; i < size; i++) {
					if (args[i] == null) {
						statement.bindNull(i + 1);
					} else {
						statement.bindString(i + 1, args[i].toString());
					}
				}
			}
			statement.execute();
		} finally {
			statement.close();
		}
		return true;
	}

	/**
	 * Builds DDL with the three base columns wrapped around the subclass columns. For example,
	 * ("notes", "title TEXT") gives CREATE TABLE IF NOT EXISTS notes(_id INTEGER PRIMARY KEY NOT
	 * NULL,title TEXT,update_date TEXT,insert_date TEXT). columns must be non-empty, otherwise the
	 * following comma leaves an empty column definition.
	 */
	protected static String createTable(String tableName, String columns) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(tableName);
		sql.append("(" + ID + " INTEGER PRIMARY KEY NOT NULL,");
		sql.append(columns);
		sql.append(',');
		sql.append(UPDATE_DATE + " TEXT,");
		sql.append(INSERT_DATE + " TEXT");
		sql.append(")");
		return sql.toString();
	}

	/**
	 * Returns the current time in the stored date format, under the same lock as every other use
	 * of the formatter.
	 */
	protected String getNow() {
		String now;
		synchronized (mDateFormat) {
			now = mDateFormat.format(new Date());
		}
		return now;
	}
}
