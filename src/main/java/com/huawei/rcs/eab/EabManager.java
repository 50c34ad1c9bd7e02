/*
 * Keeps process-wide contact state for the address-book layer: a per-URI status map, a per-group
 * member count map, and a flag set from configuration. initialize must run first, because
 * getInstance returns null until then; it fills the group counts by counting the contact URIs that
 * GroupMappingDao maps to each group name from GroupDao. Contact lookups try ContactSummaryStore
 * first and fall back to EabStrangerTable. They then send XML query or modify requests through
 * SciEab when cached data is missing, expired or incomplete.
 */
package com.huawei.rcs.eab;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciEab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class EabManager
{
  /**
   * Set only by initialize; the maps and flag below are static and shared by all callers, not held
   * by this object.
   */
  private static EabManager instance = null;
  private static HashMap<String,Integer> statusMap = null;
  private static HashMap<String,Integer> groupMemberCounts = null;
  /**
   * Turned on by onConfigChanged and never turned back off by the code shown here.
   */
  private static boolean supportEnabled = false;

  protected static synchronized void initialize(Context context)
  {
    if (instance == null)
      instance = new EabManager();

    // Runs on every initialize call, not just the first, so repeated calls reload counts from the
    // database over the existing map entries.
    initGroupCounts();
  }

  private static synchronized void initGroupCounts()
  {
    if (statusMap == null)
      statusMap = new HashMap();

    if (groupMemberCounts == null)
      groupMemberCounts = new HashMap();

    // A null list of group names leaves the count map empty; each group's count is the size of its
    // URI list, e.g. three mapped URIs store 3.
    List groups = GroupDao.getInstance().getAllGroupNames();
    if (groups != null) {
      Iterator it = groups.iterator();
      while (it.hasNext()) {
        String group = (String)it.next();
        List uriList = GroupMappingDao.getInstance().getContactUris(group);
        int count = uriList.size();
        setGroupMemberCount(group, count);
      }
    }
  }

  protected static EabManager getInstance() {
    return instance;
  }

  private EabManager()
  {
  }

  protected static synchronized HashMap<String,Integer> getStatusMap() {
    if (statusMap == null) {
      statusMap = new HashMap();
    }
    return statusMap;
  }

  private static synchronized HashMap<String,Integer> getGroupMemberCounts() {
    if (groupMemberCounts == null) {
      groupMemberCounts = new HashMap();
    }
    return groupMemberCounts;
  }

  /**
   * Always returns 0.
   */
  protected static synchronized long getSyncTime() {
    long curTime = 0L;
    return curTime;
  }

  /**
   * Looks in the summary store first and the stranger table second, marking isStranger to match.
   * It attaches the contact's groups and triggers a server query when nothing was found or the
   * type is 0.
   */
  protected final EabContact getContactInfo(String contactUri) {
    LogApi.i("EAB_EabManager", "getContactInfo contactUri : " + contactUri);

    EabContact contact = ContactSummaryStore.getInstance().getContact(contactUri);

    List groupNames = GroupMappingDao.getInstance().getGroupNames(contactUri);
    List eabGroups = new ArrayList();
    Iterator it = groupNames.iterator();
    while (it.hasNext()) {
      String group = (String)it.next();
      EabGroup eabGroup = null;
      // A null group name or an unknown group URI still adds a null element to the list, so the
      // list length always equals the number of mapped names.
      if (group == null) {
        LogApi.e("EAB_EabManager", "getEabGroup groupName is null");
      }
      else
      {
        eabGroup = new EabGroup();
        eabGroup.setGroupName(group);
        String groupUri = GroupDao.getInstance().getGroupUri(group);
        if (groupUri == null) {
          LogApi.e("EAB_EabManager", "getEabGroup groupName does not exist");
          eabGroup = null;
        }
        else
        {
          eabGroup.setGroupUri(groupUri);
        }
      }
      eabGroups.add(eabGroup);
    }
    if (null == contact) {
      contact = EabStrangerTable.getInstance().getStrangerContact(contactUri);
      if (contact != null) {
        LogApi.i("EAB_EabManager", "getContactInfo get info from EabStrangerTable");
        contact.setIsStranger(true);
        contact.setGroupList(eabGroups);
      }
    }
    else {
      LogApi.i("EAB_EabManager", "getContactInfo get info from EabContactTable");
      contact.setIsStranger(false);
      contact.setGroupList(eabGroups);
    }

    // Contacts read from EabStrangerTable always have contact type 0, so any stranger hit also
    // starts a query. The contact is still returned immediately, before the query completes.
    if ((contact == null) || (contact.getContactType() == 0)) {
      queryContact(contactUri, 0);
    }
    return contact;
  }

  protected static EabContactSummary getContactSummary(String contactUri) {
    EabContactSummary contactSummary = ContactSummaryStore.getInstance().getSummary(contactUri);
    if (null == contactSummary) {
      contactSummary = EabStrangerTable.getInstance().getStrangerSummary(contactUri);
    }
    return contactSummary;
  }

  /**
   * Etag and timestamp come from the summary store, and each falls back separately to the stranger
   * table when empty. The result is always 0, whether or not a query was sent.
   */
  protected static int queryContact(String contactUri, int flag) {
    if (null != contactUri) {
      String etag = ContactSummaryStore.getInstance().getEtag(contactUri);
      String timestamp = ContactSummaryStore.getInstance().getTimeStamp(contactUri);
      if (TextUtils.isEmpty(etag)) {
        etag = EabStrangerTable.getInstance().getEtag(contactUri);
      }

      if (TextUtils.isEmpty(timestamp)) {
        timestamp = EabStrangerTable.getInstance().getTimeStamp(contactUri);
      }
      String curtimestamp = GroupMapping.getCurrentTime();

      // flag 1 forces a query without etag; otherwise query only when the cached data has expired
      if (flag == 1) {
        long syncTime = getSyncTime();
        String searchXml = EabRequestBuilder.buildQueryRequest(contactUri, null);
        SciEab.queryEab(0L, searchXml, 1, 0);
      } else if (GroupMapping.isExpired(timestamp, curtimestamp)) {
        long syncTime = getSyncTime();
        String searchXml = EabRequestBuilder.buildQueryRequest(contactUri, etag);
        SciEab.queryEab(0L, searchXml, 1, 0);
      }
    }

    return 0;
  }

  /**
   * Always sends an etag-less query, like flag 1 in queryContact, but passes 3 instead of 0 as the
   * last argument to queryEab.
   */
  protected static void refreshContact(String contactUri) {
    long syncTime = getSyncTime();
    String searchXml = EabRequestBuilder.buildQueryRequest(contactUri, null);
    SciEab.queryEab(0L, searchXml, 1, 3);
  }

  protected static int setStatus(String contactUri, int status) {
    getStatusMap().put(contactUri, status);
    return 0;
  }

  /**
   * A URI that was never set reads as 2, not 0.
   */
  protected static int getStatus(String contactUri) {
    int status = 2;

    Object result = getStatusMap().get(contactUri);
    if (result != null) {
      status = ((Integer)result).intValue();
    }
    return status;
  }

  /**
   * A group missing from the map starts at 0, so the first increment stores 1. The map is never
   * null at this point because getGroupMemberCounts creates it.
   */
  protected static int increaseGroupMemberCount(String groupName) {
    int curCount = 0;

    groupMemberCounts = getGroupMemberCounts();

    if (groupMemberCounts != null)
      LogApi.e("EAB_EabManager", "GroupMemberCountTable groupName is already exists ");
    else {
      LogApi.e("EAB_EabManager", "GroupMemberCountTable groupName does not exists");
    }

    Object result = groupMemberCounts.get(groupName);
    if (result != null) {
      curCount = ((Integer)result).intValue();
    }
    ++curCount;
    groupMemberCounts.put(groupName, curCount);
    return 0;
  }

  /**
   * Decrementing a missing group stores -1, since the count starts at 0 and nothing stops it from
   * going below zero.
   */
  protected static int decreaseGroupMemberCount(String groupName) {
    int curCount = 0;

    groupMemberCounts = getGroupMemberCounts();

    if (groupMemberCounts != null)
      LogApi.i("EAB_EabManager", "GroupMemberCountTable groupName is already exists ");
    else {
      LogApi.e("EAB_EabManager", "GroupMemberCountTable groupName does not exists");
    }

    Object result = groupMemberCounts.get(groupName);
    if (result != null) {
      curCount = ((Integer)result).intValue();
    }

    curCount--;
    groupMemberCounts.put(groupName, curCount);
    return 0;
  }

  protected static int removeGroupMemberCount(String groupName) {
    groupMemberCounts = getGroupMemberCounts();
    groupMemberCounts.remove(groupName);
    return 0;
  }

  protected static int getGroupMemberCount(String groupName) {
    int memberCount = 0;

    groupMemberCounts = getGroupMemberCounts();
    Object result = groupMemberCounts.get(groupName);
    if (result != null) {
      memberCount = ((Integer)result).intValue();
    }
    return memberCount;
  }

  protected static int setGroupMemberCount(String groupName, int count) {
    groupMemberCounts = getGroupMemberCounts();
    groupMemberCounts.put(groupName, count);
    return 0;
  }

  /**
   * Empties both maps but keeps the map objects, so later getters return the same instances.
   */
  protected static synchronized int clearCaches()
  {
    if (statusMap != null) {
      statusMap.clear();
    }

    if (groupMemberCounts != null) {
      groupMemberCounts.clear();
    }
    return 0;
  }

  /**
   * Only config id 2 with the exact value "1" changes state; any other id or value is ignored.
   */
  protected static void onConfigChanged(int configId, String configValue) {
    if (configValue == null) {
      return;
    }
    switch (configId)
    {
    case 2:
      if (configValue.equals("1"))
        supportEnabled = true;
      break;
    default:
      break;
    }
  }

  protected static boolean isFlagEnabled()
  {
    return supportEnabled;
  }

  /**
   * Returns 1 for null input. Otherwise it takes the etag from the stranger table row for the
   * user's own URI and sends the serialized contact, returning SciEab's request id.
   */
  protected static int modifyMyInfo(EabContact myInfo)
  {
    int eabRequestId = 1;
    if (myInfo == null) {
      LogApi.e("EAB_EabManager", "modifyMyInfo myInfo is null");
      return eabRequestId;
    }

    String contactUri = myInfo.getUri();
    String etag = EabStrangerTable.getInstance().getEtag(contactUri);
    myInfo.setEtag(etag);
    String xml = EabRequestBuilder.getInstance().toRequest(myInfo);
    eabRequestId = SciEab.modifyEab(0L, xml);
    return eabRequestId;
  }

  /**
   * Copies only the personal and phone/address fields listed; fields such as company, department,
   * signature and account are not transferred.
   */
  protected static EabMyInfo transferContactToMyInfo(EabContact contact) {
    if (contact == null) {
      LogApi.e("EAB_EabManager", "transferContatcToMyInfo contact is null");
      return null;
    }

    EabMyInfo myInfo = new EabMyInfo();
    myInfo.setUri(contact.getUri());
    myInfo.setName(contact.getName());
    myInfo.setGender(contact.getGender());
    myInfo.setTitle(contact.getTitle());
    myInfo.setFax(contact.getFax());
    myInfo.setEmail(contact.getEmail());
    myInfo.setPocNum(contact.getPocNum());
    myInfo.setMsgNum(contact.getMsgNum());
    myInfo.setAutoTel(contact.getAutoTel());
    myInfo.setOfficeTel(contact.getOfficeTel());
    myInfo.setHomeTel(contact.getHomeTel());
    myInfo.setMobilePhone(contact.getMobilePhone());
    myInfo.setSecondHomeTel(contact.getSecondHomeTel());
    myInfo.setSecondOfficeTel(contact.getSecondOfficeTel());
    myInfo.setSecondMobileTel(contact.getSecondMobileTel());
    myInfo.setHomeAddress(contact.getHomeAddress());
    myInfo.setOfficeAddress(contact.getOfficeAddress());
    myInfo.setOtherAddress(contact.getOtherAddress());
    myInfo.setAge(contact.getAge());
    myInfo.setBirthday(contact.getBirthday());
    myInfo.setInterest(contact.getInterest());
    myInfo.setCountry(contact.getCountry());
    myInfo.setZone(contact.getZone());
    myInfo.setCity(contact.getCity());

    return myInfo;
  }

  protected static String getAccountFromUri(String contactUri) {
    if (TextUtils.isEmpty(contactUri)) {
      LogApi.e("EAB_EabManager", "getAccountFromUri uri is empty");
      return contactUri;
    }

    // A URI of four characters or fewer is returned unchanged, e.g. "abcd"; "tel:123" (7 chars)
    // yields "123".
    if (contactUri.length() <= 4) {
      LogApi.e("EAB_EabManager", "getAccountFromUri uri length is less than 4");
      return contactUri;
    }

    // strip the 4-character scheme prefix
    return contactUri.substring(4);
  }
}
