/*
 * Keeps one SQLite database per file name in a static map and creates each file's eight tables the
 * first time that file is opened; later version changes leave those tables untouched. init stores
 * the application context and builds the default database. recreate closes any instance already
 * registered under a name and registers a fresh one, and getDataBase returns whatever is
 * registered. Each public data call locks on the instance's helper, opens a writable handle into
 * the shared db field, runs the statement through SQLiteInstrumentation, then closes the helper in
 * finally, so no handle stays open between calls.
 */
package com.bramero.voipapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.HashMap;
import java.util.Map;

public class DataBase {
    /**
     * Shared by every instance and read by recreate, so init must set it before any database is
     * created by name.
     */
    static Context context;
    /**
     * Passed to SQLiteOpenHelper as the schema version. A file with no stored version triggers
     * onCreate, and one with a lower stored version triggers the empty onUpgrade. One with a
     * higher stored version reaches the helper's default downgrade handling, which throws.
     */
    private final int DB_VERSION_LAST = 110;
    private final String LOGIN_HISTORY_DROP = "DROP TABLE IF EXISTS login_history;";
    private final String SYSTEM_CONFIG_DROP = "DROP TABLE IF EXISTS system_config;";
    private final String LOGIN_HISTORY_CREATE = "CREATE TABLE login_history (_id INTEGER PRIMARY KEY AUTOINCREMENT," + //
            "user_name text, pass_word TEXT, save_pwd BOOL DEFAULT false, last_time DATETIME)";
    private final String SYSTEM_CONFIG_CREATE = "CREATE TABLE system_config (_id INTEGER PRIMARY KEY AUTOINCREMENT," + //
            "sys_key text, sys_value TEXT)";

    private final String GROUP_DROP = "DROP TABLE IF EXISTS OA_GROUP";
    private final String EMPLOY_DROP = "DROP TABLE IF EXISTS OA_EMPLOY";

    private final String GROUP_CREATE = "CREATE TABLE OA_GROUP (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + //
            "group_name text,parent_id INTEGER)";
    private final String EMPLOY_CREATE = "CREATE TABLE OA_EMPLOY (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + //
            "employ_name text,group_id INTEGER)";

    //文件夹目录
    private final String FOLDER_DROP = "DROP TABLE IF EXISTS FOLDER_INFO";
    private final String FILE_FOLDER_DROP = "DROP TABLE IF EXISTS FOLDER_FILE_INFO";
    /**
     * FOLDER_INFO declares no primary key and only VARCHAR columns, so the schema does not reject
     * duplicate rows, and ids get text affinity and compare as strings.
     */
    private final String FOLDER_CREATE = "CREATE TABLE FOLDER_INFO (" + //
            "folderId VARCHAR, " + //
            "creator VARCHAR, " + //
            "folderName VARCHAR, " + //
            "createTime VARCHAR, " + //
            "parentId VARCHAR, " + //
            "parentFolder VARCHAR, " + //

            "isEncrypt VARCHAR, " + //
            "folderPass VARCHAR," + //
            "userID VARCHAR)";
    /**
     * Repeats the folder columns and adds path, sharing type, title and description, again with no
     * key, so each row stands alone with its folder fields copied in.
     */
    private final String FILE_FOLDER_CREATE = "CREATE TABLE FOLDER_FILE_INFO (" + //
            "folderId VARCHAR, " + //
            "creator VARCHAR, " + //
            "createTime VARCHAR, " + //
            "folderName VARCHAR, " + //
            "parentId VARCHAR, " + //
            "parentFolder VARCHAR, " + //

            "pathInfo VARCHAR, " + //
            "sharingType VARCHAR, " + //
            "fileTitle VARCHAR, " + //
            "fileDesc VARCHAR, " + //
            "isEncrypt VARCHAR, " + //
            "folderPass VARCHAR," + //
            "userID VARCHAR)";

    //日程安排
    private final String SCHEDULE_DROP = "DROP TABLE IF EXISTS SCHEDULE_INFO";

