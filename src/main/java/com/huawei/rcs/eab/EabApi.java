/*
 * Provides a static entry point to the enterprise address book and keeps a per-user local database
 * in step with the login state. init must run first: it names the database file from the encrypted
 * last login name, gives one database helper to the four local stores, starts the native SciEab
 * layer, registers the callbacks and the manager, and listens for login status broadcasts. When
 * the login status changes, the receiver reopens the file for the relevant user. Read calls answer
 * from the local stores or EabManager. Write calls check their arguments against local data, send
 * a SciEab request and return its request id, or 1 when they stop early. destroy unregisters the
 * receiver and tears down the native layer.
 */
package com.huawei.rcs.eab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.PinyinHelper;
import com.huawei.sci.SciEab;
import com.huawei.sci.SciSys;
import com.huawei.sci.SciXBuffer;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * All members are static and share the single appContext, so the class needs no instance.
 */
public class EabApi
{
    public static final String EVENT_EAB_BE_ADDED_CONTACT = "EVENT_EAB_BE_ADDED_CONTACT";
    
    /**
     * Group change kinds are ADD 0, UPDATE 1 and DELETE 2, and CONTACT_GROUP_CHANGE_BUTT is 3, one
     * past the last kind.
     */
    public static final int CONTACT_GROUP_ADD = 0;
    
    public static final int CONTACT_GROUP_DELETE = 2;
    
    public static final int CONTACT_GROUP_CHANGE_BUTT = 3;
    
    public static final int CONTACT_GROUP_UPDATE = 1;
    
    public static final String EVENT_EAB_CONTACT_INFO_CHANGED =
        "EVENT_EAB_CONTACT_INFO_CHANGED";
    
    public static final String EVENT_EAB_GROUP_LIST_CHANGED =
        "EVENT_EAB_GROUP_LIST_CHANGED";
    
    public static final String EVENT_EAB_GROUP_CONTACT_SUMMARY_CHANGED =
        "EVENT_EAB_GROUP_CONTACT_SUMMARY_CHANGED";
    
    /**
     * deleteContactInAllGroups branches on these values; a contact whose type is neither 0 nor 1,
     * for example 255, gets no request.
     */
    public static final int CONTACT_TYPE_ENTERPRISE = 0;
    
    public static final int CONTACT_TYPE_CUSTOM = 1;
    
    public static final int CONTACT_TYPE_BUTT = 255;
    
    public static final String EVENT_EAB_CREATE_GROUP_RESULT =
        "EVENT_EAB_CREATE_GROUP_RESULT";
    
    public static final String EVENT_EAB_DELETE_GROUP_RESULT =
        "EVENT_EAB_DELETE_GROUP_RESULT";
    
    public static final String EVENT_EAB_SEARCH_STRUCTURE_RESULT =
        "EVENT_EAB_SEARCH_STRUCTURE_RESULT";
    
    public static final String EVENT_EAB_SEARCH_SERVER_CONTACT_RESULT =
        "EVENT_EAB_SEARCH_SERVER_CONTACT_RESULT";
    
    public static final String EVENT_EAB_DELETE_CONTACT_RESULT =
        "EVENT_EAB_DELETE_CONTACT_RESULT";
    
    public static final String EVENT_EAB_ADD_CONTACT_RESULT =
        "EVENT_EAB_ADD_CONTACT_RESULT";
    
    public static final String EVENT_EAB_UPDATE_CUSTOM_CONTACT_RESULT =
        "EVENT_EAB_UPDATE_CUSTOM_CONTACT_RESULT";
    
    public static final String EVENT_EAB_ADD_CUSTOM_CONTACT_RESULT =
        "EVENT_EAB_ADD_CUSTOM_CONTACT_RESULT";
    
    public static final String EVENT_EAB_MOVE_CONTACT_RESULT =
        "EVENT_EAB_MOVE_CONTACT_RESULT";
    
    public static final String EVENT_EAB_DELETE_CONTACT_IN_ALL_GROUP_RESULT =
        "EVENT_EAB_DELETE_CONTACT_IN_ALL_GROUP_RESULT";
    
    public static final String EVENT_EAB_MOD_GROUP_NAME_RESULT =
        "EVENT_EAB_MOD_GROUP_NAME_RESULT";
    
    public static final String EVENT_EAB_GET_CONTACT_INFO_FROM_SERVER_RSP =
        "EVENT_EAB_GET_CONTACT_INFO_FROM_SERVER_RSP";
    
