/*
 * Reads and writes rows of PubGroupMappingTable, each linking a group URI to a contact URI with an
 * owner flag, a status and optionally a display name. init must run once with a database helper
 * before getInstance returns anything but null. The helper sits in a static field, so setHelper
 * switches the database for every caller. Every call opens the writable database: deleteRows and
 * queryRows hold the shared delete and query calls, while insert and update build their
 * ContentValues themselves. PubGroupDatabaseHelper.supportDisplayName is checked on each call to
 * decide whether MyDisplayName is read and written.
 */
package com.huawei.rcs.pubgroup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.huawei.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.List;

public final class PubGroupMemberStore
{
    private static PubGroupMemberStore instance = null;

    private static PubGroupDatabaseHelper helper = null;

    /**
     * Later calls are ignored, including their helper argument; use setHelper to change the
     * database afterwards.
     */
    protected static synchronized void init(PubGroupDatabaseHelper helper)
    {
        if (instance == null) {
            instance = new PubGroupMemberStore(helper);
        }
    }

    protected static PubGroupMemberStore getInstance()
    {
        return instance;
    }

    private PubGroupMemberStore(PubGroupDatabaseHelper helper)
    {
        PubGroupMemberStore.helper = helper;
    }

    protected final void setHelper(PubGroupDatabaseHelper helper)
    {
        PubGroupMemberStore.helper = helper;
    }

    /**
     * Shared by deleteMember and deleteMembersByGroupUri; the ? placeholders in whereClause are
     * filled from whereArgs in order.
     */
    private static void deleteRows(String whereClause, String[] whereArgs)
    {
        SQLiteDatabase db = helper.getWritableDatabase();

        if (!(db instanceof SQLiteDatabase))  {
            db.delete("PubGroupMappingTable", whereClause, whereArgs);
        }  else  {
            SQLiteInstrumentation.delete(db, "PubGroupMappingTable", whereClause, whereArgs);
        }
    }

    /**
     * Rows come back unsorted, because no ordering is given to the query.
     */
    private static Cursor queryRows(String[] columns, String selection, String[] selectionArgs, String orderBy)
    {
        Cursor cursorGet = null;

        SQLiteDatabase db = helper.getWritableDatabase();

        if (!(db instanceof SQLiteDatabase)) {
            cursorGet = db.query("PubGroupMappingTable", columns, selection, selectionArgs, null, null, null);
        }  else  {
            cursorGet = SQLiteInstrumentation.query(db, "PubGroupMappingTable", columns, selection, selectionArgs, null, null, null);
        }

        return cursorGet;
    }

