/*
 * Process-wide access point for a meeting database file. getInstance keeps one manager and points
 * it at the given database name, openDatabase counts opens and returns a writable database from a
 * new DataBaseMHelper, and closeDatabase closes the database only when that count falls back to
 * zero. Each open must be matched by exactly one close to keep the count balanced.
 */
package com.bramero.vwechat.ui.meeting.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class DBMManager {
	private static DBMManager dBManager=null;
	private Context mContext = null;
    /**
     * Counts opens not yet matched by a close; the AtomicInteger keeps increments and decrements
     * from different threads from being lost.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger(); 
    private String databaseName;
    private int version=3;
    
    private DBMManager(Context context) {
        mContext = context;
    }
    public static DBMManager getInstance(Context ctx,String  dbname) {
        if(dBManager==null){
        	dBManager=new DBMManager(ctx);
        } 
        // Every call replaces the name, so opens made after a call with another name go to that
        // other file for all holders of the manager.
        dBManager.databaseName=dbname;
    	return dBManager;
    }
    
    public void closeDatabase(SQLiteDatabase db,Cursor cursor) {
        if (mOpenCounter.decrementAndGet() == 0) {
            if(db!=null){
                db.close();
            }
        }
        // The cursor is closed even when the database stays open for other users.
        if(cursor!=null){
        	cursor.close();
        }
    }
    
    public SQLiteDatabase openDatabase() {
        mOpenCounter.incrementAndGet();
        return this.getDatabaseHelper().getWritableDatabase();
    }
    public DataBaseMHelper getDatabaseHelper(){     
        return new DataBaseMHelper(mContext,databaseName, null, version);
    }
}