    public static final String EVENT_EAB_MODIFY_MY_INFO_RESULT =
        "EVENT_EAB_MODIFY_MY_INFO_RESULT";
    /**
     * Major keys for setConfig and getConfig are EAB_IP 0, PGM_IP 1 and SUPPORT_PRIVATE_EAB 2.
     */
    public static final int EAB_CFG_MAJOR_PGM_IP = 1;
    
    public static final int EAB_CFG_MAJOR_EAB_IP = 0;
    
    public static final String PARAM_EAB_GROUP_NAME_LIST =
        "PARAM_EAB_GROUP_NAME_LIST";
    
    public static final String PARAM_EAB_START_PAGE = "PARAM_EAB_START_PAGE";
    
    public static final String PARAM_EAB_COOKIE = "PARAM_EAB_COOKIE";
    
    /**
     * Equals Integer.MAX_VALUE.
     */
    public static final int EAB_CFG_MINOR_BUTT = 2147483647;
    
    public static final int EAB_CFG_MAJOR_SUPPORT_PRIVATE_EAB = 2;
    
    public static final String PARAM_EAB_GROUP_NAME = "PARAM_EAB_GROUP_NAME";
    
    public static final String PARAM_EAB_PAGE_SIZE = "PARAM_EAB_PAGE_SIZE";
    
    public static final String PARAM_EAB_CONTACT_LIST =
        "PARAM_EAB_CONTACT_LIST";
    
    public static final String PARAM_EAB_MOVE_TO_GROUP_NAME =
        "PARAM_EAB_MOVE_TO_GROUP_NAME";
    
    public static final String PARAM_EAB_OLD_GROUP_NAME =
        "PARAM_EAB_OLD_GROUP_NAME";
    
    public static final String PARAM_EAB_NEW_GROUP_NAME =
        "PARAM_EAB_NEW_GROUP_NAME";
    
    public static final String PARAM_EAB_GROUP_CHANGE_LIST =
        "PARAM_EAB_GROUP_CHANGE_LIST";
    
    public static final String PARAM_EAB_CONTACT_URI = "PARAM_EAB_CONTACT_URI";
    
    public static final String PARAM_EAB_TOTAL_COUNT = "PARAM_EAB_TOTAL_COUNT";
    
    public static final String PARAM_EAB_TOTAL_PAGE = "PARAM_EAB_TOTAL_PAGE";
    
    public static final String PARAM_EAB_DEPT_LIST = "PARAM_EAB_DEPT_LIST";
    
    public static final String PARAM_EAB_RESULT_CODE = "PARAM_EAB_RESULT_CODE";
    
    /**
     * Set only by init and read by getContext and destroy; it stays null until init runs, and
     * destroy then skips the unregister step.
     */
    private static Context appContext;
    
    public static void init(Context context)
    {
        appContext = context;
        // The name is built as login name plus "_EabDatabase", passed through SciSys.encryptData,
        // with ".db" appended. A user U therefore gets encryptData("U_EabDatabase") + ".db", which
        // gives each account its own file.
        String dbFileName =
            SciSys.encryptData(LoginApi.getLastUserName() + "_EabDatabase") + ".db";
        
        // The cached helper is cleared first so that getInstance builds one for this file name
        // instead of handing back a helper opened for an earlier user.
        EabDatabaseHelper.clearInstance();
        
        EabDatabaseHelper databaseHelper = EabDatabaseHelper.getInstance(context, dbFileName);
        
        // All four stores get the same helper, so their tables live in one per-user file.
        ContactSummaryStore.initialize(databaseHelper);
        EabStrangerTable.initialize(databaseHelper);
        GroupDao.initialize(databaseHelper);
        GroupMappingDao.initialize(databaseHelper);
        EabRequestBuilder.initialize();
        
        // A nonzero result from the native init is only logged, and the rest of init still runs.
        if (0 != SciEab.eabInital())
        {
            LogApi.e("EAB_EabApi", "init failed");
        }
        EabCallbacks.register(context);
        EabManager.initialize(context);
        
        // Matched by the unregisterReceiver call in destroy. Without it, a change of user would
        // keep the stores pointed at the old user's file.
        LocalBroadcastManager.getInstance(context).registerReceiver(statusReceiver,
            new IntentFilter("com.huawei.rcs.login.STATUS_CHANGED"));
        
        Runnable r = new Runnable()
        {
            @Override
            public final void run()
            {
                PinyinHelper.init();
            }
        };
        // Pinyin setup runs on a separate single-thread executor, so init returns without waiting
        // for it.
        Executors.newSingleThreadExecutor().submit(r);
    }
    
