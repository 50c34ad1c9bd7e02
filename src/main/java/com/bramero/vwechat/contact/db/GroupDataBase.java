/*
 * Static helpers over the app's SQLCipher database, which stores groups in the my_group table and
 * their member ids in group_member, both keyed by groupId and roleId. Reads go through rawQuery
 * into parseFrom or parseListFrom, whose typed column readers fall back to 0 or null instead of
 * throwing. Inserts write the group row and then one group_member row per comma-separated id.
 * Group deletes also clear the matching member rows. Every public method gets its handle from
 * getDatabase, which reopens a closed instance.
 */
package com.bramero.vwechat.contact.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

@NotProguard
public class GroupDataBase {
    /**
     * Returns the application's shared handle. If the handle exists but is closed, the application
     * is asked to recreate it; a null handle is returned as is.
     */
    private static SQLiteDatabase getDatabase() {
    	SQLiteDatabase database = VWeChatApplication.getInstance().getSqliteInstance();
    	if (database != null && !database.isOpen()) {
    		VWeChatApplication.getInstance().setSqliteInstance();
    		database = VWeChatApplication.getInstance().getSqliteInstance();
		}
        return database;
    }

    public static GroupBean getGroup(String groupId, String roleId) {
        SQLiteDatabase database = getDatabase();
        // Only column and table names are formatted into the SQL text; the id values are passed as
        // bound ? arguments.
        String sql = String.format("select %s from %s where %s = ? and %s = ?",
                "groupId,roleId,type,createUserId,groupName,announcement,groupMembers,avatar,serverTime,taskId,deptId",
                "my_group", "roleId", "groupId");
        Cursor cursor = database.rawQuery(sql, new String[]{groupId, roleId});
        GroupBean group = null;
        // Only the first matching row is read, and null is returned when no row matches.
        if (cursor.moveToFirst()) {
            group = parseFrom(cursor);
        }
        // Closed here, because parseFrom leaves the cursor open.
        closeCursor(cursor);
        return group;
    }

    public static List<GroupBean> getGroups() {
        String sql = String.format("select %s from %s",
                "groupId,roleId,type,createUserId,groupName,announcement,groupMembers,avatar,serverTime,taskId,deptId",
                "my_group");
        // query returns null on failure, which parseListFrom turns into an empty list;
        // parseListFrom also closes the cursor.
        Cursor cursor = query(sql, null);
        List<GroupBean> list = parseListFrom(cursor);

        return list;
    }

    /**
     * Close failures are printed and ignored, so callers can call this unconditionally, even with
     * null.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the group row and then its member rows, both matched on groupId and roleId; a null
     * group does nothing.
     */
    public static void deleteGroup(GroupBean group) {
        if (group != null) {
            SQLiteDatabase database = getDatabase();
            deleteGroup(database, group);
            deleteGroupMembers(database, group);
        }
    }

    /**
     * Nothing happens for a null or empty groupId; roleId is passed through unchecked.
     */
    public static void deleteGroupById(String groupId, String roleId) {
        if(StringUtils.isNotEmpty(groupId)) {
            SQLiteDatabase database = getDatabase();
            deleteGroupById(database, groupId, roleId);
            deleteGroupMembersById(database, groupId, roleId);
        }
    }

    public static void deleteGroupMembers(GroupBean group) {
        if (group != null) {
            SQLiteDatabase database = getDatabase();
            deleteGroupMembers(database, group);
        }
    }

    private static void deleteGroupMembersById(SQLiteDatabase database, String groupId, String roleId) {
        if(database != null){
            database.delete("group_member",
                    String.format("%s = ? and %s = ?", "groupId", "roleId"),
                    new String[]{groupId, roleId});
        }
    }

    public static void deleteGroups(List<GroupBean> groups) {
        if (groups != null && !groups.isEmpty()) {
            SQLiteDatabase database = getDatabase();
            // Each group is deleted with its own statements and no enclosing transaction, so a
            // failure part way leaves the earlier groups already deleted.
            for (GroupBean group : groups) {
                database.delete("my_group",
                        String.format("%s = ? and %s = ?", "groupId", "roleId"),
                        new String[]{String.valueOf(group.getGroupId()), group.getRoleId()});

                deleteGroupMembers(database, group);
            }
        }
    }

