/*
 * Keeps collection items in a local SQLite database through one shared helper instance, plus a
 * second table that records the client ID and time of each deleted item. Inserts and updates stamp
 * rows with a client ID and millisecond timestamps, and reads turn full rows back into
 * CollectionItem objects, newest update first. Tags are stored in one comma-separated text column,
 * so tag lookups pair a coarse SQL LIKE filter with an exact in-memory match on each trimmed
 * piece. getItemsUpdatedSince, getDeletedClientIdsSince and hasChangesSince all treat only times
 * strictly later than the cutoff as changes, while purgeDeletedBefore removes deletion rows at or
 * before its cutoff.
 */
package com.bramero.vwechat.collection.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.bramero.vwechat.collection.model.CollectionItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "collection.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old number on the next
     * open, so each new schema step needs a matching "oldVersion < N" block there.
     */
    private static final int DATABASE_VERSION = 3;
    
    // 表和列名
    private static final String TABLE_COLLECTION = "collection";
    /**
     * Holds one row per deleted client ID; rows are added only by deleteItem and never by
     * clearItems.
     */
    private static final String TABLE_DELETED_ITEMS = "deleted_items";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_CLIENT_ID = "client_id";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_CONTENT = "content";
    private static final String COLUMN_FILE_PATH = "file_path";
    private static final String COLUMN_THUMBNAIL_PATH = "thumbnail_path";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_CREATE_TIME = "create_time";
    private static final String COLUMN_UPDATE_TIME = "update_time";
    private static final String COLUMN_TAGS = "tags";
    private static final String COLUMN_IS_STARRED = "is_starred";
    private static final String COLUMN_DELETED_TIME = "deleted_time";
    
    /**
     * Created lazily under the class lock in getInstance and shared by every caller for the life
     * of the process.
     */
    private static CollectionDBHelper instance;
    
    // 创建表的SQL语句
    private static final String CREATE_TABLE = 
            "CREATE TABLE " + TABLE_COLLECTION + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_CLIENT_ID + " TEXT UNIQUE, " + // 客户端唯一标识
                    COLUMN_TYPE + " INTEGER NOT NULL, " +
                    COLUMN_TITLE + " TEXT, " +
                    COLUMN_CONTENT + " TEXT, " +
                    COLUMN_FILE_PATH + " TEXT, " +
                    COLUMN_THUMBNAIL_PATH + " TEXT, " +
                    COLUMN_URL + " TEXT, " +
                    COLUMN_CREATE_TIME + " INTEGER NOT NULL, " +
                    COLUMN_UPDATE_TIME + " INTEGER NOT NULL, " +
                    COLUMN_TAGS + " TEXT, " +
                    COLUMN_IS_STARRED + " INTEGER DEFAULT 0" +
                    ")";
    
    /**
     * Because client_id is the primary key, deleting the same client ID again replaces its row, so
     * the table keeps only the latest deletion time per ID.
     */
    private static final String CREATE_DELETED_TABLE =
            "CREATE TABLE " + TABLE_DELETED_ITEMS + " (" +
                    COLUMN_CLIENT_ID + " TEXT PRIMARY KEY, " +
                    COLUMN_DELETED_TIME + " INTEGER NOT NULL" +
                    ")";
    
    private CollectionDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * Synchronized so that two threads calling at once cannot build two helpers. It stores the
     * application context rather than the caller's, so the singleton keeps no reference to a
     * shorter-lived context.
     */
    public static synchronized CollectionDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CollectionDBHelper(context.getApplicationContext());
        }
        return instance;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a brand-new database file. It builds the version-3 schema directly, so
        // onUpgrade is not called afterwards for this file.
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_DELETED_TABLE);
        // 创建索引
        db.execSQL("CREATE INDEX idx_client_id ON " + TABLE_COLLECTION + "("  + COLUMN_CLIENT_ID + ")");
        db.execSQL("CREATE INDEX idx_type ON " + TABLE_COLLECTION + "(" + COLUMN_TYPE + ")");
        db.execSQL("CREATE INDEX idx_create_time ON " + TABLE_COLLECTION + "(" + COLUMN_CREATE_TIME + ")");
        db.execSQL("CREATE INDEX idx_update_time ON " + TABLE_COLLECTION + "(" + COLUMN_UPDATE_TIME + ")");
        db.execSQL("CREATE INDEX idx_deleted_time ON " + TABLE_DELETED_ITEMS + "(" + COLUMN_DELETED_TIME + ")");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 版本2：添加client_id字段
        if (oldVersion < 2) {
            // SQLite cannot add a UNIQUE column with ALTER TABLE, so databases upgraded here get a
            // plain TEXT client_id with a non-unique index. Freshly created databases declare the
            // column UNIQUE.
            try {
                // 添加client_id列
                String addColumnSql = "ALTER TABLE " + TABLE_COLLECTION + " ADD COLUMN " + COLUMN_CLIENT_ID + " TEXT";
                db.execSQL(addColumnSql);
                
                // 为现有记录生成client_id
                String updateSql = "UPDATE " + TABLE_COLLECTION + " SET " + COLUMN_CLIENT_ID + " = " +
                        "LOWER(HEX(RANDOMBLOB(16))) WHERE " + COLUMN_CLIENT_ID + " IS NULL";
                // Fills every existing row with 16 random bytes as 32 lowercase hex characters.
                // This differs in shape from the 36-character hyphenated UUIDs that insertItem
                // writes.
                db.execSQL(updateSql);
                
                // 创建索引
                db.execSQL("CREATE INDEX idx_client_id ON " + TABLE_COLLECTION + "(" + COLUMN_CLIENT_ID + ")");
            } catch (Exception e) {
                // 如果升级失败，删除旧表并重新创建
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_COLLECTION);
                // Recovery discards all existing collection rows. onCreate also builds
                // deleted_items and its index, so when the version-3 step below then tries to
                // create them again it fails, and its catch only logs the error.
                onCreate(db);
            }
        }
        
        // 版本3：添加删除记录表
        if (oldVersion < 3) {
            // Runs after the version-2 step for a database at version 1, so both steps apply in
            // order in a single upgrade.
            try {
                // 创建删除记录表
                db.execSQL(CREATE_DELETED_TABLE);
                db.execSQL("CREATE INDEX idx_deleted_time ON " + TABLE_DELETED_ITEMS + "(" + COLUMN_DELETED_TIME + ")");
            } catch (Exception e) {
                android.util.Log.e("CollectionDBHelper", "Error creating deleted items table", e);
            }
        }
    }
    
    /**
     * 插入收藏项
     * @param item 收藏项
     * @return 插入的记录ID
     */
    public long insertItem(CollectionItem item) {
        // The item is also changed in place: it receives a client ID, timestamps and the new row
        // ID, so the caller's object matches the stored row.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        
        // 生成client_id（如果没有）
        if (item.getClientId() == null || item.getClientId().isEmpty()) {
            // A caller-supplied client ID is kept as is. If it already exists in the table, the
            // UNIQUE constraint makes the insert fail.
            item.setClientId(java.util.UUID.randomUUID().toString());
        }
        
        long currentTime = System.currentTimeMillis();
        // 如果创建时间不大于0，则使用当前时间
        if (item.getCreateTime() <= 0) {
            // Any value at or below zero counts as unset. For example, an item built with
            // createTime 0 and updateTime 1700 keeps 1700 for update time and gets the current
            // time for create time.
            item.setCreateTime(currentTime);
        }
        // 如果更新时间不大于0，则使用当前时间
        if (item.getUpdateTime() <= 0) {
            item.setUpdateTime(currentTime);
        }
        
        values.put(COLUMN_CLIENT_ID, item.getClientId());
        values.put(COLUMN_TYPE, item.getType());
        values.put(COLUMN_TITLE, item.getTitle());
        values.put(COLUMN_CONTENT, item.getContent());
        values.put(COLUMN_FILE_PATH, item.getFilePath());
        values.put(COLUMN_THUMBNAIL_PATH, item.getThumbnailPath());
        values.put(COLUMN_URL, item.getUrl());
        values.put(COLUMN_CREATE_TIME, item.getCreateTime());
        values.put(COLUMN_UPDATE_TIME, item.getUpdateTime());
        values.put(COLUMN_TAGS, item.getTags());
        values.put(COLUMN_IS_STARRED, item.isStarred() ? 1 : 0);
        
        // SQLiteDatabase.insert returns -1 instead of throwing when the row is rejected, such as
        // on a duplicate client ID. That -1 is then stored on the item and returned.
        long id = db.insert(TABLE_COLLECTION, null, values);
        item.setId(id);
        return id;
    }
    
    /**
     * 从游标映射CollectionItem对象
     * @param cursor 数据库游标
     * @return 收藏项对象
     */
    private CollectionItem mapCursorToItem(Cursor cursor) {
        CollectionItem item = new CollectionItem();
        // Reads the row at the cursor's current position and does not move the cursor. Every
        // column other than client_id is looked up without a presence check, so the query must
        // return all of those columns.
        item.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        // 处理可能不存在的client_id列（旧版本数据库）
        int clientIdIndex = cursor.getColumnIndex(COLUMN_CLIENT_ID);
        // getColumnIndex gives -1 for a column the cursor does not have, so only then is a fresh
        // random ID used. That ID exists only on this object and is not written back.
        if (clientIdIndex >= 0) {
            item.setClientId(cursor.getString(clientIdIndex));
        } else {
            // 如果client_id不存在，生成一个新的
            item.setClientId(java.util.UUID.randomUUID().toString());
        }
        item.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
        item.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
        item.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
        item.setFilePath(cursor.getString(cursor.getColumnIndex(COLUMN_FILE_PATH)));
        item.setThumbnailPath(cursor.getString(cursor.getColumnIndex(COLUMN_THUMBNAIL_PATH)));
        item.setUrl(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
        item.setCreateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
        item.setUpdateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATE_TIME)));
        item.setTags(cursor.getString(cursor.getColumnIndex(COLUMN_TAGS)));
        // Only a stored 1 reads as starred, and any other value reads as false.
        item.setStarred(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_STARRED)) == 1);
        return item;
    }

    // 从Cursor创建CollectionItem对象
    private CollectionItem mapCursorRowToItem(Cursor cursor) {
        // Performs exactly the same mapping as mapCursorToItem and is the one used by the
        // client-ID, time-based and generic queries.
        CollectionItem item = new CollectionItem();
        item.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        // 处理可能不存在的client_id列（旧版本数据库）
        int clientIdIndex = cursor.getColumnIndex(COLUMN_CLIENT_ID);
        if (clientIdIndex >= 0) {
            item.setClientId(cursor.getString(clientIdIndex));
        } else {
            // 如果client_id不存在，生成一个新的
            item.setClientId(java.util.UUID.randomUUID().toString());
        }
        item.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
        item.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
        item.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
        item.setFilePath(cursor.getString(cursor.getColumnIndex(COLUMN_FILE_PATH)));
        item.setThumbnailPath(cursor.getString(cursor.getColumnIndex(COLUMN_THUMBNAIL_PATH)));
        item.setUrl(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
        item.setCreateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
        item.setUpdateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATE_TIME)));
        item.setTags(cursor.getString(cursor.getColumnIndex(COLUMN_TAGS)));
        item.setStarred(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_STARRED)) == 1);
        return item;
    }
    
    /**
     * 根据client_id获取收藏项
     * @param clientId 客户端ID
     * @return 收藏项
     */
    public CollectionItem getItemByClientId(String clientId) {
        // A null or empty ID returns null without a query, the same result as an ID with no
        // matching row.
        if (TextUtils.isEmpty(clientId)) {
            return null;
        }
        
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_COLLECTION,
                null,
                COLUMN_CLIENT_ID + " = ?",
                new String[]{clientId},
                null, null, null);
        
        CollectionItem item = null;
        if (cursor != null) {
            // Client IDs are unique in a freshly created table, so at most the first match is
            // mapped and any other row is ignored.
            if (cursor.moveToFirst()) {
                item = mapCursorRowToItem(cursor);
            }
            cursor.close();
        }
        return item;
    }
    
    /**
     * 根据更新时间获取收藏项列表
     * @param since 起始时间
     * @return 收藏项列表
     */
    public List getItemsUpdatedSince(long since) {
        SQLiteDatabase db = getReadableDatabase();
        List items = new ArrayList();

        // The bound string is compared as a number because update_time has INTEGER affinity. With
        // since = 1000, a row updated at 1000 is excluded and one at 1001 is included.
        Cursor cursor = db.query(TABLE_COLLECTION,
                null,
                COLUMN_UPDATE_TIME + " > ?",
                new String[]{String.valueOf(since)},
                null, null, COLUMN_UPDATE_TIME + " DESC");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(mapCursorRowToItem(cursor));
            }
            cursor.close();
        }
        return items;
    }
    
    /**
     * 获取最近的收藏项
     * @param limit 数量限制
     * @return 收藏项列表
     */
    public List getRecentItems(int limit) {
        SQLiteDatabase db = getReadableDatabase();
        List items = new ArrayList();

        // The limit is passed as text into the LIMIT clause. SQLite treats a negative limit as no
        // limit, so -1 returns every row.
        Cursor cursor = db.query(TABLE_COLLECTION,
                null, null, null, null, null,
                COLUMN_UPDATE_TIME + " DESC",
                String.valueOf(limit));

        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(mapCursorRowToItem(cursor));
            }
            cursor.close();
        }
        return items;
    }
    
    /**
     * 检查是否有改变
     * @param since 起始时间
     * @return 是否有改变
     */
    public boolean hasChangesSince(long since) {
        SQLiteDatabase db = getReadableDatabase();
        // Counts rows updated after the cutoff, using the same strict comparison as
        // getItemsUpdatedSince.
        String sql = "SELECT COUNT(*) FROM " + TABLE_COLLECTION + " WHERE " + COLUMN_UPDATE_TIME + " > ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(since)});
        boolean hasChanges = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                hasChanges = cursor.getInt(0) > 0;
            }
            cursor.close();
        }
        // The deletion table is queried only when no updated rows were found, because one positive
        // answer is enough. For since = 500, with no updates after 500 and one deletion at 600,
        // the second count returns 1 and the method returns true.
        if (!hasChanges) {
            sql = "SELECT COUNT(*) FROM " + TABLE_DELETED_ITEMS + " WHERE " + COLUMN_DELETED_TIME + " > ?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(since)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    hasChanges = cursor.getInt(0) > 0;
                }
                cursor.close();
            }
        }
        return hasChanges;
    }
    
    /**
     * 更新收藏项
     * @param item 收藏项
     * @return 影响的行数
     */
    public int updateItem(CollectionItem item) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        
        // 确保client_id存在
        if (item.getClientId() == null || item.getClientId().isEmpty()) {
            item.setClientId(java.util.UUID.randomUUID().toString());
        }
        
        values.put(COLUMN_CLIENT_ID, item.getClientId());
        values.put(COLUMN_TYPE, item.getType());
        values.put(COLUMN_TITLE, item.getTitle());
        values.put(COLUMN_CONTENT, item.getContent());
        values.put(COLUMN_FILE_PATH, item.getFilePath());
        values.put(COLUMN_THUMBNAIL_PATH, item.getThumbnailPath());
        values.put(COLUMN_URL, item.getUrl());
        // 更新时始终更新UPDATE_TIME
        values.put(COLUMN_UPDATE_TIME, System.currentTimeMillis());
        values.put(COLUMN_TAGS, item.getTags());
        values.put(COLUMN_IS_STARRED, item.isStarred() ? 1 : 0);
        
        // The row is matched by numeric ID, not by client ID. An item whose ID matches no row
        // updates nothing and returns 0.
        return db.update(TABLE_COLLECTION, values, COLUMN_ID + "=?", 
                new String[]{String.valueOf(item.getId())});
    }
    
    /**
     * 删除收藏项
     * @param id 收藏项ID
     * @return 影响的行数
     */
    public int deleteItem(long id) {
        SQLiteDatabase db = getWritableDatabase();
        // The client ID has to be read before the delete, since it cannot be looked up once the
        // row is gone.
        Cursor cursor = db.query(TABLE_COLLECTION,
                new String[]{COLUMN_CLIENT_ID},
                COLUMN_ID + "=?",
                new String[]{String.valueOf(id)},
                null, null, null);
        
        String clientId = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                clientId = cursor.getString(cursor.getColumnIndex(COLUMN_CLIENT_ID));
            }
            cursor.close();
        }
        
        int rows = db.delete(TABLE_COLLECTION, COLUMN_ID + "=?", 
                new String[]{String.valueOf(id)});
        
        // A deletion record is written only when a row was actually removed and it had a client
        // ID. Deleting an unknown ID returns 0 and records nothing.
        if (rows > 0 && !TextUtils.isEmpty(clientId)) {
            recordDeletedItem(clientId);
        }
        
        return rows;
    }
    
    /**
     * 获取所有收藏项
     * @return 收藏项列表
     */
    public List getAllItems() {
        // Returns every row through queryItems, ordered by update time with the newest first.
        return queryItems(null, null, COLUMN_UPDATE_TIME + " DESC");
    }
    
    /**
     * 根据类型获取收藏项
     * @param type 收藏类型
     * @return 收藏项列表
     */
    public List getItemsByType(int type) {
        return queryItems(COLUMN_TYPE + "=?", new String[]{String.valueOf(type)}, 
                COLUMN_UPDATE_TIME + " DESC");
    }
    
    /**
     * 搜索收藏项
     * @param query 搜索关键词
     * @return 收藏项列表
     */
    public List searchItems(String query) {
        // A null or empty query returns the full list instead of matching everything through LIKE.
        if (TextUtils.isEmpty(query)) {
            return getAllItems();
        }
        
        String selection = COLUMN_TITLE + " LIKE ? OR " + COLUMN_CONTENT + " LIKE ?";
        // The query text is wrapped in % for a substring match on either column. Any % or _ inside
        // the query also acts as a LIKE wildcard, and SQLite's LIKE ignores case only for ASCII
        // letters.
        String[] selectionArgs = new String[]{"%" + query + "%", "%" + query + "%"};
        return queryItems(selection, selectionArgs, COLUMN_UPDATE_TIME + " DESC");
    }
    
    /**
     * 根据标签查找收藏项
     * @param tag 标签
     * @return 收藏项列表
     */
    public List findByTag(String tag) {
        List items = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();

        // The LIKE filter is only a coarse pre-filter. For tag "art" it also returns rows tagged
        // "party", which the exact check below then drops.
        Cursor cursor = db.query(TABLE_COLLECTION,
                null,
                COLUMN_TAGS + " LIKE ?",
                new String[]{"%" + tag + "%"},
                null, null, COLUMN_UPDATE_TIME + " DESC");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                CollectionItem item = mapCursorToItem(cursor);
                if (item.getTags() != null) {
                    // Each comma-separated piece is trimmed before comparison, so a stored
                    // "travel, art" matches "art" but not "ar", and the match is case-sensitive.
                    // The break stops the same item from being added twice.
                    String[] tags = item.getTags().split(",");
                    for (String t : tags) {
                        if (tag.equals(t.trim())) {
                            items.add(item);
                            break;
                        }
                    }
                }
            }
            cursor.close();
        }
        return items;
    }
    
    /**
     * 获取所有标签
     * @return 标签列表
     */
    public List getAllTags() {
        Set tagSet = new HashSet();
        SQLiteDatabase db = getReadableDatabase();
        
        // The query already skips null and empty tag strings. The check inside the loop repeats
        // the empty test on the value that was read.
        Cursor cursor = db.query(TABLE_COLLECTION,
                new String[]{COLUMN_TAGS},
                COLUMN_TAGS + " IS NOT NULL AND " + COLUMN_TAGS + " != ''",
                null, null, null, null);
        
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String tags = cursor.getString(cursor.getColumnIndex(COLUMN_TAGS));
                if (!TextUtils.isEmpty(tags)) {
                    String[] tagArray = tags.split(",");
                    for (String tag : tagArray) {
                        String trimmedTag = tag.trim();
                        if (!TextUtils.isEmpty(trimmedTag)) {
                            // The set drops duplicates across rows, so "a,b" and "b, a" give two
                            // tags in total. Pieces that are empty after trimming, such as the
                            // middle of "a,,b", are skipped.
                            tagSet.add(trimmedTag);
                        }
                    }
                }
            }
            cursor.close();
        }
        // The result comes from a HashSet, so the order of the tags is not defined and can differ
        // between calls.
        return new ArrayList(tagSet);
    }
    
    /**
     * 获取收藏项总数
     * @return 总数
     */
    public long countItems() {
        SQLiteDatabase db = getReadableDatabase();
        // Counts every row in the collection table with SELECT COUNT(*).
        return DatabaseUtils.queryNumEntries(db, TABLE_COLLECTION);
    }

    /**
     * 获取删除记录总数
     * @return 删除记录数量
     */
    public long countDeletedItems() {
        SQLiteDatabase db = getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, TABLE_DELETED_ITEMS);
    }

    /**
     * 获取指定类型和标签的收藏项列表
     * @param type 收藏类型
     * @param tag 标签（为空时只按类型筛选）
     * @return 收藏项列表
     */
    public List getItemsByTypeAndTag(int type, String tag) {
        List items = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        
        String selection;
        String[] selectionArgs;
        
        // With no tag, this behaves like getItemsByType and keeps every row of that type.
        if (TextUtils.isEmpty(tag)) {
            selection = COLUMN_TYPE + " = ?";
            selectionArgs = new String[]{String.valueOf(type)};
        } else {
            selection = COLUMN_TYPE + " = ? AND " + COLUMN_TAGS + " LIKE ?";
            selectionArgs = new String[]{String.valueOf(type), "%" + tag + "%"};
        }
        
        Cursor cursor = db.query(TABLE_COLLECTION,
                null,
                selection,
                selectionArgs,
                null, null, COLUMN_UPDATE_TIME + " DESC");
        
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CollectionItem item = mapCursorToItem(cursor);
                // 如果指定了标签，需要精确匹配
                if (!TextUtils.isEmpty(tag)) {
                    // Uses the same trimmed, case-sensitive match as findByTag, so a LIKE hit on
                    // "party" is rejected for tag "art".
                    if (containsTag(item.getTags(), tag)) {
                        items.add(item);
                    }
                } else {
                    items.add(item);
                }
            }
            cursor.close();
        }
        return items;
    }
    
    /**
     * 检查标签字符串是否包含指定标签
     * @param tagsStr 标签字符串（逗号分隔）
     * @param tag 要查找的标签
     * @return 是否包含
     */
    private boolean containsTag(String tagsStr, String tag) {
        // An empty tag string or an empty tag never matches, which also covers rows whose tags
        // column is null.
        if (TextUtils.isEmpty(tagsStr) || TextUtils.isEmpty(tag)) {
            return false;
        }
        // For tagsStr "work, home " and tag "home", the pieces trim to "work" and "home", so the
        // result is true.
        String[] tags = tagsStr.split(",");
        for (String t : tags) {
            if (tag.equals(t.trim())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 通用查询方法
     * @param selection 查询条件
     * @param selectionArgs 查询参数
     * @param orderBy 排序方式
     * @return 收藏项列表
     */
    private List queryItems(String selection, String[] selectionArgs, String orderBy) {
        // Shared by the list queries. A null selection returns every row, and the caller's
        // arguments are bound to the ? placeholders in order.
        List items = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        
        Cursor cursor = db.query(TABLE_COLLECTION,
                null,      // 查询所有列
                selection, // 查询条件
                selectionArgs, // 查询参数
                null,      // 分组
                null,      // 过滤
                orderBy);  // 排序
        
        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(mapCursorRowToItem(cursor));
            }
            cursor.close();
        }
        return items;
    }
    
    /**
     * 清空所有收藏项
     */
    public void clearItems() {
        SQLiteDatabase db = getWritableDatabase();
        // Removes rows without writing deletion records, so after this hasChangesSince and
        // getDeletedClientIdsSince do not report the removed items.
        db.delete(TABLE_COLLECTION, null, null);
    }

    /**
     * 清空删除记录
     */
    public void clearDeletedItems() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_DELETED_ITEMS, null, null);
    }

    /**
     * 按时间清理删除记录
     * @param beforeMillis 删除记录的上限时间（<= 该时间将被清除）
     */
    public void purgeDeletedBefore(long beforeMillis) {
        SQLiteDatabase db = getWritableDatabase();
        // This bound is inclusive while the since-queries use a strict bound. After purging with
        // 1000, a query with since = 1000 loses nothing it would have returned, since it already
        // skipped the time 1000.
        db.delete(TABLE_DELETED_ITEMS,
                COLUMN_DELETED_TIME + " <= ?",
                new String[]{String.valueOf(beforeMillis)});
    }
    
    /**
     * 确保client_id列存在，并为缺少client_id的记录生成ID
     */
    public void ensureClientIdColumn() {
        SQLiteDatabase db = getWritableDatabase();
        
        // 检查client_id列是否存在
        boolean hasClientIdColumn = false;
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + TABLE_COLLECTION + ")", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String columnName = cursor.getString(cursor.getColumnIndex("name"));
                if (COLUMN_CLIENT_ID.equals(columnName)) {
                    hasClientIdColumn = true;
                    break;
                }
            }
            cursor.close();
        }
        
        // The column is added only when it is missing, so calling this again does not try to
        // create the index a second time.
        if (!hasClientIdColumn) {
            // 如果列不存在，尝试添加
            try {
                String alterSql = "ALTER TABLE " + TABLE_COLLECTION + " ADD COLUMN " + COLUMN_CLIENT_ID + " TEXT";
                db.execSQL(alterSql);
                
                // 创建索引
                db.execSQL("CREATE INDEX idx_client_id ON " + TABLE_COLLECTION + "(" + COLUMN_CLIENT_ID + ")");
            } catch (Exception e) {
                // 如果添加失败，记录错误
                android.util.Log.e("CollectionDBHelper", "Error adding client_id column", e);
            }
        }
        
        // 为没有client_id的记录生成ID（处理已有数据）
        try {
            // Runs on every call, and it can be repeated because it only touches rows whose client
            // ID is null or empty. Each such row gets 32 random hex characters.
            db.execSQL("UPDATE " + TABLE_COLLECTION + " SET " + COLUMN_CLIENT_ID + 
                      " = LOWER(HEX(RANDOMBLOB(16))) WHERE " + COLUMN_CLIENT_ID + " IS NULL OR " +
                      COLUMN_CLIENT_ID + " = ''");
        } catch (Exception e) {
            android.util.Log.e("CollectionDBHelper", "Error updating client_ids", e);
        }
    }
    
    /**
     * 修复现有数据中的时间戳不大于0的记录
     */
    public void fixZeroTimestamps() {
        SQLiteDatabase db = getWritableDatabase();
        // One timestamp is taken first so that both updates write the same value. A row with both
        // times at 0 ends with equal create and update times.
        long currentTime = System.currentTimeMillis();
        
        try {
            // 将createTime不大于0的记录更新为当前时间
            String sql = "UPDATE " + TABLE_COLLECTION + " SET " + 
                        COLUMN_CREATE_TIME + " = ? " +
                        "WHERE " + COLUMN_CREATE_TIME + " <= 0";
            // Rows with valid times are not changed, so repeated calls do nothing once every time
            // is above 0.
            db.execSQL(sql, new Object[]{currentTime});
            
            // 将updateTime不大于0的记录更新为当前时间
            sql = "UPDATE " + TABLE_COLLECTION + " SET " + 
                  COLUMN_UPDATE_TIME + " = ? " +
                  "WHERE " + COLUMN_UPDATE_TIME + " <= 0";
            db.execSQL(sql, new Object[]{currentTime});
            
            android.util.Log.i("CollectionDBHelper", "Fixed zero timestamps");
        } catch (Exception e) {
            android.util.Log.e("CollectionDBHelper", "Error fixing zero timestamps", e);
        }
    }

    // 记录被删除项的client_id及删除时间
    private void recordDeletedItem(String clientId) {
        // Reached only through deleteItem, which already checks the ID; this repeats the guard.
        if (TextUtils.isEmpty(clientId)) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_CLIENT_ID, clientId);
        values.put(COLUMN_DELETED_TIME, System.currentTimeMillis());
        // CONFLICT_REPLACE turns a repeat deletion of the same client ID into an update of its
        // deletion time instead of a constraint error.
        db.insertWithOnConflict(TABLE_DELETED_ITEMS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // 获取指定时间之后删除的client_id列表
    public List getDeletedClientIdsSince(long since) {
        SQLiteDatabase db = getReadableDatabase();
        List deletedIds = new ArrayList();
        // Returns IDs deleted strictly after the cutoff, newest deletion first, using the same
        // boundary as hasChangesSince. Empty IDs are skipped.
        Cursor cursor = db.query(TABLE_DELETED_ITEMS,
                new String[]{COLUMN_CLIENT_ID},
                COLUMN_DELETED_TIME + " > ?",
                new String[]{String.valueOf(since)},
                null, null, COLUMN_DELETED_TIME + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String clientId = cursor.getString(cursor.getColumnIndex(COLUMN_CLIENT_ID));
                if (!TextUtils.isEmpty(clientId)) {
                    deletedIds.add(clientId);
                }
            }
            cursor.close();
        }
        return deletedIds;
    }
}