    /**
     * Only unregisters the receiver and calls eabDestroy. appContext and the store helpers keep
     * their values.
     */
    public static void destroy()
    {
        if (null != appContext)
        {
            LocalBroadcastManager.getInstance(appContext)
                .unregisterReceiver(statusReceiver);
        }
        
        SciEab.eabDestroy();
    }
    
    /**
     * Lets the other classes in this package reach the context saved by init; it returns null
     * before init.
     */
    protected static Context getContext()
    {
        return appContext;
    }
    
    // Reopens the per-user database when the login status changes
    private static BroadcastReceiver statusReceiver = new BroadcastReceiver()
    {
        @Override
        public final void onReceive(Context context, Intent statusIntent)
        {
            // A missing extra yields -1, which falls to the default branch and leaves the database
            // unchanged.
            int newStatus =
                statusIntent.getIntExtra("new_status", -1);
            
            String fileName = "";
            switch (newStatus)
            {
                // Status 1 reopens the file of the last login name and status 3 the file of the
                // current one. Both branches clear the cached helper and then repoint the existing
                // store singletons with setDatabaseHelper instead of rebuilding them.
                case 1:
                    fileName =
                        SciSys.encryptData(LoginApi.getLastUserName() + "_EabDatabase") + ".db";
                    EabDatabaseHelper.clearInstance();
                    EabDatabaseHelper iemiDb =
                        EabDatabaseHelper.getInstance(context, fileName);
                    ContactSummaryStore.getInstance().setDatabaseHelper(iemiDb);
                    EabStrangerTable.getInstance().setDatabaseHelper(iemiDb);
                    GroupDao.getInstance().setDatabaseHelper(iemiDb);
                    GroupMappingDao.getInstance().setDatabaseHelper(iemiDb);
                    break;
                case 3:
                    fileName =
                        SciSys.encryptData(LoginApi.getCurUserName() + "_EabDatabase") + ".db";
                    EabDatabaseHelper.clearInstance();
                    EabDatabaseHelper nowDb =
                        EabDatabaseHelper.getInstance(context, fileName);
                    ContactSummaryStore.getInstance().setDatabaseHelper(nowDb);
                    EabStrangerTable.getInstance().setDatabaseHelper(nowDb);
                    GroupDao.getInstance().setDatabaseHelper(nowDb);
                    GroupMappingDao.getInstance().setDatabaseHelper(nowDb);
                    break;
                // Any other status keeps the current database.
                default:
                    break;
            }
        }
    };
    
    public static List<EabGroup> getGroupList()
    {
        return GroupDao.getInstance().getGroupList();
    }
    
    /**
     * An empty or null URI returns null without asking EabManager.
     */
    public static EabContact getContactInfo(String contactUri)
    {
        if (null == contactUri || 0 == contactUri.length())
        {
            LogApi.e("EAB_EabApi", "getContactInfo contactUri is null");
            return null;
        }
        
        return EabManager.getInstance().getContactInfo(contactUri);
    }
    
    /**
     * listType is ignored, so every call returns the full summary list from the local store.
     */
    public static List<EabContactSummary> getContactSummaryList(int listType)
    {
        return ContactSummaryStore.getInstance().getContactSummaryList();
    }
    
    /**
     * Returns null for an empty name. listType is ignored here as well.
     */
    public static List<EabContactSummary> getGroupContactSummaryList(String groupName,
        int listType)
    {
        if (null == groupName || 0 == groupName.length())
        {
            LogApi.e("EAB_EabApi", "getGroupContactSummaryList groupName is null");
            return null;
        }
        
        return ContactSummaryStore.getInstance().getGroupContactSummaryList(groupName);
    }
    
    /**
     * An empty or null key is treated as no filter and returns the whole list.
     */
    public static List<EabContactSummary> searchContact(String key)
    {
        if (null == key || key.length() == 0)
        {
            return getContactSummaryList(0);
        }
        
        return ContactSummaryStore.getInstance().searchContact(key);
    }
    