    public static GroupBean parseFrom(Cursor cursor) {
        // Returns null unless the cursor sits on a real row, so callers must move the cursor
        // first. Every field is read by column name, so the order of the select list does not
        // matter.
        if (cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
            GroupBean group = new GroupBean();
            group.setGroupId(parseString(cursor, "groupId"));
            group.setRoleId(parseString(cursor, "roleId"));
            group.setTaskId(parseLong(cursor, "taskId"));
            group.setType(parseInt(cursor, "type"));
            group.setDeptId(parseString(cursor, "deptId"));
            group.setCreateUserId(parseString(cursor, "createUserId"));
            group.setGroupName(parseString(cursor, "groupName"));
            group.setAnnouncement(parseString(cursor, "announcement"));
            group.setGroupMembers(parseString(cursor, "groupMembers"));
            group.setAvatar(parseString(cursor, "avatar"));
            group.setServerTime(parseLong(cursor, "serverTime"));
            // With the select lists in getGroup and getGroups, which do not name announcementTime,
            // getColumnIndex gives -1 and the time is set to 0.
            group.setAnnouncementTime(parseLong(cursor, "announcementTime"));

            return group;
        }
        return null;
    }

    /**
     * Never throws: a null cursor, empty name, missing column or read error all give 0, so these
     * cases cannot be told apart from a stored 0.
     */
    public static int parseInt(Cursor cursor, String columnName) {
        if (cursor != null && !StringUtils.isEmpty(columnName)) {
            int value = 0;
            try {
                int index = cursor.getColumnIndex(columnName);
                if (index == -1) {
                    value = 0;
                } else {
                    value = cursor.getInt(index);
                }
            } catch (Exception e) {
                value = 0;
            }
            return value;
        } else {
            return 0;
        }
    }

    public static List<GroupBean> parseListFrom(Cursor cursor) {
        List<GroupBean> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }

        // moveToNext from the initial before-first position visits every row in order, and each
        // row yields one bean.
        while (cursor.moveToNext()) {
            list.add(parseFrom(cursor));
        }

