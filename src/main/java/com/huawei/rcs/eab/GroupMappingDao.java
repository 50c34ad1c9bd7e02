/*
 * Keeps the many-to-many link between group names and contact URIs in EabGroupMappingTable, one
 * row per pair, using the static EabDatabaseHelper supplied by createInstance or setDbHelper.
 * insertMappings writes a batch in one transaction and falls back to row-by-row inserts if that
 * fails. The other writers rename, add or remove pairs by GroupName and ContactUri. Readers go
 * through queryRows, which logs failures and returns null, so lookups give empty lists or false
 * instead of throwing. Rows refer to groups only by name text, so a link follows a group only
 * while the GroupName values match.
 */
package com.huawei.rcs.eab;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.huawei.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.List;

public final class GroupMappingDao {
    private static GroupMappingDao sInstance = null;
    /**
     * This helper is separate from GroupDao's, so each DAO needs its own createInstance or
     * setDbHelper call before use.
     */
    private static EabDatabaseHelper mDbHelper = null;

    /**
     * Synchronized so that only the first call constructs the instance. Later calls, and their
     * helper argument, are ignored.
     */
    protected synchronized static void createInstance(EabDatabaseHelper dbHelper) {
        if (sInstance == null) {
            sInstance = new GroupMappingDao(dbHelper);
        }
    }

    protected static GroupMappingDao getInstance() {
        return sInstance;
    }

    private GroupMappingDao(EabDatabaseHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    /**
     * Set DataBase Helper.
     */
    protected final void setDbHelper(EabDatabaseHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    /**
     * Returns true on both paths: after the batch insert succeeds, and after the row-by-row
     * fallback.
     */
    protected static boolean insertMappings(List<GroupMapping> gmList) {
        boolean result = false;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // The statement is compiled once and reused for every row. Placeholder 1 is GroupName and
        // placeholder 2 is ContactUri.
        StringBuilder sql = new StringBuilder(70);
        sql.append("INSERT INTO EabGroupMappingTable").append(" (GroupName, ContactUri) values (?, ?)");

        SQLiteStatement insert = db.compileStatement(sql.toString());
        try {
            db.beginTransaction();
            for (GroupMapping gm : gmList) {

                // bindString rejects null, so a null field is bound as SQL NULL instead.
                if (gm.getGroupName() != null) {
                    insert.bindString(1, gm.getGroupName());
                } else {
                    insert.bindNull(1);
                }

                if (gm.getContactUri() != null) {
                    insert.bindString(2, gm.getContactUri());
                } else {
                    insert.bindNull(2);
                }

                insert.executeInsert();
                // Clears the bindings so that no value from this row carries into the next
                // execution.
                insert.clearBindings();
            }
            // Marks the transaction for commit. Without this call, ending the transaction rolls
            // every row back.
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            // if transaction failure,insert one by one, after ending it so its rollback does not undo them
            db.endTransaction();
            // Reinserts the whole list, including the rows that went in before the failure,
            // because the rollback removed them. Each row becomes its own write, outside any
            // transaction.
            for (GroupMapping gm : gmList) {
                ContentValues value = GroupMapping.toContentValues(gm);
                sInstance.insertValues(value);
            }
            result = true;
        } finally {
            // After the fallback path the transaction has already ended, so this check prevents a
            // second endTransaction call.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        return result;

    }

    private static void insertValues(ContentValues values) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.insert("EabGroupMappingTable", null, values);
        } else {
            SQLiteInstrumentation.insert(db, "EabGroupMappingTable",
                    null, values);
        }
    }

    private static void deleteRows(String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete("EabGroupMappingTable", selection, selectionArgs);
        } else {
            SQLiteInstrumentation.delete(db, "EabGroupMappingTable",
                    selection, selectionArgs);
        }
    }