    /**
     * The arguments are reordered for the native call as type, startPage, pageSize, the literal 0,
     * then key. The return value is whatever searchEab gives.
     */
    public static int searchServerContact(int type, String key, int startPage, int pageSize)
    {
        LogApi.i("EAB_EabApi", "searchServerContact enter");
        
        return SciEab.searchEab(type, startPage, pageSize, 0, key);
    }
    
    /**
     * The same reordering applies: deptId, startPage, pageSize, 0, then cookie.
     */
    public static int searchEnterpriseStructure(long deptId, String cookie, int startPage,
        int pageSize)
    {
        LogApi.i("EAB_EabApi", "searchEnterpriseStructure enter");
        
        return SciEab.searchEnterpriseStructure(deptId, startPage, pageSize, 0, cookie);
    }
    
    /**
     * Returns 1 without any request when the name is empty or the group already exists in the
     * local GroupDao. Otherwise it returns the id from addContactGroup.
     */
    public static int createGroup(String groupName)
    {
        int requestId = 1;
        if (null == groupName || 0 == groupName.length())
        {
            LogApi.e("EAB_EabApi", "createGroup groupName is null");
            return requestId;
        }
        
        if (GroupDao.getInstance().isGroupExist(groupName))
        {
            LogApi.e("EAB_EabApi", "createGroup groupName is already exist");
            return requestId;
        }
        
        // The values these two calls return are not kept. The request parameters are then read
        // through the static getRequestParam.
        EabManager.getSyncTime();
        EabRequestBuilder.getInstance();
        requestId = SciEab.addContactGroup(
            0L, EabRequestBuilder.getRequestParam(), groupName);
        
        return requestId;
    }
    
    public static int deleteGroup(String groupName)
    {
        int requestId = 1;
        if (null == groupName || 0 == groupName.length())
        {
            LogApi.e("EAB_EabApi", "deleteGroup groupName is null");
            return requestId;
        }
        
        if (!GroupDao.getInstance().isGroupExist(groupName))
        {
            LogApi.e("EAB_EabApi", "deleteGroup groupName does not exist");
            return requestId;
        }
        
        // The group URI and its member URIs come from the local tables, so the request reflects
        // local state.
        String groupUri = GroupDao.getInstance().getGroupUri(groupName);
        List<String> listContactUri =
            GroupMappingDao.getInstance().getContactUris(groupName);
        int deleteNum = 0;
        
        long tmpNode = SciXBuffer.XBufCreate("deleteGroup");
        
        // The buffer holds the group URI, then a URI and type for each contact being removed, then
        // the count under its own tag.
        SciXBuffer.XBufAddStr(tmpNode, 28, groupUri);
        // Contacts that belong only to this group are deleted along with it
        for (String contactUri : listContactUri)
        {
            List<String> list =
                GroupMappingDao.getInstance().getGroupNames(contactUri);
            // A contact is removed with the group only when this group is its sole group and a
            // local summary exists. For a group holding A, which is in no other group, and B,
            // which is also in a second group, only A is added and deleteNum ends at 1.
            if (list.size() == 1)
            {
                EabContactSummary contact =
                    ContactSummaryStore.getInstance().getContactSummary(contactUri);
                if (null != contact)
                {
                    SciXBuffer.XBufAddStr(tmpNode, 38, contactUri);
                    SciXBuffer.XBufAddLong(tmpNode, 25,
                        contact.getContactType());
                    deleteNum++;
                }
            }
        }
        // The count is written after the loop, so it equals the number of URI and type entries
        // added above.
        SciXBuffer.XBufAddInt(tmpNode, 35, deleteNum);
        
        EabManager.getSyncTime();
        requestId = SciEab.delContactGroup(0L, tmpNode);
        
        return requestId;
    }
    
