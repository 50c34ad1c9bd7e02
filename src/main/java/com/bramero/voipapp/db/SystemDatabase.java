/*
 * Opens the app's local SQLite database "voip.sqlite" at schema version 7 and builds its six
 * tables when the file is first created. onCreate works through the tables in pairs, dropping and
 * then creating each one, and sends every statement through SQLiteInstrumentation.execSQL, because
 * any non-null db passes the instanceof test. An exception from any statement is caught and
 * ignored, so the tables after the failing one are not built and no error reaches the caller.
 * onUpgrade is empty, so raising VERSION leaves the tables of an existing database as they are.
 */
package com.bramero.voipapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

public class SystemDatabase extends SQLiteOpenHelper {
	private final String LOGIN_HISTORY_DROP = "DROP TABLE IF EXISTS login_history;";
	private final String SYSTEM_CONFIG_DROP = "DROP TABLE IF EXISTS system_config;";
	/**
	 * save_pwd defaults to false, so a row inserted without that column is stored as not
	 * remembering the password.
	 */
	private final String LOGIN_HISTORY_CREATE = "CREATE TABLE login_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_name text, pass_word TEXT, save_pwd BOOL DEFAULT false, last_time DATETIME)";
	private final String SYSTEM_CONFIG_CREATE = "CREATE TABLE system_config (_id INTEGER PRIMARY KEY AUTOINCREMENT,sys_key text, sys_value TEXT)";
	private final String GROUP_DROP = "DROP TABLE IF EXISTS OA_GROUP";
	private final String EMPLOY_DROP = "DROP TABLE IF EXISTS OA_EMPLOY";
	private final String GROUP_CREATE = "CREATE TABLE OA_GROUP (_id INTEGER PRIMARY KEY AUTOINCREMENT,group_name text,parent_id INTEGER)";
	private final String EMPLOY_CREATE = "CREATE TABLE OA_EMPLOY (_id INTEGER PRIMARY KEY AUTOINCREMENT,employ_name text,group_id INTEGER)";
	private final String FOLDER_DROP = "DROP TABLE IF EXISTS FOLDER_INFO";
	private final String FILE_FOLDER_DROP = "DROP TABLE IF EXISTS FOLDER_FILE_INFO";
	/**
	 * The folder tables have no primary key and every column is VARCHAR, so nothing stops
	 * duplicate rows and flags such as isEncrypt are stored as text.
	 */
	private final String FOLDER_CREATE = "CREATE TABLE FOLDER_INFO (folderId VARCHAR, creator VARCHAR, folderName VARCHAR, createTime VARCHAR, parentId VARCHAR, parentFolder VARCHAR, isEncrypt VARCHAR, folderPass VARCHAR,userID VARCHAR)";
	private final String FILE_FOLDER_CREATE = "CREATE TABLE FOLDER_FILE_INFO (folderId VARCHAR, creator VARCHAR, createTime VARCHAR, folderName VARCHAR, parentId VARCHAR, parentFolder VARCHAR, pathInfo VARCHAR, sharingType VARCHAR, fileTitle VARCHAR, fileDesc VARCHAR, isEncrypt VARCHAR, folderPass VARCHAR,userID VARCHAR)";
	/**
	 * mm database name
	 */
	public static String MM_DB = "voip.sqlite";
	/**
	 * SQLiteOpenHelper compares this value with the version stored in the file. A higher value
	 * makes it call onUpgrade, which changes nothing here.
	 */
	private static final int VERSION = 7;

	/**
	 * Every constructor ends here. The helper opens or creates the file lazily, so onCreate runs
	 * on the first database access, not during construction.
	 */
	public SystemDatabase(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public SystemDatabase(Context context, String name, int version) {
		this(context, name, null, version);
	}
	
	/**
	 * This is the usual entry point: it uses the default file name MM_DB and the current VERSION.
	 */
	public SystemDatabase(Context context)
	{
		this(context, MM_DB, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        // The try covers all twelve statements, so one failure stops every statement after it.
        try {
        	// Recreate every table, routing through the instrumentation wrapper
    		if(!(db instanceof SQLiteDatabase))
    		{
    			db.execSQL(this.LOGIN_HISTORY_DROP);
    		}
    		else
    		{
    			SQLiteInstrumentation.execSQL(db,this.LOGIN_HISTORY_DROP);
    		}
    		// The DROP IF EXISTS just above clears a leftover table of the same name, so the
    		// CREATE cannot fail because the table already exists.
    		if(!(db instanceof SQLiteDatabase))
    		{
    			db.execSQL(this.LOGIN_HISTORY_CREATE);
    		}
    		else
    		{
    			SQLiteInstrumentation.execSQL(db,this.LOGIN_HISTORY_CREATE);
    		}
    		
    		if(!(db instanceof SQLiteDatabase))
    		{
    			db.execSQL(this.SYSTEM_CONFIG_DROP);
    		}
    		else
    		{
    			SQLiteInstrumentation.execSQL(db,this.SYSTEM_CONFIG_DROP);
    		}
    		if(!(db instanceof SQLiteDatabase))
    		{
    			db.execSQL(this.SYSTEM_CONFIG_CREATE);
    		}
    		else
    		{
    			SQLiteInstrumentation.execSQL(db,this.SYSTEM_CONFIG_CREATE);
    		}
    		
    		if(!(db instanceof SQLiteDatabase))
    		{
    			db.execSQL(this.GROUP_DROP);
    		}
    		else
    		{
    			SQLiteInstrumentation.execSQL(db,this.GROUP_DROP);
    		}
    		if(!(db instanceof SQLiteDatabase))
    		{
    			db.execSQL(this.GROUP_CREATE);

    		}
    		else
    		{
    			SQLiteInstrumentation.execSQL(db,this.GROUP_CREATE);
    		}
    		
    		if(!(db instanceof SQLiteDatabase))
    		{
    			db.execSQL(this.EMPLOY_DROP);
    		}
    		else
    		{
    			SQLiteInstrumentation.execSQL(db,this.EMPLOY_DROP);
    		}
    		if(!(db instanceof SQLiteDatabase))
    		{
    			db.execSQL(this.EMPLOY_CREATE);
    		}
    		else
    		{
    			SQLiteInstrumentation.execSQL(db,this.EMPLOY_CREATE);
    		}
    		
    		if(!(db instanceof SQLiteDatabase))
    		{
    			db.execSQL(this.FOLDER_DROP);
    		}
    		else
    		{
    			SQLiteInstrumentation.execSQL(db,this.FOLDER_DROP);
    		}
    		if(!(db instanceof SQLiteDatabase))
    		{
    			db.execSQL(this.FOLDER_CREATE);
    		}
    		else
    		{
    			SQLiteInstrumentation.execSQL(db,this.FOLDER_CREATE);
    		}
    	
    		if(!(db instanceof SQLiteDatabase))
    		{
    			db.execSQL(this.FILE_FOLDER_DROP);
    		}
    		else
    		{
    			SQLiteInstrumentation.execSQL(db,this.FILE_FOLDER_DROP);
    		}
    		if(!(db instanceof SQLiteDatabase))
    		{
    			db.execSQL(this.FILE_FOLDER_CREATE);
    		}
    		else
    		{
    			SQLiteInstrumentation.execSQL(db,this.FILE_FOLDER_CREATE);
    		}
        } catch (Exception e) {

        }
	}

	/**
	 * This is left empty, so a database created under an older VERSION keeps its old schema after
	 * the version number changes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
