/*
 * Reads and rewrites the directory entries in numberTable of the database opened through
 * DatabaseHelper. A single instance opens one writable SQLiteDatabase in its constructor, and each
 * method below works on that handle. The three query methods follow one pattern: query through
 * SQLiteInstrumentation, turn each row into a NumberEntity holding one catalog ID and one phone,
 * and return the list. Any exception is printed and swallowed. replaceAll swaps the whole table
 * for a new list inside one transaction, and count reports how many rows are stored.
 */
package com.zentezo.yellowpage.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.PhonesEntity;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

/**
 * 号簿信息操作
 */
public final class NumberDao {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static NumberDao instance;
	private Context context;
	private DatabaseHelper dbHelper;
	/**
	 * Opened once in the constructor and never closed here. Every query, delete and insert below
	 * runs on this handle.
	 */
	private SQLiteDatabase database;

	/**
	 * getWritableDatabase makes DatabaseHelper run onCreate or onUpgrade when needed, so
	 * numberTable exists before any method below touches it.
	 */
	private NumberDao(Context context) {
		this.context = context;
		this.dbHelper = DatabaseHelper.getInstance(this.context);
		this.database = this.dbHelper.getWritableDatabase();
	}
	
	   /**
     * 创建单例对象
     * @param context 应用上下文
     * @return 单例对象
     */
    public static NumberDao getInstance(Context context) {
        // The first caller's context is the one kept, and later contexts are ignored. This method
        // is not synchronized, unlike DatabaseHelper.getInstance.
        if(instance == null) {
            instance = new NumberDao(context);
        }
        
        return instance;
    }