    /**
     * scheduleID is the only generated key here. Dates and times are stored as text, so an ORDER
     * BY on them follows string comparison, not calendar order.
     */
    private final String SCHEDULE_CREATE = "CREATE TABLE SCHEDULE_INFO (" + //
            "scheduleID INTEGER PRIMARY KEY AUTOINCREMENT, " + //
            "scheduleTitle VARCHAR, " + //
            "scheduleDate VARCHAR," + //
            "scheduleDate1 VARCHAR, " + //
            "scheduleTime VARCHAR, " + //

            "scheduleRepeat VARCHAR, " + //
            "scheduleTiXing VARCHAR, " + //
            "scheduleContent VARCHAR, " + //
            "completeDate VARCHAR," + //
            "userID VARCHAR)";

    //会议日程
    private final String MEETING_INFO_DROP = "DROP TABLE IF EXISTS MEETING_INFO";

    /**
     * meetingPersons and meetingIds are single text columns, so any list they hold is whatever
     * string the caller wrote; the schema adds no structure.
     */
    private final String MEETING_INFO_CREATE = "CREATE TABLE MEETING_INFO (" + //
            "meetingId INTEGER PRIMARY KEY AUTOINCREMENT, " + //
            "meetingTitle VARCHAR, " + //
            "meetingPersons VARCHAR," + //
            "meetingStartDate VARCHAR, " + //
            "meetingIds VARCHAR, " + //

            "userName VARCHAR)";

    /**
     * The helper for this instance's file and also the lock for every data method. Calls on the
     * same instance run one at a time; calls on different instances do not exclude each other.
     */
    public DatabaseHelper DBHelper;

    /**
     * Default file name used by init; the field is not final, so a new value only takes effect if
     * it is set before init runs.
     */
    public  static String MM_DB = "voip1234.sqlite";

    /**
     * 使用DatabaseHelper类操作数据文件
     *
     * onCreate()建立数据库文件 onUpgrade()更新数据库版本
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name) {
            // Uses the constructor's context argument, not the static field; the null factory
            // gives default cursors.
            super(context, name, null, DB_VERSION_LAST);
        }

        /**
         * 创建数据库文件，建立表结构
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each table is dropped if present before it is created, so every pair succeeds even
            // when the table already exists in the file. For any non-null db this instanceof test
            // is true, so this and every similar branch below runs through
            // SQLiteInstrumentation.execSQL.
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(LOGIN_HISTORY_DROP);
            } else {
                SQLiteInstrumentation.execSQL(db, LOGIN_HISTORY_DROP);
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(LOGIN_HISTORY_CREATE);
            } else {
                SQLiteInstrumentation.execSQL(db, LOGIN_HISTORY_CREATE);
            }

            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(SYSTEM_CONFIG_DROP);
            } else {
                SQLiteInstrumentation.execSQL(db, SYSTEM_CONFIG_DROP);
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(SYSTEM_CONFIG_CREATE);
            } else {
                SQLiteInstrumentation.execSQL(db, SYSTEM_CONFIG_CREATE);
            }

            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(GROUP_DROP);
            } else {
                SQLiteInstrumentation.execSQL(db, GROUP_DROP);
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(GROUP_CREATE);
            } else {
                SQLiteInstrumentation.execSQL(db, GROUP_CREATE);
            }

            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(EMPLOY_DROP);
            } else {
                SQLiteInstrumentation.execSQL(db, EMPLOY_DROP);
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(EMPLOY_CREATE);
            } else {
                SQLiteInstrumentation.execSQL(db, EMPLOY_CREATE);
            }
            //文件夹目录
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(FOLDER_DROP);
            } else {
                SQLiteInstrumentation.execSQL(db, FOLDER_DROP);
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(FOLDER_CREATE);
            } else {
                SQLiteInstrumentation.execSQL(db, FOLDER_CREATE);
            }

            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(FILE_FOLDER_DROP);
            } else {
                SQLiteInstrumentation.execSQL(db, FILE_FOLDER_DROP);
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(FILE_FOLDER_CREATE);
            } else {
                SQLiteInstrumentation.execSQL(db, FILE_FOLDER_CREATE);
            }
            //日程安排
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(SCHEDULE_DROP);
            } else {
                SQLiteInstrumentation.execSQL(db, SCHEDULE_DROP);
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(SCHEDULE_CREATE);
            } else {
                SQLiteInstrumentation.execSQL(db, SCHEDULE_CREATE);
            }

            //会议日程
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(MEETING_INFO_DROP);
            } else {
                SQLiteInstrumentation.execSQL(db, MEETING_INFO_DROP);
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(MEETING_INFO_CREATE);
            } else {
                SQLiteInstrumentation.execSQL(db, MEETING_INFO_CREATE);
            }
        }

        /**
         * 升级数据库文件，更改表结构
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Keyed by file name; it holds at most one instance per name, the one last built by recreate.
     */
    private static Map<String,DataBase> dataBaseMap = new HashMap<String,DataBase>();
    public static DataBase getDataBase(String dbName) {
        // Returns null for a name never passed to recreate; init registers MM_DB.
        DataBase ret = dataBaseMap.get(dbName);
        return ret;
    }

