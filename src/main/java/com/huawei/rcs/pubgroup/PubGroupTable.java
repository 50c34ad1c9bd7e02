/*
 * Keeps pubgroup rows in the SQLite table PubGroupTable and announces inserts and updates as local
 * broadcasts. One instance is made by initialize, and the database helper it receives sits in a
 * static field; every read and write opens the writable database through that helper. Rows are
 * keyed by GroupUri, which holds a PubGroup's group id, and each row also stores the GroupUrl that
 * PubGroup's modify, member and exit methods look up with queryGroupUrl before calling SciGroup.
 * Column updates all go through updateGroup, which sends EVENT_DB_CHANGED_GROUP_INFO_UPDATE, while
 * insertGroup sends EVENT_DB_CHANGED_GROUP_INFO_INSERT. Member rows are handled by
 * PubGroupMemberStore, which replaceGroup and getGroupInfo call.
 */
package com.huawei.rcs.pubgroup;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.huawei.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is designed to operate the table that contains group information. Users can query,
 * insert, update and delete group information with this class.
 */
public class PubGroupTable {
    /**
     * Intent action sent after insertGroup, with the group id and name in the
     * PARAM_PUBGROUP_GROUP_ID and PARAM_PUBGROUP_GROUP_NAME extras.
     */
    public static final String EVENT_DB_CHANGED_GROUP_INFO_INSERT = "EVENT_DB_CHANGED_GROUP_INFO_INSERT";

    /**
     * Intent action sent by updateGroup and updateGroupName, with the same two extras as the
     * insert event.
     */
    public static final String EVENT_DB_CHANGED_GROUP_INFO_UPDATE = "EVENT_DB_CHANGED_GROUP_INFO_UPDATE";

    /**
     * Value returned by every insert, update, replace and delete method here.
     */
    private static final int ZOK = 0;

    private static PubGroupTable instance = null;

    /**
     * Static, so the helper given to the constructor or to setDbHelper is shared by all calls,
     * including the static updateGroup and queryGroups.
     */
    private static PubGroupDatabaseHelper dbHelper = null;

    /**
     * Only the first call builds the instance. Later calls are ignored, and their helper is not
     * stored.
     */
    protected static synchronized void initialize(PubGroupDatabaseHelper dbHelper) {
        if (null == instance) {
            instance = new PubGroupTable(dbHelper);
        }
    }

    /**
     * Gets the single instance of PubGroupTable, created by initialize.
     * 
     * @return the single instance of PubGroupTable, or null before initialization.
     */
    public static PubGroupTable getInstance() {
        // initialize must run before any caller uses this result; until then it is null.
        return instance;
    }

    private PubGroupTable(PubGroupDatabaseHelper dbHelper) {
        PubGroupTable.dbHelper = dbHelper;
    }

    /**
     * Replaces the shared helper, so every later query and write goes to the new database.
     */
    protected final void setDbHelper(PubGroupDatabaseHelper dbHelper) {
        PubGroupTable.dbHelper = dbHelper;
    }

    /**
     * Writes cv into every row matching the selection, then broadcasts an update event. The extras
     * are read from cv itself, so a caller that does not put GroupUri or GroupName sends null for
     * that extra. For example, updateDescription puts only Description, so both extras are null.
     */
    private static void updateGroup(ContentValues cv, String selection, String[] selectionArgs) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // When the object is a SQLiteDatabase, the call goes through the SQLiteInstrumentation
        // wrapper, which takes the same arguments as the plain database call.
        if (database instanceof SQLiteDatabase) {
            SQLiteInstrumentation.update(database,"PubGroupTable", cv, selection, selectionArgs);
	}else{
            database.update("PubGroupTable", cv, selection, selectionArgs);
	}
        
        String groupName = null;

        // cv.get returns null for a key that was never put, so each extra is cast only when
        // present.
        Object obName = cv.get("GroupName");
        if (null != obName) {
            groupName = (String)obName;
        }

        String groupUri = null;
        Object uri = cv.get("GroupUri");
        if (null != uri) {
            groupUri = (String)uri;
        }

