package com.bramero.vwechat.ui.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs MessageManager's statements on the database DBManager opens: each call opens it, runs one
 * statement and hands the cursor back to DBManager.
 */
public class SQLiteTemplate {
	private final DBManager manager;
	private final boolean isTransaction;

	/** Turns one row of a query into an object; a null result leaves the row out. */
	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int rowNum);
	}

	private SQLiteTemplate(DBManager manager, boolean isTransaction) {
		this.manager = manager;
		this.isTransaction = isTransaction;
	}

	public static SQLiteTemplate getInstance(DBManager manager, boolean isTransaction) {
		return new SQLiteTemplate(manager, isTransaction);
	}

	private SQLiteDatabase open() {
		SQLiteDatabase db = manager.openDatabase();
		if (isTransaction) {
			db.beginTransaction();
		}
		return db;
	}

	private void close(SQLiteDatabase db, Cursor cursor) {
		if (isTransaction && db.inTransaction()) {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		manager.closeDatabase(db, cursor);
	}

	public long insert(String table, ContentValues values) {
		SQLiteDatabase db = open();
		try {
			return db.insert(table, null, values);
		} finally {
			close(db, null);
		}
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = open();
		try {
			return db.update(table, values, whereClause, whereArgs);
		} finally {
			close(db, null);
		}
	}

	public int deleteByCondition(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = open();
		try {
			return db.delete(table, whereClause, whereArgs);
		} finally {
			close(db, null);
		}
	}

	public void execSQL(String sql) {
		SQLiteDatabase db = open();
		try {
			db.execSQL(sql);
		} finally {
			close(db, null);
		}
	}

	/** The open cursor of a query; the caller closes it. */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return manager.openDatabase().rawQuery(sql, selectionArgs);
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] selectionArgs) {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = open();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
			int rowNum = 0;
			while (cursor.moveToNext()) {
				T row = rowMapper.mapRow(cursor, rowNum++);
				if (row != null) {
					list.add(row);
				}
			}
		} finally {
			close(db, cursor);
		}
		return list;
	}

	/** How many rows the query gives. */
	public Integer getCount(String sql, String[] selectionArgs) {
		SQLiteDatabase db = open();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
			return cursor.getCount();
		} finally {
			close(db, cursor);
		}
	}

	/** How many rows the query gives (column names what is counted). */
	public Integer getCount(String sql, String column, String[] selectionArgs) {
		return getCount(sql, selectionArgs);
	}

	/** The highest row id of the table, 0 when it is empty. */
	public int getLastRowID(String table) {
		SQLiteDatabase db = open();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select max(rowid) from " + table, null);
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			close(db, cursor);
		}
	}

	/** Hands a cursor back to DBManager (the database itself stays open). */
	public void closeDatabase(Cursor cursor) {
		manager.closeDatabase(null, cursor);
	}
}
