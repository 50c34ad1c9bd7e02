/*
 * Wraps a DataBaseHelper to create the recivetasklist table for received task messages. mDatabase
 * is assigned only in createTable, so that call must come before any use of the field. The save
 * method performs no database write.
 */
package com.bramero.vwechat.ui.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bramero.vwechat.ui.im.model.TaskListInfo;

public class TaskInfoDao {
	private DataBaseHelper myDBHelp;
	private SQLiteDatabase mDatabase;
	public TaskInfoDao(Context context, String mDatabaseName, SQLiteDatabase.CursorFactory factory, int Version){
		myDBHelp=new DataBaseHelper(context, mDatabaseName, null, Version);
	}
	
	/**
	 * 建立接受的消息任务列表的表
	 */
	public void createTable() {
		mDatabase = myDBHelp.getWritableDatabase();
		// IF NOT EXISTS makes repeated calls harmless; SQLite assigns id, and the other columns
		// store text.
		mDatabase.execSQL("create table if not exists recivetasklist" +
				   "(id integer PRIMARY KEY AUTOINCREMENT," +
				   "taskId VARCHAR," +
				   "sendPersonId VARCHAR," +
				   "sendPersonName VARCHAR," +
				   "content TEXT," +
				   "readOrNot VARCHAR," +
				   "sendTime VARCHAR)");
	}
	
	/**
	 * 未实现插入，始终返回0
	 */
	public int saveTaskInfo(TaskListInfo infor){
		return 0;
	}
}
