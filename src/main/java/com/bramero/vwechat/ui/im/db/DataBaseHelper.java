/*
 * Creates the SQLite schema for chat storage: one table holds a summary row per conversation, and
 * the other holds the individual messages. The SDCardSQLiteOpenHelper parent decides where the
 * database file lives. It also calls onCreate the first time the database is opened.
 */
package com.bramero.vwechat.ui.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.db.SDCardSQLiteOpenHelper;

@NotProguard
public class DataBaseHelper extends SDCardSQLiteOpenHelper {

	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Holds one row per conversation, keyed by listId and owning account (loginNum), with the
		// last sender, content and time used for the conversation list.
		db.execSQL("create table charlist_info("
				+ "listId VARCHAR,senderId VARCHAR,senderName VARCHAR,lastSenderId VARCHAR,lastSenderName VARCHAR,"
				+ "lastContent TEXT,lastTime VARCHAR,isDel VARCHAR,type VARCHAR,"
				+ "loginNum VARCHAR,reserve1 TEXT,reserve2 TEXT,reserve3 TEXT,isType TEXT,"
				+ "isRead TEXT,bkField TEXT)");
		// Holds one row per message; the autoincrement id gives insertion order, and listId links
		// each message to its conversation row.
		db.execSQL("create table charlist_detail_info("
				+ "id integer PRIMARY KEY AUTOINCREMENT,nameId VARCHAR,name VARCHAR,content TEXT,"
				+ "showImage TEXT,audioInfo TEXT,chatTime VARCHAR,tvInfoTime VARCHAR,"
				+ "tvInfoDes TEXT,isComeMsg VARCHAR,state VARCHAR,protrait integer,listId VARCHAR,"
				+ "loginNum VARCHAR,reserve1 TEXT,reserve2 VARCHAR,reserve3 VARCHAR,"
				+ "UUID VARCHAR)");

		// Each account can have only one summary row per conversation, so inserting a duplicate
		// (listId, loginNum) pair fails with a constraint error.
		db.execSQL("CREATE UNIQUE INDEX unique_index ON charlist_info(listId,loginNum)");
		db.execSQL("CREATE INDEX IF NOT EXISTS id_index_info ON charlist_detail_info(loginNum)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
}
