/*
 * Reads enterprise rows from the enterprise_info table through a DatabaseEnter helper built from
 * the context and URLConnect.getEnterpriseId, and maps each row to an Enter. getEnter returns
 * every row, while getEnterByOrgNum returns only rows whose orgNum equals the argument. Each call
 * opens its own helper and closes the cursor and helper before returning, so no connection is kept
 * between calls.
 */
package com.bramero.vwechat.ui.address.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bramero.vwechat.ui.address.db.DatabaseEnter;
import com.bramero.vwechat.ui.address.model.Enter;
import com.bramero.vwechat.util.URLConnect;

import java.util.ArrayList;
import java.util.List;

public class EnterService {

    /**
     * 查询所有企业信息
     * @param context
     * @return
     */
    public List<Enter> getEnter(Context context){
        List<Enter> menbers = new ArrayList<Enter>();
        DatabaseEnter helper = new DatabaseEnter(context,URLConnect.getEnterpriseId(context));
        SQLiteDatabase db = helper.getReadableDatabase();
        // No selection, grouping or ordering is passed, so all rows come back in whatever order
        // SQLite yields them.
        Cursor cursor = db.query("enterprise_info", new String[]{"id","orgNum","orgName"}, null, null, null, null, null, null);

        while(cursor.moveToNext()){
            Enter e = new Enter();
            e.setId(cursor.getInt(cursor.getColumnIndex("id")));
            e.setOrgNum(cursor.getString(cursor.getColumnIndex("orgNum")));
            e.setOrgName(cursor.getString(cursor.getColumnIndex("orgName")));
            menbers.add(e);
        }
        cursor.close();
        // An empty table gives an empty list, never null.
        helper.close();
        return menbers;
    }
    
    
    /**
     * 按orgNum搜索企业信息
     * @param context
     * @param orgNum
     * @return
     */
    public List<Enter> getEnterByOrgNum(Context context,String orgNum){
        List<Enter> menbers = new ArrayList<Enter>();
        DatabaseEnter helper = new DatabaseEnter(context,URLConnect.getEnterpriseId(context));
        SQLiteDatabase db = helper.getReadableDatabase();
        // orgNum is bound as a selection argument, so it is compared as a value rather than
        // spliced into the SQL text.
        Cursor cursor = db.query("enterprise_info", new String[]{"id","orgNum","orgName"}, "orgNum=?", new String[]{orgNum}, null, null, null, null);

        while(cursor.moveToNext()){
            Enter e = new Enter();
            e.setId(cursor.getInt(cursor.getColumnIndex("id")));
            e.setOrgNum(cursor.getString(cursor.getColumnIndex("orgNum")));
            e.setOrgName(cursor.getString(cursor.getColumnIndex("orgName")));
            menbers.add(e);
        }
        cursor.close();
        helper.close();
        return menbers;
    }

}