	/**
	 * 查询所有企业
	 * @return 返回企业列表
	 */
	public ArrayList<NumberEntity> queryAll() {
        ArrayList<NumberEntity> numberEntity = new ArrayList<NumberEntity>();
        // The read runs inside a transaction. setTransactionSuccessful is reached only when every
        // row mapped without an exception, and endTransaction in the finally block always ends the
        // transaction.
        database.beginTransaction();
        Cursor cursor = null;
        try {
            // When database is an SQLiteDatabase, the query is sent through
            // SQLiteInstrumentation.query with the same table, columns and _id ordering.
            if(!(database instanceof SQLiteDatabase)) {
                cursor = database.query("numberTable", new String[] { "_id", "num_pageid", "num_catalogid",
                        "num_logo", "num_name", "num_website", "num_phone"}, null, null, null, null, "_id");
            }else {
                cursor = SQLiteInstrumentation.query(database, "numberTable", new String[] { "_id", "num_pageid", "num_catalogid",
                        "num_logo", "num_name", "num_website", "num_phone"}, null, null, null, null, "_id");
            }
            
            String pageId;
            String catalogId;
            String name;
            String logo;
            String website;
            String phone;

            // Produces one entity per row in _id order. An empty table gives an empty list, not
            // null.
            while (cursor.moveToNext()) {
                catalogId = cursor.getString(cursor.getColumnIndex("num_catalogid"));
                pageId = cursor.getString(cursor.getColumnIndex("num_pageid"));
                name = cursor.getString(cursor.getColumnIndex("num_name"));
                logo = cursor.getString(cursor.getColumnIndex("num_logo"));
                phone = cursor.getString(cursor.getColumnIndex("num_phone"));
                website = cursor.getString(cursor.getColumnIndex("num_website"));
                
                NumberEntity numEntity = new NumberEntity();
                numEntity.setPageId(pageId);
                numEntity.setName(name);
                numEntity.setLogo(logo);
                // Only num_catalogid is read, so catalogIds always has exactly one element, and
                // num_catalogid2 is ignored.
                numEntity.setCatalogIds(new String[]{catalogId});
                numEntity.setWebsite(website);
                // The row's single num_phone becomes a one-item phones list. This matches
                // replaceAll, which stores only the first phone of each entity.
                ArrayList<PhonesEntity> phones = new ArrayList<PhonesEntity>();
                PhonesEntity ph = new PhonesEntity();
                ph.setPhone(phone);
                phones.add(ph);
                numEntity.setPhones(phones);
               numberEntity.add(numEntity);

            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            database.endTransaction();
        }

        return numberEntity;
	}
	
	/**
	 * 根据企业名称查询号簿信息
	 * @param name 企业名称
	 * @return 返回命中的列表
	 */
	public ArrayList<NumberEntity> queryByName(String name) {
	    // Uses the same transaction, cursor and error handling as queryAll, and differs only in
	    // the WHERE clause.
	    ArrayList<NumberEntity> numberEntity = new ArrayList<NumberEntity>();
        database.beginTransaction();
        Cursor cursor = null;
        try {          

            if(!(database instanceof SQLiteDatabase)) {
                cursor = database.query("numberTable", new String[] { "_id", "num_pageid", "num_catalogid",
                        "num_logo", "num_name", "num_website", "num_phone"}, "num_name  like ?", new String[] {"%"+name+"%"}, null, null, "_id");
            }else {
                cursor = SQLiteInstrumentation.query(database, "numberTable", new String[] { "_id", "num_pageid", "num_catalogid",
                        "num_logo", "num_name", "num_website", "num_phone"}, "num_name  like ?", new String[] {"%"+name+"%"}, null, null, "_id");
            }
            
            String pageId;
            String catalogId;
            // Named name1 so the method's name parameter stays unchanged for the query above.
            String name1;
            String logo;
            String website;
            String phone;


            while (cursor.moveToNext()) {
                catalogId = cursor.getString(cursor.getColumnIndex("num_catalogid"));
                pageId = cursor.getString(cursor.getColumnIndex("num_pageid"));
                name1 = cursor.getString(cursor.getColumnIndex("num_name"));
                logo = cursor.getString(cursor.getColumnIndex("num_logo"));
                phone = cursor.getString(cursor.getColumnIndex("num_phone"));
                website = cursor.getString(cursor.getColumnIndex("num_website"));
                
                NumberEntity numEntity = new NumberEntity();
                numEntity.setPageId(pageId);
                numEntity.setName(name1);
                numEntity.setLogo(logo);
                numEntity.setCatalogIds(new String[]{catalogId});
                numEntity.setWebsite(website);
                ArrayList<PhonesEntity> phones = new ArrayList<PhonesEntity>();
                PhonesEntity ph = new PhonesEntity();
                ph.setPhone(phone);
                phones.add(ph);
                numEntity.setPhones(phones);
               numberEntity.add(numEntity);

            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            database.endTransaction();
        }

        return numberEntity;
	}
	
	/**
	 * 根据目录ID查询号簿信息
	 * @param catalogId 目录ID
	 * @return 返回命中的列表
	 */
	public ArrayList<NumberEntity> queryByCatalogId(String catalogId) {	
	    // Same read pattern as queryAll, but filtered by an exact match on num_catalogid.
	    ArrayList<NumberEntity> numberEntity = new ArrayList<NumberEntity>();
        database.beginTransaction();
        Cursor cursor = null;
        try {          

            if(!(database instanceof SQLiteDatabase)) {
                cursor = database.query("numberTable", new String[] { "_id", "num_pageid", "num_catalogid",
                        "num_logo", "num_name", "num_website", "num_phone"}, "num_catalogid=?", new String[] {catalogId}, null, null, "_id");
            }else {
                cursor = SQLiteInstrumentation.query(database, "numberTable", new String[] { "_id", "num_pageid", "num_catalogid",
                        "num_logo", "num_name", "num_website", "num_phone"}, "num_catalogid=?",  new String[] {catalogId}, null, null, "_id");
            }
            
            String pageId;
            String name1;
            String logo;
            String website;
            String phone;


            while (cursor.moveToNext()) {
                pageId = cursor.getString(cursor.getColumnIndex("num_pageid"));
                name1 = cursor.getString(cursor.getColumnIndex("num_name"));
                logo = cursor.getString(cursor.getColumnIndex("num_logo"));
                phone = cursor.getString(cursor.getColumnIndex("num_phone"));
                website = cursor.getString(cursor.getColumnIndex("num_website"));
                
                NumberEntity numEntity = new NumberEntity();
                numEntity.setPageId(pageId);
                numEntity.setName(name1);
                numEntity.setLogo(logo);
                // The catalog ID comes from the argument rather than the row, and the WHERE clause
                // makes the two equal.
                numEntity.setCatalogIds(new String[]{catalogId});
                numEntity.setWebsite(website);
                ArrayList<PhonesEntity> phones = new ArrayList<PhonesEntity>();
                PhonesEntity ph = new PhonesEntity();
                ph.setPhone(phone);
                phones.add(ph);
                numEntity.setPhones(phones);
               numberEntity.add(numEntity);

            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            database.endTransaction();
        }

        return numberEntity;
	}
	
	/**
	 * 号簿数据拉取成功后覆盖本地数据
	 * @param numberentity 号簿信息列表
	 */
	public void replaceAll(ArrayList<NumberEntity> numberentity) {

        // The loop runs over a copy taken here, so later changes to the caller's list do not
        // affect this pass.
        ArrayList<NumberEntity> numbers = new ArrayList<NumberEntity>(numberentity);
        // The delete and all inserts share one transaction. If any step throws, endTransaction
        // runs without setTransactionSuccessful, the old rows are restored and nothing new is
        // kept.
        database.beginTransaction();
        String pageId;
        String catalogId;
        String name;
        String logo;
        String website;
        String phone;
        try {
            // Removes every row before inserting the new list, so the table ends up holding only
            // the entries written below.
            if(!(database instanceof SQLiteDatabase)) {
                database.delete("numberTable", null, null);
            }else {
                SQLiteInstrumentation.delete(database, "numberTable", null, null);
            }

            for (NumberEntity numEntity : numbers) {
                // Entries with the one excluded name, or with an empty catalogIds array, are not
                // written. A null catalogIds array throws here instead and rolls back the whole
                // replacement.
                if("珠海移动".equals(numEntity.getName()) || numEntity.getCatalogIds().length <= 0){
                    // 跳过该名称及没有目录ID的条目
                }else{
                    catalogId = numEntity.getCatalogIds()[0];
                    name = numEntity.getName();
                    pageId = numEntity.getPageId();
                    logo = numEntity.getLogo();                    
                    website = numEntity.getWebsite();
                    // Only the first phone is stored. An entity with an empty phones list throws
                    // here, and the whole replacement is rolled back.
                    phone = numEntity.getPhones().get(0).getPhone();
                    if(!(database instanceof SQLiteDatabase)) {

                        // The values line up by position with the 21 columns of numberTable. The
                        // null for _id lets AUTOINCREMENT assign it, and the six parameters fill
                        // num_pageid, num_catalogid, num_name, num_phone, num_logo and num_website
                        // in that order. Every other column is left null.
                        database.execSQL(
                                "INSERT INTO numberTable VALUES(null,?,?,null,?,?,null,null,null,null,null,?,null,null,?,null,null,null,null,null,null)",
                                new Object[] { 
                                pageId, 
                                catalogId, 
                                name, 
                                phone,
                                logo,
                                website });
                    }else {
                        SQLiteInstrumentation.execSQL(database, "INSERT INTO numberTable VALUES(null,?,?,null,?,?,null,null,null,null,null,?,null,null,?,null,null,null,null,null,null)",
                            new Object[] { 
                            pageId, 
                            catalogId, 
                            name, 
                            phone,
                            logo,
                            website });
                    }
                }          
               }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
	}
	
	/**
	 * 查询号簿表总记录数
	 * @return 返回本地记录数
	 */
	public int count() {
        // Runs outside any transaction. The column list has no effect on the result, because only
        // the row count is read.
        Cursor cursor = null;
        try {
            if(!(database instanceof SQLiteDatabase)) {
               cursor = database.query("numberTable", new String[] { "_id", "num_pageid", "num_catalogid",
                        "num_logo", "num_name", "num_website", "num_phone"}, null, null, null, null, "_id");
            }else {
               cursor = SQLiteInstrumentation.query(database, "numberTable", new String[] { "_id", "num_pageid", "num_catalogid",
                       "num_logo", "num_name", "num_website", "num_phone"}, null, null, null, null, "_id");
            }
            
            // The finally block closes the cursor after getCount has produced the return value.
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // Reached only when the query or getCount threw, so a failure is reported the same as an
        // empty table.
        return 0;
	}
}
