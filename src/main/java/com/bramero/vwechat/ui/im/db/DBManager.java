/*
 * Hands out writable SQLite connections through one shared manager whose database name is set by
 * the latest getInstance call. openDatabase counts the open and takes the writable database from a
 * helper cached per name. closeDatabase lowers the count and closes only the cursor, so each open
 * should be paired with one close.
 */
package com.bramero.vwechat.ui.im.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库管理单例，提供数据库的打开与游标关闭
 */
@NotProguard
public class DBManager {

	private static DBManager dBManager;

	private String databaseName;
	private final int version = 12;

	private DBManager() {
		mOpenCounter = new AtomicInteger();
	}

	public static DBManager getInstance(Context context, String databaseName) {
		if (dBManager == null)
			dBManager = new DBManager();
		// The name is overwritten on every call, so getInstance(ctx, "a") followed by
		// getInstance(ctx, "b") makes later opens use "b".
		dBManager.databaseName = databaseName;
		return dBManager;
	}

	private final AtomicInteger mOpenCounter;

	/**
	 * 减少打开计数并关闭游标，数据库本身保持打开
	 * 
	 * @param db
	 * @param cursor
	 */
	public void closeDatabase(SQLiteDatabase db, Cursor cursor) {
		mOpenCounter.decrementAndGet();
		if (cursor != null) {
			cursor.close();
		}
	}

	/** One helper per database file, so each file is opened once and its connection shared by all queries. */
	private final Map<String, DataBaseHelper> helpers = new ConcurrentHashMap<>();

	public DataBaseHelper getDatabaseHelper() {
		DataBaseHelper helper = new DataBaseHelper(VWeChatApplication.getApplication(),
				databaseName, null, version);
		// putIfAbsent keeps the first helper stored under a name, and the newly built one is
		// dropped when an earlier one already exists.
		DataBaseHelper kept = helpers.putIfAbsent(helper.getDatabaseName(), helper);
		return kept != null ? kept : helper;
	}

	public SQLiteDatabase openDatabase() {
		mOpenCounter.incrementAndGet();
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

		return db;
	}
}