    /**
     * 初始化默认数据库
     */
    public static void init(Context context) {
        System.out.println("\u521b\u5efa\u6570\u636e\u5e93123456");
        // Set before recreate because the constructor receives this static context.
        DataBase.context = context;
        recreate(MM_DB);
    }

    /**
     * 关闭同名的旧数据库并重新创建
     */
    public static synchronized DataBase recreate(String dbName) {
        // The old helper is closed before its replacement is built. Anyone still holding the old
        // instance can keep using it, because its open() calls getWritableDatabase again.
        DataBase old = dataBaseMap.get(dbName);
        if (old != null) {
            old.close();
        }
        DataBase ret = new DataBase(context, dbName);
        dataBaseMap.put(dbName, ret);
        return ret;
    }

    /**
     * 构造函数，指定数据存储位置
     *
     */
    public DataBase(Context context,String dbName) {
        DBHelper = new DatabaseHelper(context,dbName);
        // 数据库只有在第一次get时，oncreat()才会运行
        DBHelper.getReadableDatabase();
        // SQLiteOpenHelper opens files lazily, so these calls make the file and run onCreate now
        // instead of on first use. Neither returned handle is stored in db.
        DBHelper.getWritableDatabase();
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // Closes the handles this helper opened, including the one cached in db; open() sees this
        // through isOpen() and asks for a new one.
        DBHelper.close();
    }

    /**
     * 以读写方式打开数据库文件 需要及时关闭
     */
    SQLiteDatabase db;

    /**
     * Reuses the cached handle while it is open and otherwise asks the helper again. It is the
     * only method that assigns db.
     */
    public SQLiteDatabase open() {
        if (db == null || !db.isOpen()) {
            db = DBHelper.getWritableDatabase();
        }
        return db;
    }

    /**
     * 开启一个事务
     */
    public void beginTransaction() {
        // Works on db as cached by the last open(); if open() was never called, db is null and
        // this throws NullPointerException.
        db.beginTransaction();
    }

    /**
     * 设置事务成功标志
     */
    public void  setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    /**
     *  结束事务
     */
    public void  endTransaction() {
        // Commits only if setTransactionSuccessful ran after beginTransaction; otherwise the
        // transaction is rolled back.
        db.endTransaction();
    }

    /**
     * 删除表中数据
     *
     * @param selection
     * @param selectionArgs
     */
    public void delete(String selection, String[] selectionArgs, String table) {
        // The inner delete re-enters the same helper lock. open() fills db before the inner
        // overload reads this.db, and finally closes the helper even when the delete throws.
        synchronized (DBHelper) {
            try {
                open();
                delete(this,selection,selectionArgs,table);
            }finally {
                close();
            }
        }
    }

    public void delete(DataBase db, String selection, String[] selectionArgs, String table) {
        synchronized (DBHelper) {
            // Reads the db field of the passed instance while locking this instance's helper, so
            // the caller must already have called open() on the passed instance.
            SQLiteDatabase sqlDb = db.db;
            if(!(sqlDb instanceof  SQLiteDatabase)) {
                sqlDb.delete(table, selection, selectionArgs);
            } else {
                SQLiteInstrumentation.delete(
                        sqlDb, table, selection, selectionArgs);
            }
        }
    }

    /**
     * 向表中添加数据
     *
     * @param initialValues
     */
    public void insert(String table, String nullColumnHack, ContentValues initialValues) {
        // Same open, delegate, close pattern as delete; the row id produced by the insert call is
        // not returned to the caller.
        synchronized (DBHelper) {
            try {
                open();
                insert(this, table, nullColumnHack, initialValues);
            }finally {
                close();
            }
        }
    }