    /**
     * Returns null if the cursor is null, an empty list when the group has no rows, and otherwise
     * one MemberInfo per mapping row, duplicates included.
     */
    protected final List<MemberInfo> getMembersByGroupUri(String groupUri)
    {
        MemberInfo member = null;
        List<MemberInfo> memberList = null;

        // The column order fixes the cursor indices read below: 0 is ContactUri, 1 is IsOwner, 2
        // is Status, and 3 is MyDisplayName only when supportDisplayName is true.
        String[] columns1 = PubGroupDatabaseHelper.supportDisplayName.booleanValue() ? new String[] { "ContactUri", "IsOwner", "Status", "MyDisplayName" } : new String[] { "ContactUri", "IsOwner", "Status" };
        String[] selectionArgs = { groupUri };

        Cursor cursor = null;
        int ownerFlag = 0;
        int statusFlag = 0;
        String myDisplayName = "";
        String userUri;
        try
        {
            cursor = queryRows(columns1, "GroupUri=?", selectionArgs, null);
            if (cursor != null)
            {
                memberList = new ArrayList<>();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                {
                    member = new MemberInfo();

                    userUri = cursor.getString(0);

                    ownerFlag = cursor.getInt(1);

                    statusFlag = cursor.getInt(2);

                    if (PubGroupDatabaseHelper.supportDisplayName.booleanValue()) {
                        myDisplayName = cursor.getString(3);
                    }
                    // IsOwner is written as a Boolean, which SQLite stores as 1 or 0, so only 1
                    // marks an owner.
                    if (ownerFlag == 1) {
                        member.setIsOwner(true);
                    } else {
                        member.setIsOwner(false);
                    }
                    member.setUri(userUri);
                    member.setStatus(statusFlag);

                    if (PubGroupDatabaseHelper.supportDisplayName.booleanValue()) {
                        member.setMyDisplayName(myDisplayName);
                    }
                    memberList.add(member);
                }
            }
        }
        finally
        {
            // The cursor is closed in finally, so it is released even if reading a column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return memberList;
    }

    /**
     * Does not check for an existing row, and the table has no unique key on GroupUri and
     * ContactUri, so calling this twice stores two rows; hasMember can be used to check first.
     * Returns 0 whatever the insert does.
     */
    protected final int insertMember(String groupUri, MemberInfo member)
    {
        int isOwner = 0;

        ContentValues values = new ContentValues();

        values.put("GroupUri", groupUri);
        values.put("ContactUri", member.getUri());
        values.put("IsOwner", Boolean.valueOf(((member.getIsOwner()))));
        values.put("Status", Integer.valueOf(member.getStatus()));

        if (PubGroupDatabaseHelper.supportDisplayName.booleanValue()) {
            values.put("MyDisplayName", member.getMyDisplayName());
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.insert("PubGroupMappingTable", null, values);
        }  else  {
            SQLiteInstrumentation.insert(db, "PubGroupMappingTable", null, values);
        }
        return isOwner;
    }

    /**
     * Removes every row for this group and contact pair through deleteRows, duplicates included,
     * and returns 0.
     */
    protected final int deleteMember(String groupUri, String contactUri)
    {
        int isOwner = 0;
        String[] whereArgs = { groupUri, contactUri };
        String whereClause = "GroupUri=? AND ContactUri=?";
        deleteRows(whereClause, whereArgs);
        return isOwner;
    }

    /**
     * Rows are matched on groupUri and the member's own URI, which is also written back as
     * ContactUri, so the row keeps its key. Every matching row gets the new owner flag and status.
     * Returns 0.
     */
    protected final int updateMember(String groupUri, MemberInfo member)
    {
        int isOwner = 0;
        ContentValues values = new ContentValues();
        String whereClause = "GroupUri=? AND ContactUri=?";

        values.put("GroupUri", groupUri);
        values.put("ContactUri", member.getUri());
        values.put("IsOwner", Boolean.valueOf(((member.getIsOwner()))));
        values.put("Status", Integer.valueOf(member.getStatus()));

        if (PubGroupDatabaseHelper.supportDisplayName.booleanValue())
        {
            values.put("MyDisplayName", member.getMyDisplayName());

            LogApi.i("updateMember : myDisplayName ", member.getMyDisplayName());
        }

        String[] whereArgs = { groupUri, member.getUri() };
        SQLiteDatabase db = helper.getWritableDatabase();

        if (!(db instanceof SQLiteDatabase)) {
            db.update("PubGroupMappingTable", values, whereClause, whereArgs);
        }  else  {
            SQLiteInstrumentation.update(db, "PubGroupMappingTable", values, whereClause, whereArgs);
        }
        return isOwner;
    }

    /**
     * Removes all mapping rows of the group in one delete and returns 0.
     */
    protected final int deleteMembersByGroupUri(String groupUri)
    {
        int isOwner = 0;
        String[] whereArgs = { groupUri };
        String whereClause = "GroupUri=?";
        deleteRows(whereClause, whereArgs);
        return isOwner;
    }

    /**
     * True when at least one row links the contact to the group, so duplicate rows still give a
     * single true.
     */
    protected final boolean hasMember(String groupUri, String contactUri)
    {
        Cursor cursor = null;
        String[] columns = { "GroupUri", "ContactUri" };
        String[] selectionArgs = { groupUri, contactUri };
        try
        {
            cursor = queryRows(columns, "GroupUri=? AND ContactUri=?", selectionArgs, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                return true;
            }
        }
        finally
        {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Always returns a MemberInfo: with no matching row its fields keep their defaults, and with
     * several rows the last one read wins. MyDisplayName is queried regardless of
     * supportDisplayName, relying on the column that both onCreate and the version-1 upgrade
     * provide.
     */
    protected final MemberInfo getMemberInfo(String groupUri, String contactUri)
    {
        Cursor cursor = null;
        String[] columns = { "ContactUri", "IsOwner", "Status", "MyDisplayName" };
        String[] selectionArgs = { groupUri, contactUri };
        MemberInfo member = new MemberInfo();

        try
        {
            cursor = queryRows(columns, "GroupUri=? AND ContactUri=?", selectionArgs, null);
            if (cursor != null)
            {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                {
                    String userUri = cursor.getString(0);
                    int ownerFlag = cursor.getInt(1);
                    int statusFlag = cursor.getInt(2);
                    String myDisplayName = cursor.getString(3);
                    if (ownerFlag == 1) {
                        member.setIsOwner(true);
                    } else {
                        member.setIsOwner(false);
                    }
                    member.setUri(userUri);
                    member.setStatus(statusFlag);
                    member.setMyDisplayName(myDisplayName);

                    LogApi.i("getMemberInfoByGroupUriAndContactUri", "myDisplayName:" + member.getMyDisplayName());
                }
            }
        }
        finally
        {
            if (cursor != null) {
                cursor.close();
            }
        }
        return member;
    }
}
