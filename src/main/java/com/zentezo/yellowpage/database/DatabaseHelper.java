/*
 * Opens the app's local SQLite file and defines its schema of five tables: provinces, cities,
 * catalog entries, services and directory numbers. One shared instance is handed out by
 * getInstance. Android's open helper calls onCreate on first open and onUpgrade when the stored
 * version is below DATABASE_VERSION. Each statement goes through the private execSQL wrapper. An
 * upgrade drops and rebuilds only the catalog, service and number tables, so province and city
 * tables keep their rows because onCreate only creates tables that are missing.
 */
package com.zentezo.yellowpage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * 数据库操作工具类
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The file name under the app's database directory. Changing it opens a new, empty database
	 * rather than migrating the existing one.
	 */
	private static final String DATABASE_NAME = "aspire_yp.db";
	/**
	 * Raising this number makes the open helper call onUpgrade on devices that hold a lower
	 * version, which empties the catalog, service and number tables.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Shared by every caller of getInstance, and created lazily on the first call.
	 */
	private static DatabaseHelper instance;

	/**
	 * Private, so instances come only from getInstance. A null cursor factory gives the default
	 * cursors.
	 */
	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 创建单例对象
	 * @param context 应用上下文
	 * @return 单例对象
	 */
	public synchronized static DatabaseHelper getInstance(Context context) {
		// The context passed on the first call is kept for the helper's whole lifetime, and later
		// arguments are ignored. Because the method is synchronized, two threads calling it at
		// once still get the same object.
		if(instance == null) {
			instance = new DatabaseHelper(context);
		}
		
		return instance;
	}

	/**
	 * 执行SQL语句，经由监测工具转发
	 */
	private static void execSQL(SQLiteDatabase db, String sql) {
		// The branch is picked by runtime type: an SQLiteDatabase is handed to
		// SQLiteInstrumentation.execSQL instead of calling db.execSQL directly.
		if(!(db instanceof SQLiteDatabase)) {
			db.execSQL(sql);
		}else {
			SQLiteInstrumentation.execSQL(db, sql);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every CREATE uses IF NOT EXISTS, so onUpgrade can call this method again without failing
		// on the province and city tables it leaves in place.
		StringBuffer buffer = new StringBuffer();

		// 创建省市表
		buffer.append("CREATE TABLE IF NOT EXISTS [provinceTable] (")
				.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
				.append("[province_id] TEXT,")
				.append("[province_name] TEXT,") 
				.append("[province_isMunicipality] INTEGER,")
				.append("[extra_one] TEXT,")
				.append("[extra_two] TEXT)");
		execSQL(db, buffer.toString());

		// Each statement gets a fresh buffer, so each execSQL call sends exactly one CREATE
		// statement.
		buffer = new StringBuffer();
		buffer.append("CREATE TABLE IF NOT EXISTS [cityTable] (")
				.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
				.append("[city_id] TEXT,")
				.append("[city_name] TEXT,")
				.append("[city_regionCode] TEXT,")
				.append("[province_id] INTEGER,")
				.append("[extra_one] TEXT,")
				.append("[extra_two] TEXT)");
		execSQL(db, buffer.toString());

		// 创建目录表
		buffer = new StringBuffer();
		buffer.append("CREATE TABLE IF NOT EXISTS [catalogTable] (")
				.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
				.append("[catalog_id] TEXT,")
				.append("[catalog_name] TEXT,") 
				.append("[catalog_pid] TEXT,")
				.append("[catalog_logo] TEXT,")
				.append("[catalog_sort] INTEGER,")
				.append("[catalog_remark] TEXT,")
				.append("[extra_one] TEXT,")
				.append("[extra_two] TEXT)");
		execSQL(db, buffer.toString());

		// 创建服务表
		buffer = new StringBuffer();
		buffer.append("CREATE TABLE IF NOT EXISTS [serviceTable] (")
				.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
				.append("[service_id] TEXT,")
				.append("[service_name] TEXT,")
				.append("[service_subname] TEXT,")
				.append("[service_logo] TEXT,")
				.append("[service_desc] TEXT,")
				.append("[service_type] TEXT,")
				.append("[service_path] TEXT,")
				.append("[service_data] TEXT,")
				.append("[service_showtype] TEXT,")
				.append("[service_catalogid] TEXT,")
				.append("[service_catalogid2] TEXT,")
				.append("[service_catalogid3] TEXT,")
				.append("[service_sort] INTEGER,")
				.append("[extra_one] TEXT,")
				.append("[extra_two] TEXT)");
		execSQL(db, buffer.toString());
		
		// 创建号簿表
		buffer = new StringBuffer();
		// NumberDao.replaceAll inserts by position, so it depends on this column order. Adding,
		// removing or moving a column shifts every value in its VALUES list.
		buffer.append("CREATE TABLE IF NOT EXISTS [numberTable] (")
				.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
				.append("[num_pageid] TEXT,")
				.append("[num_catalogid] TEXT,")
				.append("[num_catalogid2] TEXT,")
				.append("[num_name] TEXT,") // 企业或商户名称
				.append("[num_phone] TEXT,")
				.append("[num_desc] TEXT,")
				.append("[num_sourse] TEXT,")
				.append("[num_type] TEXT,")
				.append("[num_ranking] TEXT,")
				.append("[num_tag] TEXT,")
				.append("[num_logo] TEXT,")
				.append("[num_banner] TEXT,")
				.append("[num_address] TEXT,")
				.append("[num_website] TEXT,")
				.append("[num_weibo] TEXT,")
				.append("[num_linktype] TEXT,")
				.append("[num_linkpath] TEXT,")
				.append("[num_linkdata] TEXT,")
				.append("[extra_one] TEXT,")
				.append("[extra_two] TEXT)");
		execSQL(db, buffer.toString());
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only these three tables are dropped, whatever oldVersion and newVersion are, so province
		// and city rows survive an upgrade.
		execSQL(db, "DROP TABLE IF EXISTS catalogTable");
		execSQL(db, "DROP TABLE IF EXISTS numberTable");
		execSQL(db, "DROP TABLE IF EXISTS serviceTable");
		// Recreates the dropped tables empty. Their rows must be loaded again, for example through
		// NumberDao.replaceAll.
		onCreate(db);
	}
}
