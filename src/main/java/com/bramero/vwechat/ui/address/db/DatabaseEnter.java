/*
 * SQLite helper that creates three plain tables for enterprises, members and org relations the
 * first time the database is opened, with no upgrade steps.
 */
package com.bramero.vwechat.ui.address.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseEnter extends SQLiteOpenHelper {
	//数据库版本
	private static final int VERSION=7;
	
	/**
	 * DDL for the three tables, filled in by the constructor so it is ready before
	 * SQLiteOpenHelper calls onCreate on first open.
	 */
	private final  String enterprise_info;
	private final  String menber_info;
	private final  String org_relation;
	
	

	public DatabaseEnter(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		enterprise_info="CREATE TABLE enterprise_info(id INTEGER,orgNum TEXT,orgName TEXT)";
		menber_info="CREATE TABLE menber_info(id INTEGER,orgNum TEXT,partName TEXT,telNum TEXT,menberName TEXT,reserve1 TEXT,reserve2 TEXT)";
		org_relation="CREATE TABLE org_relation(id INTEGER,firstRelation TEXT,lastRelation TEXT)";
	}
	
	public DatabaseEnter(Context context, String name, int version) {
		this(context, name, null, version);
	}
	/**
	 * Uses VERSION, which is 7; the other constructors take the version from the caller.
	 */
	public DatabaseEnter(Context context, String name) {
	this(context, name,VERSION);
}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An exception stops the remaining statements and is discarded, so onCreate never reports
		// a failure.
		try{
			//创建三个表
			db.execSQL(enterprise_info);
			db.execSQL(menber_info);
			db.execSQL(org_relation);
		}catch(Exception e){
			
		}
		
	}

	
	/**
	 * Upgrades do nothing, so raising the version keeps the existing tables and data unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
