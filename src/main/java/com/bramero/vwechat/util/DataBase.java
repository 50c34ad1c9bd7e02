/*
 * Keeps a static registry of DataBase instances keyed by file name, each backed by a
 * SQLiteOpenHelper that creates the app's tables on a new file. init stores the application
 * context and builds the default MM_DB, and it has to run before recreate, which reads that
 * context. Most read and write helpers open the connection, run under a lock on the helper, then
 * close it in finally. The overloads that take a DataBase argument run on that instance's db
 * without opening or closing it, so the caller must have opened it already.
 */
package com.bramero.vwechat.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class DataBase {

	/**
	 * Set only by init; recreate passes it to every new DataBase.
	 */
	static Context context;
	
	private static Map<String, DataBase> dataBaseMap = new HashMap<String, DataBase>();
	public static String MM_DB = "voip1234.sqlite";
	
	/**
	 * Returns null for a name that has not been created through recreate.
	 */
	public static DataBase getDataBase(String name){
		return dataBaseMap.get(name);
	}
	
	public static void init(Context ctx){
		context = ctx;
		//新建DB
		recreate(MM_DB);
	}
	
	/**
	 * Closes any existing instance for the name before replacing it, so the registry keeps at most
	 * one live instance per file.
	 */
	public static synchronized DataBase recreate(String dbName){
		DataBase dataBase = dataBaseMap.get(dbName);
		if(dataBase != null){
			dataBase.close();
		}
		dataBase = new DataBase(context, dbName);
		dataBaseMap.put(dbName, dataBase);
		return dataBase;
	}
	
    public DatabaseHelper DBHelper;
    SQLiteDatabase db;
    
    /**
     * Passed to SQLiteOpenHelper. Raising it makes existing files go through onUpgrade, which runs
     * nothing, while onCreate runs only for a new file.
     */
    private final int DB_VERSION_LAST=110;//数据库版本号	
	
	private final String LOGIN_HISTORY_DROP = "DROP TABLE IF EXISTS login_history;";
	private final String SYSTEM_CONFIG_DROP = "DROP TABLE IF EXISTS system_config;";
	
	//创建历史登录账户表
	private final String LOGIN_HISTORY_CREATE = "CREATE TABLE login_history ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "user_name text, "
			+ "pass_word TEXT, "
			+ "save_pwd BOOL DEFAULT false, "
			+ "last_time DATETIME)";
	
	//创建系统配置表
	private final String SYSTEM_CONFIG_CREATE = "CREATE TABLE system_config ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "sys_key text, "
			+ "sys_value TEXT)";
	
	// 直通车分组表
	private final String GROUP_DROP = "DROP TABLE IF EXISTS OA_GROUP";
	private final String EMPLOY_DROP = "DROP TABLE IF EXISTS OA_EMPLOY";
	private final String GROUP_CREATE = "CREATE TABLE OA_GROUP ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "group_name text,"
			+ "parent_id INTEGER)";

	// 直通车员工表
	private final String EMPLOY_CREATE = "CREATE TABLE OA_EMPLOY ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "employ_name text,"
			+ "group_id INTEGER)";
	
	//网络硬盘文件夹
	private final String FOLDER_DROP = "DROP TABLE IF EXISTS FOLDER_INFO";
	private final String FILE_FOLDER_DROP = "DROP TABLE IF EXISTS FOLDER_FILE_INFO";
	private final String FOLDER_CREATE = "CREATE TABLE FOLDER_INFO ("
			+ "folderId VARCHAR, "
			+ "creator VARCHAR, "
			+ "folderName VARCHAR, "
			+ "createTime VARCHAR, "
			+ "parentId VARCHAR, "
			+ "parentFolder VARCHAR, "
			+ "isEncrypt VARCHAR, "
			+ "folderPass VARCHAR,"
			+ "userID VARCHAR)";
	private final String FILE_FOLDER_CREATE = "CREATE TABLE FOLDER_FILE_INFO ("
			+ "folderId VARCHAR, "
			+ "creator VARCHAR, "
			+ "createTime VARCHAR, "
			+ "folderName VARCHAR, "
			+ "parentId VARCHAR, "
			+ "parentFolder VARCHAR, "
			+ "pathInfo VARCHAR, "
			+ "sharingType VARCHAR, "
			+ "fileTitle VARCHAR, "
			+ "fileDesc VARCHAR, "
			+ "isEncrypt VARCHAR, "
			+ "folderPass VARCHAR,"
			+ "userID VARCHAR)";
	
	//我的日程表
	private final String SCHEDULE_DROP = "DROP TABLE IF EXISTS SCHEDULE_INFO";
	private final String SCHEDULE_CREATE = "CREATE TABLE SCHEDULE_INFO ("
			+ "scheduleID INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "scheduleTitle VARCHAR, "
			+ "scheduleDate VARCHAR,"
			+ "scheduleDate1 VARCHAR, "
			+ "scheduleTime VARCHAR, "
			+ "scheduleRepeat VARCHAR, "
			+ "scheduleTiXing VARCHAR, "
			+ "scheduleContent VARCHAR, "
			+ "completeDate VARCHAR,"
			+ "userID VARCHAR)";
	
	//会议室小助手
	private final String MEETING_INFO_DROP = "DROP TABLE IF EXISTS MEETING_INFO";
	private final String MEETING_INFO_CREATE = "CREATE TABLE MEETING_INFO ("
			+ "meetingId INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "meetingTitle VARCHAR, "
			+ "meetingPersons VARCHAR,"
			+ "meetingStartDate VARCHAR, "
			+ "meetingIds VARCHAR, "
			+ "userName VARCHAR)";

    public DataBase(Context context, String dbName)
    {
    	DBHelper = new DatabaseHelper(context, dbName);
    	// Opening the database here creates the file and runs onCreate when the DataBase is built,
    	// not on first use.
    	DBHelper.getReadableDatabase();
    	DBHelper.getWritableDatabase();
    }
	
	private class DatabaseHelper extends SQLiteOpenHelper
	{
        public DatabaseHelper(Context context, String dbName)
        {
        	//数据库版本号 每次修改表结构后 必须 + 1
            super(context, dbName, null, DB_VERSION_LAST);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
    		//创建历史登录账户表
    		db.execSQL(LOGIN_HISTORY_DROP);
    		db.execSQL(LOGIN_HISTORY_CREATE);
    		//创建系统配置表
    		db.execSQL(SYSTEM_CONFIG_DROP);
    		db.execSQL(SYSTEM_CONFIG_CREATE);
    		//直通车分组表
    		db.execSQL(GROUP_DROP);
    		db.execSQL(GROUP_CREATE);
    		//员工表
    		db.execSQL(EMPLOY_DROP);
    		db.execSQL(EMPLOY_CREATE);
    		
    		db.execSQL(FOLDER_DROP);
    		db.execSQL(FOLDER_CREATE);
    		db.execSQL(FILE_FOLDER_DROP);
    		db.execSQL(FILE_FOLDER_CREATE);
    		
    		//创建我的日程数据表
    		db.execSQL(SCHEDULE_DROP);
    		db.execSQL(SCHEDULE_CREATE);
    		//创建会议室小助手数据表
    		db.execSQL(MEETING_INFO_DROP);
    		db.execSQL(MEETING_INFO_CREATE);
        }

        /**
         * Empty, so a version change leaves existing tables and data as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }
	
	public void close()
	{
		DBHelper.close();
	}
	
	/**
	 * Reuses the cached connection while it is open and gets a new writable one when db is null or
	 * closed.
	 */
	public SQLiteDatabase open() throws SQLException
	{
		if(db == null || !db.isOpen()){
			db = DBHelper.getWritableDatabase();
		}
		return db;
	}
	
	/**
	 * The transaction methods work on db directly, so open must already have been called or db is
	 * null.
	 */
	public void beginTransaction()
	{
		db.beginTransaction();
	}
	
	public void setTransactionSuccessful()
	{
		db.setTransactionSuccessful();
	}
	
	public void endTransaction()
	{
		db.endTransaction();
	}
	
	/**
	 * The finally block closes the helper even when the delete throws, so each call leaves the
	 * database closed.
	 */
	public void delete(String whereClause, String[] whereArgs, String table){
		synchronized (DBHelper) {
			try {
				open();
				delete(this,whereClause, whereArgs, table);
			} finally {
				close();
			}
		}
	}
	
	/**
	 * The lock is this instance's helper, not base's, and base.db must already be open.
	 */
	public void delete(DataBase base, String whereClause, String[] whereArgs, String table){
		synchronized (DBHelper) {
			base.db.delete(table, whereClause, whereArgs);
		}
	}
	
	public void insert(String table, String nullColumnHack, ContentValues values){
		synchronized (DBHelper) {
			try {
				open();
				insert(this,table, nullColumnHack, values);
			} finally {
				close();
			}
		}
	}
	
	public void insert(DataBase base, String table, String nullColumnHack, ContentValues values){
		synchronized (DBHelper) {
			base.db.insert(table, nullColumnHack, values);
		}
	}
	
	/**
	 * Returns the number of rows that SQLiteDatabase.update changed.
	 */
	public int update(String table,
            String whereClause,
            String[] whereArgs,
            ContentValues values){
		synchronized (DBHelper) {
			try {
				open();
				return update(this, table, whereClause, whereArgs, values);
			} finally {
				close();
			}
		}
	}
	
	public int update(DataBase base, String table,
            String whereClause,
            String[] whereArgs,
            ContentValues values){
		synchronized (DBHelper) {
			return base.db.update(table, values, whereClause, whereArgs);
		}
	}
	
	public void execSQL(String sql, Object[] bindArgs){
		synchronized (DBHelper) {
			try {
				open();
				execSQL(this, sql, bindArgs);
			} finally {
				close();
			}
		}
	}
	
	public void execSQL(DataBase base, String sql, Object[] bindArgs){
		synchronized (DBHelper) {
			base.db.execSQL(sql, bindArgs);
		}
	}
	
	/**
	 * The cursor is closed and the helper closed in finally right after queryCall returns, so the
	 * callback must read everything it needs from the cursor and return it as the result object.
	 */
	public Object query(boolean distinct, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy, String limit, QueryCall queryCall){
		Object obj = null;
		synchronized (DBHelper) {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = open();
				cursor = db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
				obj = queryCall.queryCall(db, cursor);
				return obj;
			} finally {
				if(cursor != null) cursor.close();
				close();
			}
		}
	}
	
	/**
	 * Opens outside the lock, then the distinct=false overload opens and closes inside the lock,
	 * and this finally calls close once more.
	 */
	public Object query(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy, String limit, QueryCall queryCall){
		try {
			open();
			return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit, queryCall);
		} finally {
			close();
		}
	}
	
	public Object query(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy, QueryCall queryCall){
		// A null limit means no LIMIT clause is applied.
		return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null, queryCall);
	}
	/**
	 * Called while the cursor and database are still open; whatever it returns becomes the query
	 * result.
	 */
	public interface QueryCall{
		Object queryCall(SQLiteDatabase db, Cursor cursor);
	}
}
