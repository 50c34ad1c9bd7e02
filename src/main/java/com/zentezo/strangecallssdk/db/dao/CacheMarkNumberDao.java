/*
 * Writes number records received from the server into the cacheMarkNumber table. It holds the
 * shared DBOpenHelper lock so these writes cannot interleave with other DAO access. Each save
 * opens a writable database, replaces the row inside a transaction and closes the database again.
 */
package com.zentezo.strangecallssdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.db.DBOpenHelper;

/**
 * 从服务器端缓存的号码的读写。
 */

public class CacheMarkNumberDao {
    private DBOpenHelper dbHelper;

    public CacheMarkNumberDao(Context context) {
        super();
        dbHelper = new DBOpenHelper(context);
    }
    public SQLiteDatabase getDatabase(boolean writeable){
        synchronized (DBOpenHelper.lock){
            // Java monitors are reentrant, so saveMarkNumber can call this while it already holds
            // the same lock without blocking itself.
            return writeable?dbHelper.getWritableDatabase():dbHelper.getReadableDatabase();
        }
    }
    private ContentValues toContentValues(MarkNumber number) {
        ContentValues c=new ContentValues();
        c.put("number",number.number);
        c.put("tag",number.tag);
        c.put("count",number.count);
        c.put("source",number.source);
        c.put("logo",number.logo);
        return c;
    }
    /*保存标记号码*/
    public boolean saveMarkNumber(MarkNumber number){
        synchronized (DBOpenHelper.lock){
            SQLiteDatabase db=getDatabase(true);
            if(db == null) return false;
            try {
                db.beginTransaction();
                // replace inserts the row. If the row clashes with an existing one on a unique or
                // primary key, that row is deleted first; which column is the key depends on the
                // table definition.
                db.replace("cacheMarkNumber",null,toContentValues(number));
                db.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // The return in the try block still runs this finally first. endTransaction
                // commits only if setTransactionSuccessful was reached; otherwise the write is
                // rolled back.
                db.endTransaction();
                if(db != null){
                    db.close();
                }
            }
            return  false;
        }
    }

}
