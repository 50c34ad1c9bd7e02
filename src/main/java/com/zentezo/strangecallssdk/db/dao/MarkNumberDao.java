/*
 * Stores and looks up the numbers the user has marked, in the markNumber table. Every method takes
 * the DBOpenHelper lock, opens the database, does its work and closes the database in finally, so
 * no connection stays open between calls. insertMarkNumber adds rows, updateStatus changes the
 * status of every row with a given number, and the two queries read rows back either by status
 * (undeleted rows only) or by number.
 */
package com.zentezo.strangecallssdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MarkNumberDao {
    private DBOpenHelper dbHelper;
    public MarkNumberDao(Context mContext){
        dbHelper=new DBOpenHelper(mContext);
    }

    private ContentValues toContentValues(MarkNumber number){
        ContentValues c=new ContentValues();
        c.put("number",number.number);
        c.put("tag",number.tag);
        c.put("mark_time",number.markTime);
        c.put("status",number.status);
        // New rows always start with delete_status 0, the value queryByStatus filters on.
        c.put("delete_status",0);
        return c;
    }
    public SQLiteDatabase getDatabase(boolean writeable) {
        synchronized (DBOpenHelper.lock){
            // Returns a writable database whatever the writeable flag says, so the read queries
            // below also open it for writing.
            return dbHelper.getWritableDatabase();
        }
    }

    //存储标记的号码
    public boolean insertMarkNumber(MarkNumber number){
        synchronized (DBOpenHelper.lock) {
            boolean isSuccess = false;
            SQLiteDatabase db=getDatabase(true);
            db.beginTransaction();
            try {
                db.insert("markNumber",null, toContentValues(number));
                db.setTransactionSuccessful();
                isSuccess = true;
               // Returning here still runs finally, which commits the transaction and closes the
               // database before the caller sees true.
               return true;
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                db.endTransaction();
                db.close();
            }
            return isSuccess;
        }
    }
    //根据状态查询一批未删除的号码
    public List<MarkNumber> queryByStatus(String status){
        synchronized (DBOpenHelper.lock) {
            List<MarkNumber> result = new ArrayList<MarkNumber>();
            Cursor c=null;
            SQLiteDatabase db=null;
            try {
                db = getDatabase(false);
                // Only tag and number are selected, so the other fields of each returned
                // MarkNumber keep their defaults. If no row matches, the result is an empty list,
                // never null.
                c=db.rawQuery("select tag,number from markNumber where status = ? and delete_status = ?",new String[]{status,"0"});
                while (c.moveToNext()) {
                    MarkNumber number = new MarkNumber();
                    number.tag=c.getString(0);
                    number.number=c.getString(1);
                    result.add(number);
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if(c!=null)
                    c.close();
                if(db!=null)
                 db.close();
            }
            // Reached only after an exception; the list then holds whatever rows were read before
            // the failure.
            return result;
        }
    }
    //检测手动标记的号码是否已有标记，如有返回mark_time
    public MarkNumber queryByNumber(String number){
        synchronized (DBOpenHelper.lock){
            MarkNumber m=new MarkNumber();
            Cursor c=null;
            SQLiteDatabase db=null;
            try {
                db=getDatabase(false);
                // This query has no delete_status filter, so a number is found even if its row is
                // flagged as deleted. If several rows share the number, only the first one the
                // cursor returns is used.
                c=db.rawQuery("select tag,mark_time from markNumber where number = ?",new String[]{number});
                // The body returns on its first pass, so this loop acts as a check on the first
                // row only.
                while (c.moveToNext()) {
                    m.tag=c.getString(0);
                    m.markTime=c.getString(1);
                    m.type=MarkNumber.TYPE_LOCAL;
                    return m;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if(c!=null)
                    c.close();
                if(db!=null)
                  db.close();
            }
            // null means either that no row matched or that the query threw. A number that is
            // found comes back with type TYPE_LOCAL.
            return null;
        }
    }
    //更新标记的号码的插入状态
    public void updateStatus(String number,String status){
        synchronized (DBOpenHelper.lock){
            SQLiteDatabase db=getDatabase(true);
            try {
                db.beginTransaction();
                ContentValues c=new ContentValues();
                c.put("status",status);
                // Every row with this number gets the new status. If no row matches, nothing
                // changes and no error is raised.
                db.update("markNumber",c, "number = ?",
                        new String[]{number});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                db.endTransaction();
                db.close();
            }
        }

    }

}