    /**
     * Returns 1 when the URI is empty, when no local summary exists, or when the contact type is
     * neither enterprise nor custom.
     */
    public static int deleteContactInAllGroups(String contactUri)
    {
        int requestId = 1;
        
        LogApi.i("EAB_EabApi", "deleteContactInAllGroups enter. contactUri is "
            + contactUri);
        
        if (null == contactUri || 0 == contactUri.length())
        {
            LogApi.e("EAB_EabApi", "deleteContactInAllGroups contactUri is null");
            return requestId;
        }
        
        EabContactSummary contact = ContactSummaryStore.getInstance().getContactSummary(contactUri);
        if (null == contact)
        {
            LogApi.e("EAB_EabApi", "deleteContactInAllGroups contact is null");
            return requestId;
        }
        
        // The enterprise and custom branches differ only in the type they pass. Both send a null
        // second URI and the trailing 1.
        if (contact.getContactType() == CONTACT_TYPE_ENTERPRISE)
        {
            String nothing = null;
            requestId =
                SciEab.contactGroupDelMemberAndRelation(0L, contactUri, nothing,
                    CONTACT_TYPE_ENTERPRISE, 1);
        }
        else if (contact.getContactType() == CONTACT_TYPE_CUSTOM)
        {
            String nothing = null;
            requestId =
                SciEab.contactGroupDelMemberAndRelation(0L, contactUri, nothing,
                    CONTACT_TYPE_CUSTOM, 1);
        }
        else
        {
            LogApi.e("EAB_EabApi",
                "deleteContactInAllGroups contact.getContactType() is "
                    + contact.getContactType());
        }
        
        return requestId;
    }
    
    /**
     * EabManager is told about the change before the native value is set. It receives only major
     * and value, not minor.
     */
    public static int setConfig(int major, int minor, String value)
    {
        EabManager.onConfigChanged(major, value);
        return SciEab.setConfigValue(major, minor, value);
    }
    
    public static String getConfig(int major, int minor)
    {
        return SciEab.getConfigValue(major, minor);
    }
    
    /**
     * Result codes run from 0 for success through 6.
     */
    public static final int RESULT_CODE_OK = 0;
    
    public static final int RESULT_CODE_SERVER_ERROR = 1;
    
    public static final int RESULT_CODE_CONTACT_SEARCH_OVER_MAX_NUM = 2;
    
    public static final int RESULT_CODE_INFO_NOT_MODIFIED = 3;
    
    public static final int RESULT_CODE_INFO_UNAUTHORIZED = 4;
    
    public static final int RESULT_CODE_INFO_NOT_FOUND = 5;
    
    public static final int RESULT_CODE_INFO_NOT_LATEST = 6;
    
    /**
     * Unlike getContactSummaryList, which reads ContactSummaryStore directly, this lookup goes
     * through EabManager. An empty URI returns null.
     */
    public static EabContactSummary getContactSummary(String contactUri)
    {
        if (null == contactUri || 0 == contactUri.length())
        {
            LogApi.e("EAB_EabApi", "getContactSummary contactUri is null");
            return null;
        }
        
        EabContactSummary info = EabManager.getInstance().getContactSummary(contactUri);
        return info;
    }
    
    /**
     * A null argument returns 1. Otherwise the return value comes from EabManager.
     */
    public static int modifyMyInfo(EabMyInfo myInfo)
    {
        if (null == myInfo)
        {
            LogApi.e("EAB_EabApi", "modifyMyInfo myInfo is null");
            return 1;
        }
        
        return EabManager.getInstance().modifyMyInfo(myInfo);
    }
    
    public static EabMyInfo getMyInfo()
    {
        LogApi.i("EAB_EabApi", "getMyInfo");
        
        // The current login name is converted to a URI, and the user's own record is then looked
        // up like any other contact. Null is returned if the URI is empty or no contact is found.
        String myUri = SysApi.PhoneUtils.adjustNumberToUri(LoginApi.getCurUserName());
        LogApi.i("EAB_EabApi", "getMyInfo myUri : " + myUri);
        
        if (null == myUri || 0 == myUri.length())
        {
            LogApi.e("EAB_EabApi", "getMyInfo myUri is null");
            return null;
        }
        
        EabContact myContact = EabManager.getInstance().getContactInfo(myUri);
        if (null == myContact)
        {
            LogApi.e("EAB_EabApi", "getMyInfo contact is null");
            return null;
        }
        
        // The contact record is converted into an EabMyInfo by EabManager.
        EabMyInfo myInfo = EabManager.getInstance().transferContactToMyInfo(myContact);
        return myInfo;
    }
    
    /**
     * Returns 1 for an empty URI. Otherwise it starts a refresh and returns 0 without looking at
     * the refresh's outcome.
     */
    public static int getContactInfoFromServer(String cntacUri)
    {
        LogApi.i("EAB_EabApi", "getContactInfoFromServer contactUri : " + cntacUri);
        if (TextUtils.isEmpty(cntacUri))
        {
            LogApi.e("EAB_EabApi", "getContactInfoFromServer contactUri is empty");
            return 1;
        }
        
        EabManager.getInstance().refreshContact(cntacUri);
        return 0;
    }
}