    /**
     * nullColumnHack names a column that is set to NULL when initialValues is empty, because
     * SQLite cannot insert a row with no columns.
     */
    public void insert(DataBase db ,String table, String nullColumnHack, ContentValues initialValues) {
        synchronized (DBHelper) {
            SQLiteDatabase sqlDb = db.db;
            if(!(sqlDb instanceof  SQLiteDatabase)) {
                sqlDb.insert(table, nullColumnHack, initialValues);
            } else {
                SQLiteInstrumentation.insert(
                        sqlDb, table, nullColumnHack, initialValues);
            }
        }
    }

    /**
     * 更新表中数据，返回受影响的行数
     */
    public int update(String table, String whereClause, String[] whereArgs,
                      ContentValues values) {

        synchronized (DBHelper) {
            try {
                open();
                // The return inside try still runs finally, so the helper closes after the
                // affected-row count has been computed.
                return update(this, table, whereClause, whereArgs, values);
            }finally {
                close();
            }
        }
    }

    /**
     * This method takes whereClause before values, while SQLiteDatabase.update takes values first;
     * the calls below reorder the arguments.
     */
    public int update(DataBase db, String table, String whereClause, String[] whereArgs,
                      ContentValues values) {

        synchronized (DBHelper) {
            SQLiteDatabase sqlDb = db.db;
            if(!(sqlDb instanceof  SQLiteDatabase)) {
                return sqlDb.update(table, values, whereClause, whereArgs);
            } else {
                return SQLiteInstrumentation.update(
                        sqlDb, table, values, whereClause,whereArgs);
            }
        }
    }

    /**
     * bindArgs fill the ? placeholders in sql in order. SQLiteDatabase.execSQL is for statements
     * that return no rows.
     */
    public void execSQL(String sql, Object[] bindArgs) {
        synchronized (DBHelper) {
            try {
                open();
                execSQL(this, sql, bindArgs);
            }finally {
                close();
            }
        }
    }

    public void execSQL(DataBase db, String sql, Object[] bindArgs) {
        synchronized (DBHelper) {
            SQLiteDatabase sqlDb = db.db;
            if(!(sqlDb instanceof  SQLiteDatabase)) {
                sqlDb.execSQL(sql, bindArgs);
            } else {
                SQLiteInstrumentation.execSQL(sqlDb,sql,bindArgs);
            }
        }
    }

    /**
     * 查询结果回调，在游标关闭前处理查询结果
     */
    public interface QueryCall{
        /**
         * Called while the cursor is still open. The cursor is closed right after, so the callback
         * must copy out what it needs instead of returning the cursor.
         */
        public Object queryCall(SQLiteDatabase db, Cursor c);
    }
    /**
     * Returns the callback's result. For example, a callback returning c.getCount() on a three-row
     * result makes this return Integer 3.
     */
    public Object query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit, QueryCall query){
        synchronized (DBHelper) {
            // Declared outside try so finally can reach it; c stays null if the query call throws,
            // hence the null check before closing.
            Cursor c = null;
            SQLiteDatabase db = null;
            Object ret = null;
            try {
                db = open();
                if(!(db instanceof  SQLiteDatabase)) {
                    c = db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                } else {
                    c = SQLiteInstrumentation.query(db, distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                }
                // If the callback throws, the return is skipped and the exception propagates after
                // finally closes the cursor and the helper.
                ret = query.queryCall(db, c);
            } finally{
                if(c != null){
                    c.close();
                }
                close();
            }
            return ret;
        }
    }

    /**
     * Opens, delegates with distinct false, then closes again. The delegate already opens and
     * closes inside its lock, so this outer pair runs outside that lock.
     */
    public Object query(String table, String[] columns, String selection, String[] selectionArgs,
                      String groupBy, String having, String orderBy, String limit, QueryCall query){
        try {
            open();
            return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit, query);
        } finally {
            close();
        }
    }

    public Object query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, QueryCall query){
        // Passes a null limit, so the number of rows is not capped.
        return query(table, columns, selection, selectionArgs,groupBy, having, orderBy, null, query);
    }

}
