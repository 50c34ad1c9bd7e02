/*
 * Plain SQLiteOpenHelper that builds the same three meeting tables as DataBaseMHelper and applies
 * the same UUID upgrade. SQLiteOpenHelper calls onCreate when the database file does not exist
 * yet, and calls onUpgrade when the version stored in the file is lower than the one requested.
 * The short constructor opens "meeting_about.db" at version 2, while the long one lets the caller
 * choose the file name and version.
 */
package com.bramero.vwechat.ui.meeting.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MeetingDBHelp extends SQLiteOpenHelper{

	public MeetingDBHelp(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * A file whose stored version is above 2 makes opening through this constructor fail, because
	 * SQLiteOpenHelper's default onDowngrade throws.
	 */
	public MeetingDBHelp(Context context) {
		super(context, "meeting_about.db", null, 2);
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
		// These column definitions match DataBaseMHelper's, so rows written through either helper
		// have the same shape.
		String createTableSqlMsgDetail="create table meeting_msg_detail(id integer PRIMARY KEY AUTOINCREMENT,nameId VARCHAR,name VARCHAR,content TEXT,showImage VARCHAR,"
				+ "audioInfo VARCHAR,chatTime VARCHAR,tvInfoTime VARCHAR,tvInfoDes VARCHAR,isComeMsg VARCHAR,state VARCHAR,meetingId integer,currentUser VARCHAR,sendState VARCHAR,msgType VARCHAR,"
				+ "reserve1 VARCHAR,reserve2 VARCHAR,reserve3 VARCHAR,UUID VARCHAR UNIQUE)";
		db.execSQL(createTableSqlMsgDetail);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs unchanged for any version step, adding UUID to the message table.
		db.execSQL("ALTER TABLE meeting_msg_detail Add UUID VARCHAR");
		// Copies each row's id into UUID as text, so row 12 gets "12" and existing rows stay
		// distinct before the unique index is built.
		db.execSQL("UPDATE meeting_msg_detail set UUID = id");
		// A unique index is used because SQLite cannot add a UNIQUE column through ALTER TABLE.
		db.execSQL("CREATE UNIQUE INDEX idx_uuid ON meeting_msg_detail(UUID)");
	}

}
