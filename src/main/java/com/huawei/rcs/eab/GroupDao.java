/*
 * Stores and reads group records (URI, name, Etag, member count) in EabGroupTable, using a
 * writable database from a shared static EabDatabaseHelper. createInstance must run first. It
 * builds the single instance and sets the helper that every static and instance method reads, and
 * setDbHelper can replace that helper later. Writes go through insertValues, updateRows or direct
 * deletes keyed by GroupName. Reads go through queryRows or rawQuery, copy cursor rows into
 * strings, lists or EabGroup objects, and close each cursor in a finally block. Read failures are
 * logged and turned into null, false or partial results instead of thrown exceptions.
 */
package com.huawei.rcs.eab;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.huawei.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.List;

public final class GroupDao {
    /**
     * The single shared instance. It stays null until createInstance runs, so getInstance returns
     * null before that.
     */
    private static GroupDao sInstance = null;
    /**
     * Static, so the helper set by the constructor or by setDbHelper is seen by the static methods
     * and by every instance alike. A later setDbHelper call replaces it for all of them.
     */
    private static EabDatabaseHelper mDbHelper = null;

    /**
     * Synchronized so that two threads racing on first use cannot both construct an instance.
     * Every call after the first is ignored, including its dbHelper argument.
     */
    protected synchronized static void createInstance(EabDatabaseHelper dbHelper) {
        if (sInstance == null) {
            sInstance = new GroupDao(dbHelper);
        }
    }

    protected static GroupDao getInstance() {
        return sInstance;
    }

    private GroupDao(EabDatabaseHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    /**
     * Set DataBase Helper.
     */
    protected final void setDbHelper(EabDatabaseHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    /**
     * Insert a row.
     */
    protected static void insertValues(ContentValues values) {
        // db is declared as SQLiteDatabase, so for any non-null db the instanceof test holds and
        // the insert is routed through SQLiteInstrumentation.insert. The same routing pattern
        // repeats in each database call below.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.insert("EabGroupTable", null, values);
        } else {
            SQLiteInstrumentation.insert(db, "EabGroupTable", null,
                    values);
        }
    }

    /**
     * Update Rows.
     */
    private static void updateRows(ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.update("EabGroupTable", values, selection, selectionArgs);
        } else {
            SQLiteInstrumentation.update(db, "EabGroupTable", values,
                    selection, selectionArgs);
        }
    }

    /**
     * Query from the table.
     */
    private static Cursor queryRows(String[] columns, String selection, String[] selectionArgs,
            String orderBy) {
        // The cursor is returned open. The caller owns it and must close it, as every caller in
        // this class does in a finally block.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        return (db instanceof SQLiteDatabase) ?
                SQLiteInstrumentation.query(db, "EabGroupTable",
                        columns, selection, selectionArgs, null, null, null)
                : db.query("EabGroupTable", columns, selection, selectionArgs, null,
                        null, null);
    }

    /**
     * RawQuery.
     */
    private static Cursor rawQuery(String sql) {
        // The SQL is run as given with no bound arguments, so only fixed statements such as the
        // SELECTs in this class should be passed in.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        return (db instanceof SQLiteDatabase) ?
                SQLiteInstrumentation.rawQuery(db, sql, null)
                : db.rawQuery(sql, null);
    }