    /**
     * Catches query errors, logs them and returns null, so callers treat a failure the same as no
     * rows. A returned cursor must be closed by the caller.
     */
    private static Cursor queryRows(String[] columns, String selection, String[] selectionArgs,
            String orderBy) {
        Cursor cursor = null;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("EabGroupMappingTable", columns, selection,
                        selectionArgs, null, null, null);
            } else {
                cursor = SQLiteInstrumentation.query(db,
                        "EabGroupMappingTable", columns, selection, selectionArgs, null,
                        null, null);
            }

        } catch (Exception e) {
            LogApi.e("EAB_EabGroupMappingTable", "query get Exception"
                    + e.getMessage());
        }
        return cursor;
    }

    /**
     * Removes every mapping row. EabGroupTable is left untouched.
     */
    protected static void clearAll() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        if (!(db instanceof SQLiteDatabase)) {
            db.delete("EabGroupMappingTable", null, null);
        } else {
            SQLiteInstrumentation.delete(db, "EabGroupMappingTable",
                    null, null);
        }
    }

    /**
     * Returns 1 without writing if either name is null. Otherwise every link of oldGroupName moves
     * to newGroupName, and 0 is returned however many rows moved.
     */
    protected final int updateGroupName(String oldGroupName, String newGroupName) {
        ContentValues value = new ContentValues();

        if (oldGroupName == null || newGroupName == null) {
            return 1;
        }
        value.put("GroupName", newGroupName);

        String whereClause = "GroupName=?";
        String[] whereArgs = {
                oldGroupName
        };
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        if (!(db instanceof SQLiteDatabase)) {
            db.update("EabGroupMappingTable", value, whereClause, whereArgs);
        } else {
            SQLiteInstrumentation.update(db, "EabGroupMappingTable",
                    value, whereClause, whereArgs);
        }
        return 0;
    }

    /**
     * Returns 1 for a null name. Otherwise deletes every link of that group and returns 0.
     */
    protected final int deleteByGroupName(String groupName) {
        if (groupName == null) {
            return 1;
        }
        String selection = "GroupName=?";
        String[] selectionArgs = {
                groupName
        };

        deleteRows(selection, selectionArgs);
        return 0;
    }

    /**
     * Inserts only when both values are non-null, returning 0; otherwise returns 1. No existence
     * check is made here; isContactInGroup can be called first.
     */
    protected final int insertMapping(String groupName, String contactUri) {
        ContentValues value = new ContentValues();

        if (groupName != null && contactUri != null) {
            value.put("GroupName", groupName);
            value.put("ContactUri", contactUri);
            insertValues(value);
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Deletes every row that matches both values and returns 0 whether or not any row matched.
     */
    protected final int deleteMapping(String groupName, String contactUri) {

        String selection = "GroupName=? AND ContactUri=?";
        String[] selectionArgs = {
                groupName, contactUri
        };
        deleteRows(selection, selectionArgs);
        return 0;
    }

    /**
     * Never returns null. A null groupName is replaced by "", so it matches only rows whose name
     * is the empty string, because '=' never matches SQL NULL.
     */
    protected final List<String> getContactUris(String groupName) {
        Cursor cursor = null;
        List<String> contactList = new ArrayList<String>();
        groupName = (groupName == null) ? "" : groupName;

        String[] projection = {
                "_id", "GroupName", "ContactUri"
        };

        String selection = "GroupName=?";
        String[] selectionArgs = {
                groupName
        };
        try {
            cursor = queryRows(projection, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    // Index 2 is ContactUri in the three-column projection.
                    contactList.add(cursor.getString(2));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            LogApi.e("EAB_EabGroupMappingTable", "getContactUriList get Exception"
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactList;
    }

    /**
     * Lists every group name linked to contactUri. The list is empty when nothing matches or the
     * query fails, and is never null.
     */
    protected final List<String> getGroupNames(String contactUri) {
        Cursor cursor = null;
        List<String> contactList = new ArrayList<String>();

        String[] projection = {
                "_id", "GroupName"
        };

        String selection = "ContactUri=?";
        String[] selectionArgs = {
                contactUri
        };
        try {
            cursor = queryRows(projection, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    contactList.add(cursor.getString(1));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            LogApi.e("EAB_EabGroupMappingTable", "getGroupNameList get Exception"
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contactList;

    }

    /**
     * True when the contact has no links. A failed query also yields an empty list, so it also
     * reads as true.
     */
    protected final boolean hasNoGroup(String contactUri) {
        return getGroupNamesByContact(contactUri).size() == 0;
    }

    /**
     * Runs the same query as getGroupNames, with the same empty-list result on failure.
     */
    private List<String> getGroupNamesByContact(String contactUri) {
        Cursor c = null;
        List<String> groupList = new ArrayList<String>();

        String[] projection = {
                "_id", "GroupName"
        };

        String selection = "ContactUri=?";
        String[] selectionArgs = {
                contactUri
        };

        try {
            c = queryRows(projection, selection, selectionArgs, null);
            if (c != null) {
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    groupList.add(c.getString(1));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            LogApi.e("EAB_EabGroupMappingTable",
                    "getGroupNameByContactUri get Exception" + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return groupList;
    }

    /**
     * False for a null groupName, when no row holds the pair, or when the query fails. True when
     * at least one row links the pair.
     */
    protected final boolean isContactInGroup(String groupName, String contactUri) {

        String[] projection = {
                "_id", "GroupName", "ContactUri"
        };

        Cursor cursor = null;
        boolean result = false;
        if (groupName == null) {
            return result;
        }

        String selection = "GroupName=? AND ContactUri=?";
        String[] selectionArgs = {
                groupName, contactUri
        };
        try {
            cursor = queryRows(projection, selection, selectionArgs, null);
            if (cursor != null) {

                if (cursor.getCount() > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            LogApi.e("EAB_EabGroupMappingTable", "isContactInGroup get Exception"
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }
}
