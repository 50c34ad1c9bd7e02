/*
 * Defines the meeting database schema on top of SDCardSQLiteOpenHelper. A new database gets three
 * tables, meeting_list, meeting_about and meeting_msg_detail, and the last one carries a unique
 * UUID column. The upgrade step adds UUID to an existing message table, fills it from each row's
 * id, and enforces uniqueness with an index. DBMManager builds this helper with version 3.
 */
package com.bramero.vwechat.ui.meeting.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bramero.vwechat.db.SDCardSQLiteOpenHelper;

public class DataBaseMHelper extends SDCardSQLiteOpenHelper{

	public DataBaseMHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String createTableSqlList="create table meeting_list(id integer PRIMARY KEY AUTOINCREMENT,meetingId integer,meetingTheme VARCHAR,meetingContent TEXT,meetingFile VARCHAR,"
				+ "meetingFileLocal VARCHAR,meetingTime VARCHAR,meetingType VARCHAR,meetingAboutName VARCHAR,meetingCreaterId VARCHAR,meetingCreator VARCHAR,meetingImport VARCHAR,"
				+ "meetingImportLocal VARCHAR,reserve1 VARCHAR,reserve2 VARCHAR,reserve3 VARCHAR)";
		db.execSQL(createTableSqlList);
		String createTableSqlAbout="create table meeting_about(id integer PRIMARY KEY AUTOINCREMENT,meetingId integer,aboutId VARCHAR,aboutName VARCHAR,"
				+ "aboutType VARCHAR,reserve1 VARCHAR,reserve2 VARCHAR,reserve3 VARCHAR)";
		db.execSQL(createTableSqlAbout);
		// UUID is UNIQUE, so inserting a second message with the same non-null UUID fails with a
		// constraint error.
		String createTableSqlMsgDetail="create table meeting_msg_detail(id integer PRIMARY KEY AUTOINCREMENT,nameId VARCHAR,name VARCHAR,content TEXT,showImage VARCHAR,"
				+ "audioInfo VARCHAR,chatTime VARCHAR,tvInfoTime VARCHAR,tvInfoDes VARCHAR,isComeMsg VARCHAR,state VARCHAR,meetingId integer,currentUser VARCHAR,sendState VARCHAR,msgType VARCHAR,"
				+ "reserve1 VARCHAR,reserve2 VARCHAR,reserve3 VARCHAR,UUID VARCHAR UNIQUE)";
		db.execSQL(createTableSqlMsgDetail);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This runs the same three statements whatever oldVersion and newVersion are.
		db.execSQL("ALTER TABLE meeting_msg_detail Add UUID VARCHAR");
		// Gives each existing row a distinct value before the unique index is built; row id 7 gets
		// UUID "7", because the VARCHAR column stores the number as text.
		db.execSQL("UPDATE meeting_msg_detail set UUID = id");
		// SQLite's ALTER TABLE ADD COLUMN cannot add a UNIQUE constraint, so a unique index
		// provides the same rule that onCreate gets from the column definition.
		db.execSQL("CREATE UNIQUE INDEX idx_uuid ON meeting_msg_detail(UUID)");
	}
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
}