    /**
     * Deletes every row of EabGroupTable, since the where clause is null. Rows in
     * EabGroupMappingTable are not touched here.
     */
    protected static void clearAll() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        if (!(db instanceof SQLiteDatabase)) {
            db.delete("EabGroupTable", null, null);
        } else {
            SQLiteInstrumentation.delete(db, "EabGroupTable", null, null);
        }
    }

    /**
     * Returns null when the query yields no cursor or throws before the list is created. An empty
     * table gives an empty list. An exception partway through returns the groups read so far.
     */
    protected final List<EabGroup> getGroupList() {
        Cursor cursor = null;
        List<EabGroup> service_list = null;

        // The column order fixes the cursor indexes read below: 1 is GroupUri, 2 is GroupName and
        // 3 is Etag; _id at 0 is never read.
        String sql = "SELECT _id,GroupUri,GroupName,Etag FROM EabGroupTable";
        try {
            cursor = rawQuery(sql);
            if (cursor != null) {
                service_list = new ArrayList<EabGroup>();
                // On an empty cursor, moveToFirst fails and leaves the cursor after the last row,
                // so the loop body never runs.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    EabGroup eabGroup = new EabGroup();
                    String group_name = cursor.getString(2);
                    eabGroup.setGroupUri(cursor.getString(1));
                    eabGroup.setGroupName(group_name);
                    eabGroup.setEtag(cursor.getString(3));
                    // The member count is computed for each group through EabManager from the
                    // group name, not read from the MemberCount column. This costs one extra
                    // lookup per row.
                    eabGroup.setMemberCount(EabManager.getInstance().getGroupMemberCount(group_name));

                    service_list.add(eabGroup);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            LogApi.e("EAB_EabGroupTable", "getGroupList get Exception"
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (service_list == null) {
            LogApi.e("EAB_EabGroupTable", "getGroupNameList group_list == null");
        } else {
            LogApi.e("EAB_EabGroupTable", "getGroupNameList group_list != null");
        }

        return service_list;
    }

    /**
     * Returns the GroupUri of the first row whose GroupName matches. Returns null for a null name,
     * when no row matches, or when the query throws.
     */
    protected final String getGroupUri(String groupName) {
        String[] projection = {
                "_id", "GroupUri"
        };
        Cursor cursor = null;
        String group_uri = null;

        if (groupName == null) {
            return group_uri;
        }

        String selection = "GroupName=?";
        String[] selectionArgs = {
                groupName
        };
        try {
            cursor = queryRows(projection, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    // Index 1 is GroupUri in the two-column projection.
                    group_uri = cursor.getString(1);
                }
            }
        } catch (Exception e) {
            LogApi.e("EAB_EabGroupTable", "getGroupUri get Exception"
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return group_uri;
    }

    /**
     * The reverse of getGroupUri: it looks up by GroupUri and returns the first matching
     * GroupName. Returns null when nothing matches or the query throws.
     */
    protected final String getGroupName(String groupUri) {
        String[] projection = {
                "_id", "GroupName"
        };

        Cursor cursor = null;
        String group_name = null;

        String selection = "GroupUri=?";
        String[] selectionArgs = {
                groupUri
        };
        try {
            cursor = queryRows(projection, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    group_name = cursor.getString(1);
                }
            }
        } catch (Exception e) {
            LogApi.e("EAB_EabGroupTable", "getGroupName get Exception"
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return group_name;
    }

    /**
     * Renames every row whose GroupName equals oldGroupName and stores lastUpdateTime in its Etag
     * column. Returns 0 however many rows changed. Only EabGroupTable is changed;
     * GroupMappingDao.updateGroupName renames the matching mapping rows.
     */
    protected final int updateGroup(String oldGroupName, String newGroupName,
            String lastUpdateTime) {
        ContentValues value = new ContentValues();

        value.put("GroupName", newGroupName);
        value.put("Etag", lastUpdateTime);

        String selection = "GroupName=?";
        String[] selectionArgs = {
                oldGroupName
        };
        updateRows(value, selection, selectionArgs);
        return 0;
    }

    /**
     * Adds a row with MemberCount 0 and lastUpdateTime as its Etag. No check for an existing group
     * with the same name is made here; isGroupExist can be called first when that matters.
     */
    protected final int insertGroup(String groupName, String groupUri, String lastUpdateTime) {
        ContentValues value = new ContentValues();

        value.put("GroupName", groupName);
        value.put("GroupUri", groupUri);
        value.put("Etag", lastUpdateTime);
        value.put("MemberCount", Integer.valueOf(0));

        insertValues(value);

        return 0;
    }

    /**
     * Deletes every row named groupName, from EabGroupTable only. Returns 0 whether or not a row
     * matched.
     */
    protected final int deleteGroup(String groupName) {
        String[] selectionArgs = {
                groupName
        };

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete("EabGroupTable", "GroupName=?", selectionArgs);
        } else {
            SQLiteInstrumentation.delete(db, "EabGroupTable",
                    "GroupName=?", selectionArgs);
        }

        return 0;
    }

    /**
     * Follows the same null and partial-result rules as getGroupList, but returns only the names
     * from column index 1.
     */
    protected final List<String> getAllGroupNames() {
        Cursor cursor = null;
        List<String> group_list = null;

        String sql = "SELECT _id,GroupName FROM EabGroupTable";
        try {
            cursor = rawQuery(sql);
            if (cursor != null) {
                group_list = new ArrayList<String>();
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    group_list.add(cursor.getString(1));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            LogApi.e("EAB_EabGroupTable", "getGroupNameList get Exception"
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return group_list;
    }

    /**
     * Writes memberCount into MemberCount for every row named groupName. getGroupList does not
     * read this column back; it computes the count through EabManager instead.
     */
    protected final int updateMemberCount(String groupName, int memberCount) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("MemberCount", Integer.valueOf(memberCount));

        String selection = "GroupName=?";
        String[] selectionArgs = {
                groupName
        };

        updateRows(contentValues, selection, selectionArgs);
        return 0;
    }

    /**
     * True only when at least one row has this GroupName. A query failure counts as the group not
     * existing.
     */
    protected final boolean isGroupExist(String groupName) {
        Cursor cursor = null;
        boolean result = false;
        String[] projection = {
                "_id", "GroupUri"
        };

        String selection = "GroupName=?";
        String[] selectionArgs = {
                groupName
        };
        try {
            cursor = queryRows(projection, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            LogApi.e("EAB_EabGroupTable", "isGroupExist get Exception"
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