        Intent intent = new Intent(EVENT_DB_CHANGED_GROUP_INFO_UPDATE);
        intent.putExtra("PARAM_PUBGROUP_GROUP_ID", groupUri);
        intent.putExtra("PARAM_PUBGROUP_GROUP_NAME", groupName);
        // The broadcast goes through LocalBroadcastManager, so only receivers inside this app get
        // it. PubGroupApi must already hold a context.
        LocalBroadcastManager.getInstance(PubGroupApi.getContext()).sendBroadcast(intent);

    }

    /**
     * Returns an open cursor over the matching rows, and the caller must close it. Only the table,
     * columns and selection reach the query; orderBy is not passed on.
     */
    private static Cursor queryGroups(String[] columns, String selection, String[] selectionArgs,
            String orderBy) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if (database instanceof SQLiteDatabase) {
            return SQLiteInstrumentation.query(database,
            "PubGroupTable",
                    columns,
                    selection,
                    selectionArgs,
                    null, null, null);
        }
        return database.query("PubGroupTable", columns, selection, selectionArgs, null, null, null);
    }

    /**
     * List all the group information.
     * 
     * @return information of all groups.
     */
    protected final List<PubGroup> listGroups() {
        // Stays null only when the query gives no cursor. A table with no rows yields an empty
        // list.
        List<PubGroup> groupList = null;
        Cursor cursor = null;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if (database instanceof SQLiteDatabase) {
            // The column order in this SELECT fixes the cursor indexes 0 to 9 that the loop reads
            // below.
            cursor=SQLiteInstrumentation.rawQuery(database, "SELECT GroupUri,GroupUrl,GroupName,GroupNumber,Description,Bulletin,Administrator,EstablishDate,PermitType,Etag FROM PubGroupTable",null);
		}else{
            cursor=database.rawQuery("SELECT GroupUri,GroupUrl,GroupName,GroupNumber,Description,Bulletin,Administrator,EstablishDate,PermitType,Etag FROM PubGroupTable",null);
		}
		
        if (null != cursor) {
            try {
                groupList = new ArrayList<PubGroup>();
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs.
                cursor.moveToFirst();
                while (!(cursor.isAfterLast())) {
                    PubGroup group = new PubGroup();

                    String groupUri = cursor.getString(0);
                    String groupUrl = cursor.getString(1);
                    String groupName = cursor.getString(2);
                    String groupNumber = cursor.getString(3);
                    String description = cursor.getString(4);
                    String bulletin = cursor.getString(5);
                    String creator = cursor.getString(6);
                    String createTime = cursor.getString(7);
                    int permitType = cursor.getInt(8);
                    String eTag = cursor.getString(9);

                    // GroupUri becomes the group id. Member lists are not loaded here, so
                    // memberList stays null for every listed group.
                    group.setGroupId(groupUri);
                    group.setGroupUrl(groupUrl);
                    group.setName(groupName);
                    group.setNumber(groupNumber);
                    group.setDescription(description);
                    group.setBulletin(bulletin);
                    group.setCreator(creator);
                    group.setCreateTime(createTime);
                    group.setPermitType(permitType);
                    group.seteTag(eTag);

                    groupList.add(group);
                    cursor.moveToNext();
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }

        return groupList;
    }

    /**
     * Looks up the server URL for a group id and returns the first matching row's GroupUrl, or
     * null when no row has that GroupUri.
     */
    protected final String queryGroupUrl(String groupUri) {
        Cursor cursor = queryGroups(new String[] {
                "GroupUrl"
        }, "GroupUri=?", new String[] {
                groupUri
        }, null);

        String groupUrl = null;
        if (null != cursor) {
            try {
                cursor.moveToFirst();
                if (!(cursor.isAfterLast())) {
                    groupUrl = cursor.getString(0);
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return groupUrl;
    }

    /**
     * insert a group to PubGroup Table.
     * 
     * @param group
     *            the group to be inserted.
     *            
     * @return ZOK if success, otherwise error code
     */
    protected final int insertGroup(PubGroup group, String groupUrl) {
        // The URL comes from the groupUrl argument, not from the group object. The column names
        // here must match those read by listGroups and getGroupInfo.
        ContentValues cv = new ContentValues();
        cv.put("GroupUri", group.getGroupId());
        cv.put("GroupUrl", groupUrl);
        cv.put("GroupName", group.getName());
        cv.put("GroupNumber", group.getNumber());
        cv.put("Description", group.getDescription());
        cv.put("Bulletin", group.getBulletin());
        cv.put("Administrator", group.getCreator());
        cv.put("EstablishDate", group.getCreateTime());
        cv.put("PermitType", group.getPermitType());
        cv.put("Etag", group.geteTag());

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if (database instanceof SQLiteDatabase) {
            SQLiteInstrumentation.insert(database, "PubGroupTable", null ,cv);
        }else{
            database.insert("PubGroupTable", null, cv);
        }

        // The event goes out after the insert call, and ZOK is returned whatever the insert does.
        Intent intent = new Intent(EVENT_DB_CHANGED_GROUP_INFO_INSERT);
        intent.putExtra("PARAM_PUBGROUP_GROUP_ID", group.getGroupId());
        intent.putExtra("PARAM_PUBGROUP_GROUP_NAME", group.getName());
        LocalBroadcastManager.getInstance(PubGroupApi.getContext()).sendBroadcast(intent);
        return ZOK;
    }

    /**
     * update name of a group.
     * 
     * @param groupUri
     *            string of the URI of the group.
     * @param name
     *            group's new name.
     * @return ZOK if success, otherwise error code
     */
    protected final int updateGroupName(String groupUri, String name) {
        // cv holds only GroupName, so updateGroup broadcasts once with a null id and this name.
        // The intent below then sends a second update event that carries both the id and the name.
        ContentValues cv = new ContentValues();
        cv.put("GroupName", name);
        updateGroup(cv, "GroupUri=?", new String[] {
                groupUri
        });

        Intent intent = new Intent(EVENT_DB_CHANGED_GROUP_INFO_UPDATE);
        intent.putExtra("PARAM_PUBGROUP_GROUP_ID", groupUri);
        intent.putExtra("PARAM_PUBGROUP_GROUP_NAME", name);
        LocalBroadcastManager.getInstance(PubGroupApi.getContext()).sendBroadcast(intent);
       
        return ZOK;
    }

    /**
     * update description of a group.
     * 
     * @param groupUri
     *            string of the URI of the group.
     * @param description
     *            group's new description.
     * @return ZOK if success, otherwise error code
     */
    protected final int updateDescription(String groupUri, String description) {
        // Only the Description column changes. The update event updateGroup sends carries null for
        // both the id and the name.
        ContentValues cv = new ContentValues();
        cv.put("Description", description);
        updateGroup(cv, "GroupUri=?", new String[] {
                groupUri
        });
        return ZOK;
    }

    /**
     * update Bulletin of a group.
     * 
     * @param groupUri
     *            string of the URI of the group.
     * @param bulletin
     *            group's new Bulletin.
     * @return ZOK if success, otherwise error code
     */
    protected final int updateBulletin(String groupUri, String bulletin) {
        ContentValues cv = new ContentValues();
        cv.put("Bulletin", bulletin);
        updateGroup(cv, "GroupUri=?", new String[] {
                groupUri
        });
        return ZOK;
    }

    /**
     * update permit type of a group.
     * 
     * @param groupUri
     *            string of the URI of the group.
     * @param permitType
     *            group's new permit type.
     * @return ZOK if success, otherwise error code
     */
    protected final int updatePermitType(String groupUri, int permitType) {
        // The permit type is stored as given. The 0 to 2 range is checked only in PubGroup before
        // the server call.
        ContentValues cv = new ContentValues();
        cv.put("PermitType", permitType);
        updateGroup(cv, "GroupUri=?", new String[] {
                groupUri
        });
        return ZOK;
    }

    /**
     * update administrator of a group.
     * 
     * @param groupUri
     *            string of the URI of the group.
     * @param administrator
     *            group's new administrator.
     * @return ZOK if success, otherwise error code
     */
    protected final int updateAdministrator(String groupUri, String administrator) {
        // The new administrator is written to the column that listGroups and getGroupInfo load as
        // the group's creator.
        ContentValues cv = new ContentValues();
        cv.put("Administrator", administrator);
        updateGroup(cv, "GroupUri=?", new String[] {
                groupUri
        });
        return ZOK;
    }

    /**
     * replace an old group with a new one.
     * 
     * @param group
     *            the new group.
     * @return ZOK if success, otherwise error code
     */
    protected final int replaceGroup(PubGroup group, String groupUrl) {
        // The row is matched by the group's own id. Because GroupUri and GroupName are both in cv,
        // the update event carries them.
        String groupUri = group.getGroupId();

        ContentValues cv = new ContentValues();
        cv.put("GroupUri", group.getGroupId());
        cv.put("GroupUrl", groupUrl);
        cv.put("GroupName", group.getName());
        cv.put("GroupNumber", group.getNumber());
        cv.put("Description", group.getDescription());
        cv.put("Bulletin", group.getBulletin());
        cv.put("Administrator", group.getCreator());
        cv.put("EstablishDate", group.getCreateTime());
        cv.put("PermitType", group.getPermitType());
        cv.put("Etag", group.geteTag());

        // This is an update, not an insert, so a group with no existing row is not added to the
        // table.
        updateGroup(cv, "GroupUri=?", new String[] {
                groupUri
        });
        List<MemberInfo> list = group.getMemberList();
        if (null != list) {
            // Each member is handed to PubGroupMemberStore under the same group id. Members of the
            // old group that are missing from the new list are not touched here.
            for (MemberInfo member : list) {
                PubGroupMemberStore.getInstance().updateMember(groupUri, member);
            }
        }
        return ZOK;
    }

    /**
     * get all information of a group, include all information of its' members
     * 
     * @param groupUri
     *            the URI of the group
     * @return group's information
     */
    protected final PubGroup getGroupInfo(String groupUri) {
        // Returns null for a null id or a null cursor. For an id with no row it still returns a
        // PubGroup whose fields are unset apart from the member list.
        if (groupUri == null) {
            LogApi.e("SA_GROUP_DB", "getPubGroupInfo groupId is null!");
            return null;
        }

        PubGroup group = null;

        // GroupUrl and Etag are not selected, so the returned group has neither set. The index
        // order here matches the getString and getInt calls below.
        String[] columns = {
                "GroupUri", "GroupName", "GroupNumber", "Description", "Bulletin", "Administrator",
                "EstablishDate", "PermitType"
        };
        String[] selectionArgs = {
                groupUri
        };

        Cursor cursor = null;
        try {
            cursor = queryGroups(columns, "GroupUri=?", selectionArgs, null);

            if (cursor != null) {
                group = new PubGroup();
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    String uri = cursor.getString(0);
                    String name = cursor.getString(1);
                    String number = cursor.getString(2);
                    String description = cursor.getString(3);
                    String bulletin = cursor.getString(4);
                    String administrator = cursor.getString(5);
                    String establishDate = cursor.getString(6);
                    int permitType = cursor.getInt(7);

                    group.setGroupId(uri);
                    group.setName(name);
                    group.setNumber(number);
                    group.setDescription(description);
                    group.setBulletin(bulletin);
                    group.setCreator(administrator);
                    group.setCreateTime(establishDate);
                    group.setPermitType(permitType);
                }
              
                // Members are loaded by the requested id even when no group row matched.
                List<MemberInfo> list = PubGroupMemberStore.getInstance().getMembersByGroupUri(groupUri);
                group.setMemberList(list);
            }

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return group;
    }

    /**
     * delete a group
     * 
     * @param groupUri
     *            the URI of the group
     * @return ZOK if success, otherwise error code
     */
    protected final int deleteGroup(String groupUri) {
        // A null id is only logged, and the method still returns ZOK. Only the group row is
        // deleted; member rows stay as they are.
        if (groupUri == null) {
            LogApi.e("SA_GROUP_DB", "deleteGroup groupId is null!");
        } else {
            String[] selectionArgs = new String[] {
                groupUri
            };
            SQLiteDatabase database = dbHelper.getWritableDatabase();
        
            if (database instanceof SQLiteDatabase) {
                SQLiteInstrumentation.delete(database, "PubGroupTable", "GroupUri=?", selectionArgs);
            }else{
                database.delete("PubGroupTable", "GroupUri=?", selectionArgs);
            }
        }
        return ZOK;
    }

    /**
     * whether a group exists
     * 
     * @param groupUri
     *            the URI of the group
     * @return true if the group exists, otherwise false
     */
    public boolean isGroupExist(String groupUri) {
        // Any exception from the query or count is logged and gives false, so callers cannot tell
        // an error from a missing group.
        if (groupUri == null) {
            LogApi.e("SA_GROUP_DB", "isGroupExist groupId is null!");
            return false;
        }

        boolean exit = false;
        Cursor cursor = null;
        String[] columns = {
                "GroupName"
        };
        String[] selectionArgs = new String[] {
                groupUri
        };

        try {
            cursor = queryGroups(columns, "GroupUri=?", selectionArgs, null);

            // Any count above zero means the group exists. With duplicate rows, for example a
            // count of 2, the result is still true.
            if ((null != cursor) && (cursor.getCount() > 0)) {
                exit = true;
            }
        } catch (Exception e) {
            LogApi.e("SA_GROUP_DB", "isGroupExist catch exception" + e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return exit;
    }

    /**
     * Reverse of queryGroupUrl: returns the GroupUri of the first row whose GroupUrl matches, or
     * null when none does.
     */
    protected final String queryGroupUriByUrl(String groupUrl) {
        Cursor cursor = queryGroups(new String[] {
                "GroupUri"
        }, "GroupUrl=?", new String[] {
                groupUrl
        }, null);

        String groupUri = null;
        if (null != cursor) {
            try {
                cursor.moveToFirst();
                if (!(cursor.isAfterLast())) {
                    groupUri = cursor.getString(0);
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return groupUri;
    }
}