        // The cursor is closed here, so it must not be reused after this call.
        closeCursor(cursor);
        return list;
    }

    /**
     * Same fallbacks as parseInt, for long columns: a missing column or failed read gives 0.
     */
    public static long parseLong(Cursor cursor, String columnName) {
        if (cursor != null && !StringUtils.isEmpty(columnName)) {
            long value = 0;
            try {
                int index = cursor.getColumnIndex(columnName);
                if (index == -1) {
                    value = 0;
                } else {
                    value = cursor.getLong(index);
                }
            } catch (Exception e) {
                value = 0;
            }
            return value;
        } else {
            return 0l;
        }
    }

    private static GroupMemberInfoBean parseMemberFrom(Cursor cursor) {
        // Uses the same positioning check as parseFrom; the stored email column fills the bean's
        // email address.
        if (cursor != null && !cursor.isAfterLast() && !cursor.isBeforeFirst()) {
            GroupMemberInfoBean bean = new GroupMemberInfoBean();
            bean.setMemberId(parseString(cursor, "memberId"));
            bean.setAvatar(parseString(cursor, "avatar"));
            bean.setEmailAddress(parseString(cursor, "email"));
            bean.setMemberName(parseString(cursor, "memberName"));
            bean.setTelNum(parseString(cursor, "telNum"));
            bean.setGroupId(parseString(cursor, "groupId"));
            bean.setActivation(parseString(cursor, "activation"));
            bean.setRoleId(parseString(cursor, "roleId"));
            return bean;
        }
        return null;
    }

    public static List<GroupMemberInfoBean> parseMembersFrom(Cursor cursor) {
        List<GroupMemberInfoBean> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }

        while (cursor.moveToNext()) {
            list.add(parseMemberFrom(cursor));
        }

        closeCursor(cursor);
        return list;
    }


    /**
     * A missing column, null cursor, empty name or read error yields null, so callers must handle
     * null fields.
     */
    public static String parseString(Cursor cursor, String columnName) {
        if (cursor != null && !StringUtils.isEmpty(columnName)) {
            String value = null;
            try {
                int index = cursor.getColumnIndex(columnName);
                if (index == -1) {
                    value = null;
                } else {
                    value = cursor.getString(index);
                }
            } catch (Exception e) {
                value = null;
            }
            return value;
        } else {
            return null;
        }
    }

    /**
     * Any query error, including one from a null database, is swallowed, and the caller gets a
     * null cursor instead of an exception.
     */
    public static Cursor query(String sql, String[] args) {
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
        } catch (Exception e) {
            // a failed query yields no cursor
        }

        return cursor;
    }

    public static void insertGroup(GroupBean group) {
        SQLiteDatabase database = getDatabase();
        // Opens no transaction here; the private insert also writes the member rows and prints any
        // insert error.
        insertGroup(database, group);
    }

    public static void insertGroupMembers(GroupBean group) {
        // Members come from the comma-separated groupMembers text: "a,b" inserts two rows, and
        // "a,b," still inserts two, because split drops trailing empty strings.
        if (group != null && StringUtils.isNotEmpty(group.getGroupMembers())) {
            SQLiteDatabase database = getDatabase();
            String[] members = group.getGroupMembers().split(",");
            // A single ContentValues is reused: groupId and roleId stay fixed while memberId is
            // overwritten on each pass.
            ContentValues values = new ContentValues();
            values.put("groupId", group.getGroupId());
            values.put("roleId", group.getRoleId());

            // One transaction around the loop commits all member rows together.
            database.beginTransaction();
            for (String member : members) {
                values.put("memberId", member);
                database.insert("group_member", null, values);
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    public static void insertGroups(List<GroupBean> groups) {
        if (groups != null && !groups.isEmpty()) {
            SQLiteDatabase database = getDatabase();
            try {
                // One transaction covers every group and its members. Each insertGroup call
                // catches its own errors, so a failing group is printed and the rest still commit.
                database.beginTransaction();
                for (GroupBean group : groups) {
                    insertGroup(database, group);
                }
                database.setTransactionSuccessful();
                database.endTransaction();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * values holds only the columns to change; rows are matched on groupId and roleId.
     */
    public static void updateGroup(String groupId, String roleId, ContentValues values) {
        SQLiteDatabase database = getDatabase();
        database.update("my_group", values,
                String.format("%s = ? and %s = ?", "groupId", "roleId"),
                new String[]{groupId, roleId});
    }

    /**
     * Shared by the public deletes; a null group or database does nothing.
     */
    private static void deleteGroupMembers(SQLiteDatabase database, GroupBean group) {
        if (group == null || database == null) {
            return;
        }

        database.delete(
                "group_member",
                String.format("%s = ? and %s = ?", "groupId", "roleId"),
                new String[]{String.valueOf(group.getGroupId()), group.getRoleId()});
    }

    private static void insertGroup(SQLiteDatabase database, GroupBean group) {
        ContentValues values = new ContentValues();
        values.put("groupId", group.getGroupId());
        values.put("roleId", group.getRoleId());
        // The numbers are boxed explicitly to select the Long and Integer overloads of
        // ContentValues.
        values.put("taskId", Long.valueOf(group.getTaskId()));
        values.put("type", Integer.valueOf(group.getType()));
        values.put("deptId", group.getDeptId());
        values.put("createUserId", group.getCreateUserId());
        values.put("groupName", group.getGroupName());
        values.put("announcement", group.getAnnouncement());
        values.put("groupMembers", group.getGroupMembers());
        values.put("avatar", group.getAvatar());
        values.put("serverTime", Long.valueOf(group.getServerTime()));
        values.put("announcementTime", Long.valueOf(group.getAnnouncementTime()));

        try {
            database.insert("my_group", null, values);
            // Members are inserted only after the group row, and an error in either step is
            // printed and not rethrown.
            insertGroupMembers(database, group);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void deleteGroup(SQLiteDatabase database, GroupBean group) {
        if (group == null || database == null) {
            return;
        }

        database.delete("my_group",
                String.format("%s = ? and %s = ?", "groupId", "roleId"),
                new String[]{String.valueOf(group.getGroupId()), group.getRoleId()});
    }

    private static void deleteGroupById(SQLiteDatabase database, String groupId, String roleId) {
        if(database != null){
            database.delete("my_group",
                    String.format("%s = ? and %s = ?", "groupId", "roleId"),
                    new String[]{groupId, roleId});
        }
    }

    /**
     * Has no transaction of its own, so it runs inside whatever transaction the caller opened, as
     * insertGroups does.
     */
    private static void insertGroupMembers(SQLiteDatabase database, GroupBean group) {
        if (group != null && StringUtils.isNotEmpty(group.getGroupMembers())) {
            String[] members = group.getGroupMembers().split(",");
            ContentValues values = new ContentValues();
            values.put("groupId", group.getGroupId());
            values.put("roleId", group.getRoleId());

            for (String member : members) {
                values.put("memberId", member);
                database.insert("group_member", null, values);
            }
        }
    }
}
