/*
 * Opens the app's SQLite database through Android's SQLiteOpenHelper. A new install gets both
 * mark-number tables at once, and an upgrade from version 1 adds only the cache table. The DAO
 * classes synchronize on the static lock below so that opening, writing and closing the database
 * happen one thread at a time.
 */
package com.zentezo.strangecallssdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zentezo.strangecallssdk.db.table.CacheMarkNumberTable;
import com.zentezo.strangecallssdk.db.table.MarkNumberTable;
import com.zentezo.strangecallssdk.utils.StrangeLog;

public class DBOpenHelper extends SQLiteOpenHelper {
    // 写入多个表时保持同步
    public static final Object lock = new Object();
        private static String DB_NAME = "mystrangCalls.db";
    private static final String TAG = DBOpenHelper.class.getSimpleName();
    //数据库版本号
    private static final int DATABASE_VERSION = 2;

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    /**
     * A fresh database gets both tables here, so the version 2 upgrade step never has to run for
     * it.
     */
    private static void createTables(SQLiteDatabase db) {
        db.execSQL(MarkNumberTable.createTableSql());
        db.execSQL(CacheMarkNumberTable.createTableSql());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StrangeLog.info(TAG, "create database");
        DBOpenHelper.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        StrangeLog.info(TAG, "update database");
        int temp = oldVersion;
        // Steps through each version after oldVersion up to newVersion. For example, with 1 to 2,
        // temp becomes 2 and case 2 creates the cache table, then temp becomes 3, which is past
        // newVersion, and the loop ends.
        while (++temp <= newVersion) {
            switch (temp) {
                case 2:
                    StrangeLog.debug(TAG, "update database 2");
                    String sql = CacheMarkNumberTable.createTableSql();
                    db.execSQL(sql);
                    break;
                default:
                    break;

            }
        }

    }
}
