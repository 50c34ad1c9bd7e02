/*
 * Turns the asynchronous replies and notifications of the native SCI EAB layer into local database
 * updates and local broadcasts. Each handler gets an SciXBuffer handle and reads numbered fields
 * from it. It updates EabManager's status and member-count caches and the ContactSummaryStore,
 * EabStrangerTable, GroupDao and GroupMappingDao stores, then sends an Intent through
 * LocalBroadcastManager and frees the buffers it consumed. register must run before replies
 * arrive, because it installs both callback objects and sets the static context every broadcast
 * uses. Bulk inserts run on single-thread executors or a plain thread, so a sync callback can
 * return before its writes finish.
 */
package com.huawei.rcs.eab;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciEab;
import com.huawei.sci.SciEabCb;
import com.huawei.sci.SciXBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Only static members: two callback singletons, the shared context, register and a small result
 * holder. Nothing here keeps per-request state between callbacks.
 */
public final class EabCallbacks {
    /**
     * Starts as EabApi's context when the class loads and is replaced by register. Every broadcast
     * below reads this field when it is sent, so it uses whichever value was last assigned.
     */
    private static Context context = EabApi.getContext();

    /**
     * Handles replies to requests this client sent: contact searches, contact and profile queries,
     * profile edits, and group and membership changes. Most success handlers have an Err twin that
     * sends the same broadcast action with a non-zero result code, so one receiver can handle both
     * outcomes. Most handlers return 1 only when the handle is 0 and 0 once the reply has been
     * handled.
     */
    private static SciEabCb.RequestCallback requestCallback = new SciEabCb.RequestCallback() {
        @Override
        public int sciEabCbSearchEabRsp(long zBufId) {
            int result = 1;
            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbSearchEabRsp");
            // A zero handle has nothing to read or free, so the handler stops before any
            // broadcast; a receiver waiting on this cookie gets no result event.
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbSearchEabRsp zBufId is null");
                return result;
            }

            // The cookie is echoed in the broadcast so the requester can match this page of
            // results to the search it started.
            long cookie = SciXBuffer.XBufGetFiledLongX(zBufId, 1, 0, 0L);
            long contactsListBufId = SciXBuffer.XBufGetFiledLongX(zBufId, 30, 0, 0L);
            long searchStartPage = SciXBuffer.XBufGetFiledLongX(zBufId, 46, 0, 0L);
            long searchPageSize = SciXBuffer.XBufGetFiledLongX(zBufId, 47, 0, 0L);
            long searchTotalPage = SciXBuffer.XBufGetFiledLongX(zBufId, 48, 0, 0L);
            long searchTotalCount = SciXBuffer.XBufGetFiledLongX(zBufId, 49, 0, 0L);
            // memberCount sets how many entries are pulled from the list buffer read from field
            // 30; zero or a negative value skips the loop, and an empty list is still broadcast.
            long memberCount = SciXBuffer.XBufGetFiledLongX(zBufId, 35, 0, 0L);
            LogApi.i("EAB_SciEabCbImpl", "sciEabCbSearchEabRsp " + "member_count : " + memberCount);
            int i = 0;
            ArrayList<Object> contactList = new ArrayList<Object>();

            if (memberCount > 0) {
                while (i < memberCount) {
                    i++;
                    // Each call on the same list handle is expected to yield the next buddy
                    // handle, so the loop calls it exactly memberCount times and keeps the
                    // server's order.
                    long buddyBufId = SciXBuffer.XBufGetNextUlong(contactsListBufId);
                    String serviceNumber = SciXBuffer.XBufGetFiledStrX(buddyBufId, 7, 0, null);
                    boolean isStranger = true;
                    // A member with no service number stays flagged as a stranger; otherwise it
                    // counts as a stranger when GroupMappingDao finds no group for that number.
                    if (serviceNumber != null) {
                        isStranger = GroupMappingDao.getInstance().hasNoGroup(serviceNumber);
                    }

                    LogApi.i("EAB_SciEabCbImpl", "sciEabCbSearchEabRsp " + "service_number : " + serviceNumber
                            + " isStranger : " + isStranger);

                    // Passing type 1 makes parseContact use the service number as the URI even
                    // when EabManager's flag is enabled, so search results are always keyed by
                    // service number.
                    EabContact contact = parseContact(buddyBufId, 1);
                    // The type is forced back to 0 after parsing; the argument given to
                    // parseContact only chose the URI source.
                    contact.setContactType(0);
                    contact.setIsStranger(isStranger);

                    contactList.add(contact);

                    // The buddy buffer is freed as soon as it is parsed, because the EabContact
                    // holds only Java strings copied out of it.
                    SciXBuffer.XBufDelete(buddyBufId);
                }
            }

            // Result code 0 tells the receiver that the paging extras and contact list are
            // present; the error handler sends the same action without them.
            Intent intent = new Intent("EVENT_EAB_SEARCH_SERVER_CONTACT_RESULT");
            intent.putExtra("PARAM_EAB_COOKIE", cookie);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            intent.putExtra("PARAM_EAB_START_PAGE", searchStartPage);
            intent.putExtra("PARAM_EAB_PAGE_SIZE", searchPageSize);
            intent.putExtra("PARAM_EAB_TOTAL_PAGE", searchTotalPage);
            intent.putExtra("PARAM_EAB_TOTAL_COUNT", searchTotalCount);
            // The list goes in as an ArrayList extra, so receivers read it back under
            // PARAM_EAB_CONTACT_LIST as a serializable list of EabContact.
            intent.putExtra("PARAM_EAB_CONTACT_LIST", contactList);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // The list and outer buffers are freed only after the broadcast; the member handles
            // taken from the list were already freed inside the loop.
            SciXBuffer.XBufDelete(contactsListBufId);
            SciXBuffer.XBufDelete(zBufId);
            LogApi.i("EAB_SciEabCbImpl", "sent sciSearchEabRsp");
            return 0;
        }

        @Override
        public int sciEabCbSearchEabErrRsp(long zBufId) {
            int result = 1;
            LogApi.i("EAB_SciEabCbImpl", "sciEabCbSearchEabErrRsp");
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbSearchEabErrRsp zBufId is null");
                return result;
            }

            long cookie = SciXBuffer.XBufGetFiledLongX(zBufId, 1, 0, 0L);
            // Error code 8 becomes result code 2; any other value, including the 0L default passed
            // to the read, leaves result code 1.
            long errorCode = SciXBuffer.XBufGetFiledLongX(zBufId, 41, 0, 0L);
            int resultCode = 1;
            if (8 == errorCode) {
                resultCode = 2;
            }

            // Only the cookie and result code are set, so a receiver of this action must check the
            // result code before reading the paging or list extras.
            Intent intent = new Intent("EVENT_EAB_SEARCH_SERVER_CONTACT_RESULT");
            intent.putExtra("PARAM_EAB_COOKIE", cookie);
            intent.putExtra("PARAM_EAB_RESULT_CODE", resultCode);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbSearchEabErrRsp");

            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbQueryEabRsp(long zBufId) {
            int result = 1;
            LogApi.i("EAB_SciEabCbImpl", "sciEabCbQueryEabRsp");
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "SciEabCbImpl sciQueryEabRsp zBufId is null");
                return result;
            }

            // Field 30 holds the member list and field 43 a separate URI list; memberCount and
            // uriCount are read on their own and need not agree.
            long memberCount = SciXBuffer.XBufGetFiledLongX(zBufId, 35, 0, 0L);
            long list_id = SciXBuffer.XBufGetFiledLongX(zBufId, 30, 0, 0L);
            long uriListBuffId = SciXBuffer.XBufGetFiledLongX(zBufId, 43, 0, 0L);
            long uriCount = SciXBuffer.XBufGetFiledLongX(zBufId, 66, 0, 0L);
            String groupName = SciXBuffer.XBufGetFiledStrX(zBufId, 27, 0, null);
            int queryType = SciXBuffer.XBufGetFiledIntX(zBufId, 75, 0, 0);
            LogApi.i("EAB_SciEabCbImpl", "sciEabCbQueryEabRsp " + "member_count : " + memberCount);
            // Set only on the single-member path and used as the URI of the per-contact broadcast;
            // it stays null for batch and empty replies.
            String contactUri = null;
            EabUpdateResult modContactResult = null;

            /**
             * mark every queried uri with status 2
             */
            int i = 0;
            // All queried URIs are set to status 2 before members are processed, so a URI that was
            // queried but not returned still leaves its pending state.
            while (i < uriCount) {
                long uriBufId = SciXBuffer.XBufGetNextUlong(uriListBuffId);
                // read the next id again if the first one is invalid
                if (uriBufId < 0) {
                    uriBufId = SciXBuffer.XBufGetNextUlong(uriListBuffId);
                }
                // Entries of the URI list carry the number in field 6, while member buffers carry
                // the contact URI in field 38.
                String serviceNumber = SciXBuffer.XBufGetFiledStrX(uriBufId, 6, 0, null);
                EabManager.setStatus(serviceNumber, 2);
                SciXBuffer.XBufDelete(uriBufId);
                i++;
            }

            // a single member is stored directly, several are updated in batch
            if (memberCount == 1) {
                // With exactly one member only the first handle is taken; the helper that receives
                // it frees it.
                long buddyListBufId = SciXBuffer.XBufGetNextUlong(list_id);
                contactUri = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 38, 0, null);
                // The status is set to 2 before the null check, so even a member without a URI
                // updates EabManager's map.
                EabManager.setStatus(contactUri, 2);
                if (contactUri != null) {
                    // A URI with no group mapping is written to the stranger table, and a grouped
                    // one to the contact summary table; both helpers return the flag and code used
                    // by the broadcast below.
                    if (GroupMappingDao.getInstance().hasNoGroup(contactUri)) {
                        modContactResult = updateStrangerInfo(buddyListBufId);
                    } else {
                        modContactResult = updateSingleContactInfo(buddyListBufId);
                    }
                }
            } else if (memberCount > 1) {
                // The batch helper writes on a background thread and sends no per-contact
                // broadcast, so receivers learn of batch updates only through the group event.
                updateBatchContacts(memberCount, list_id);
            }

            // send an intent
            if (groupName != null && groupName.length() != 0) {
                Intent intent = new Intent("EVENT_EAB_GROUP_CONTACT_SUMMARY_CHANGED");
                intent.putExtra("PARAM_EAB_GROUP_NAME", groupName);
                intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                // The per-contact event goes out only for a single member whose helper kept
                // success true: a "50001" reply or an insert that returned -1 sends nothing, while
                // an unknown result code is still broadcast, with code 5.
                if (memberCount == 1 && modContactResult != null && modContactResult.success) {
                    int queryContactResultCode = modContactResult.resultCode;
                    Intent intent = null;
                    // queryType 3 answers an explicit fetch from the server; any other type,
                    // including the 0 default, is reported as a contact change.
                    if (3 == queryType) {
                        intent = new Intent("EVENT_EAB_GET_CONTACT_INFO_FROM_SERVER_RSP");
                    } else {
                        intent = new Intent("EVENT_EAB_CONTACT_INFO_CHANGED");
                    }
                    intent.putExtra("PARAM_EAB_CONTACT_URI", contactUri);
                    intent.putExtra("PARAM_EAB_RESULT_CODE", queryContactResultCode);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbQueryEabRsp");
            // The three buffers are freed last; the member handles were freed by the helpers or by
            // the batch loop.
            SciXBuffer.XBufDelete(uriListBuffId);
            SciXBuffer.XBufDelete(list_id);
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Applies one grouped member's reply to ContactSummaryStore and returns whether to
        // broadcast and with which code. A "50000" reply is parsed and stored, "50001" removes the
        // stored contact, and anything else leaves the row alone and reports code 5. The buddy
        // buffer is freed here, so the caller must not read it afterwards.
        private EabUpdateResult updateSingleContactInfo(long buddyListBufId) {
            EabUpdateResult modContactResult = new EabUpdateResult();
            modContactResult.resultCode = 0;
            modContactResult.success = true;

            LogApi.i("EAB_SciEabCbImpl", "updateSingleContactInfo");
            String resultCode = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 39, 0, null);
            String contactUri = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 38, 0, null);
            // A missing result code is mapped to "50002", which matches neither known code, so it
            // takes the last branch: success stays true and resultCode becomes 5.
            if (resultCode == null) {
                resultCode = "50002";
            }
            if (resultCode.equals("50000")) {
                EabContact contact = parseContact(buddyListBufId, 0);
                // The row is stamped with the current time so later reads can tell when it was
                // last refreshed from the server.
                long timeStamp = GroupMapping.getCurrentTime();
                contact.setTimeStamp(timeStamp);
                contact.setContactType(0);
                contact.setIsStranger(false);
                ContentValues values = EabContact.getContentValues(contact);
                // Existence is checked with the raw field-38 URI, while the update uses
                // contact.getUri(), which parseContact takes from field 38 only when EabManager's
                // flag is enabled and from the service number otherwise.
                if (ContactSummaryStore.getInstance().isContactExist(contactUri)) {
                    LogApi.i("EAB_SciEabCbImpl", "EabContactTable update");
                    ContactSummaryStore.getInstance().updateContact(contact.getUri(), values);
                } else {
                    LogApi.i("EAB_SciEabCbImpl", "EabContactTable insert");
                    // Only an insert that returns -1 clears success; an update is not checked, so
                    // an update that changes no row still reports success.
                    if (ContactSummaryStore.getInstance().insertContact(values) == -1) {
                        modContactResult.success = false;
                    }
                }
            } else if (resultCode.equals("50001")) {
                // The contact is removed locally and success is cleared, so the caller sends no
                // per-contact broadcast for it.
                ContactSummaryStore.getInstance().removeContact(contactUri);
                modContactResult.success = false;
            } else {
                modContactResult.resultCode = 5;
            }

            SciXBuffer.XBufDelete(buddyListBufId);
            return modContactResult;
        }

        // Same steps as updateSingleContactInfo, but it writes stranger content values to
        // EabStrangerTable. On "50001" it only refreshes the stranger's timestamp instead of
        // removing a row, and it still suppresses the broadcast. It frees the buddy buffer before
        // returning.
        private EabUpdateResult updateStrangerInfo(long buddyListBufId) {
            EabUpdateResult modContactResult = new EabUpdateResult();
            modContactResult.resultCode = 0;
            modContactResult.success = true;

            LogApi.i("EAB_SciEabCbImpl", "updateStrangerInfo");
            String resultCode = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 39, 0, null);
            String contactUri = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 38, 0, null);
            if (resultCode == null) {
                resultCode = "50002";
            }
            if (resultCode.equals("50000")) {
                EabContact contact = parseContact(buddyListBufId, 0);
                long timeStamp = GroupMapping.getCurrentTime();
                contact.setTimeStamp(timeStamp);
                contact.setContactType(0);
                contact.setIsStranger(true);
                // Stranger rows use their own ContentValues layout, so contact rows and stranger
                // rows are not built from the same column set.
                ContentValues values = EabContact.getStrangerContentValues(contact);
                // The existence check uses the raw field-38 URI while the update key is
                // contact.getUri(); they match only when parseContact chose field 38 as the URI.
                if (EabStrangerTable.getInstance().isStranger(contactUri)) {
                    LogApi.i("EAB_SciEabCbImpl", "EabStrangerTable update");
                    EabStrangerTable.getInstance().updateStranger(contact.getUri(), values);
                } else {
                    LogApi.i("EAB_SciEabCbImpl", "EabStrangerTable insert");
                    if (EabStrangerTable.getInstance().insertStranger(values) == -1) {
                        modContactResult.success = false;
                    }
                }
            } else if (resultCode.equals("50001")) {
                EabStrangerTable.getInstance().updateTimestamp(contactUri);
                modContactResult.success = false;
            } else {
                modContactResult.resultCode = 5;
            }

            SciXBuffer.XBufDelete(buddyListBufId);
            return modContactResult;
        }

        // Sorts every member of a multi-member reply into a success list or a failure list, then
        // hands both to ContactSummaryStore.updateContacts on a new single-thread executor so the
        // callback does not wait on the database. Each member's status is set to 2 on both paths.
        // It always returns 0, and the caller ignores the value.
        private int updateBatchContacts(long memberCount, long list_id) {
            LogApi.i("EAB_SciEabCbImpl", "updateBatchContactInfo");
            int i = 0;
            // Declared final because the Runnable below captures both lists; they are filled
            // before submission and not touched by this thread afterwards.
            final List<EabContact> successList = new ArrayList<EabContact>();
            final List<String> failedList = new ArrayList<String>();
            while (i < memberCount) {
                i++;
                long buddyListBufId = SciXBuffer.XBufGetNextUlong(list_id);
                String resultCode = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 39, 0, null);
                String contactUri = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 38, 0, null);
                if (resultCode == null) {
                    resultCode = "50002";
                }
                LogApi.i("EAB_SciEabCbImpl", "updateBatchContactInfo contact_uri : " + contactUri);
                LogApi.i("EAB_SciEabCbImpl", "updateBatchContactInfo result_code : " + resultCode);
                // Only "50000" counts as success; "50001", a missing code (mapped to "50002") and
                // any other code all put the URI into failedList.
                if (resultCode.equals("50000")) {
                    EabContact contact = parseContact(buddyListBufId, 0);
                    long timeStamp = GroupMapping.getCurrentTime();
                    contact.setTimeStamp(timeStamp);
                    contact.setContactType(0);
                    contact.setIsStranger(false);
                    // The status key is contact.getUri(), which may be the service number, while
                    // the failure path below keys by the raw field-38 URI.
                    EabManager.setStatus(contact.getUri(), 2);
                    successList.add(contact);
                } else {
                    failedList.add(contactUri);
                    EabManager.setStatus(contactUri, 2);
                }
                SciXBuffer.XBufDelete(buddyListBufId);
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ContactSummaryStore.getInstance().updateContacts(successList, failedList);
                }
            };
            // ExecutorService.submit makes the filled lists visible to the worker thread, so the
            // write sees every entry gathered in the loop.
            Executors.newSingleThreadExecutor().submit(runnable);
            return 0;
        }

        // Copies every profile field of a buddy buffer into a new EabContact but does not free the
        // buffer; the caller owns it. contact_type only picks the URI: with EabManager's flag
        // enabled and type 0 it is field 38, otherwise the service number from field 7. The same
        // flag picks the account: derived from the URI by EabManager when enabled, otherwise the
        // raw value from field 6.
        private EabContact parseContact(long buddyListBufId, int contact_type) {
            EabContact contact = new EabContact();
            String display_name = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 3, 0, null);
            String name_vo = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 4, 0, null);
            String real_account = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 6, 0, null);
            String service_number = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 7, 0, null);
            String contact_uri = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 38, 0, null);
            String work_id = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 8, 0, null);
            String gender = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 9, 0, null);
            String title = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 10, 0, null);
            String organization = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 11, 0, null);
            String department = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 12, 0, null);
            String mobile_phone = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 13, 0, null);
            String office_phone = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 14, 0, null);
            String other_phone = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 18, 0, null);
            String fax = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 17, 0, null);
            String extension = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 16, 0, null);
            String email = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 19, 0, null);
            String zipcode = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 20, 0, null);
            String location = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 22, 0, null);
            String signature = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 23, 0, null);
            String username_vo = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 44, 0, null);
            String desc = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 42, 0, null);
            String etag = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 24, 0, null);
            // Field 15 is read here and again for init_home_number, so setHomePhone and setHomeTel
            // always receive the same string.
            String home_phone = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 15, 0, null);
            String poc_number = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 50, 0, null);
            String message_number = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 51, 0, null);
            String auto_number = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 52, 0, null);
            String work_number = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 53, 0, null);
            String init_home_number = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 15, 0, null);
            String second_home_number = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 54, 0, null);
            String second_work_number = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 55, 0, null);
            String second_mobile_number = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 56, 0, null);
            String home_address = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 57, 0, null);
            String work_address = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 58, 0, null);
            String other_address = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 59, 0, null);
            String age = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 60, 0, null);
            String birthday = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 61, 0, null);
            String interest = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 62, 0, null);
            String country = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 63, 0, null);
            String state = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 64, 0, null);
            String city = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 65, 0, null);
            contact.setName(display_name);
            contact.setNativeName(name_vo);
            contact.setServiceNumber(service_number);
            // Enabled: the account comes from EabManager.getAccountFromUri on field 38. Disabled:
            // it is the raw field 6 value, which may be null.
            if (EabManager.isFlagEnabled()) {
                contact.setAccount(EabManager.getInstance().getAccountFromUri(contact_uri));
            } else {
                contact.setAccount(real_account);
            }

            boolean isNeedUri = false;
            /** isNeedUri is true, the new interface use the contact_uri as uri; isNeedUri is false, use service_number as uri */
            isNeedUri = EabManager.isFlagEnabled();
            // Example: with the flag enabled, updateSingleContactInfo (type 0) keys the contact by
            // field 38, while sciEabCbSearchEabRsp (type 1) keys it by field 7 even though the
            // flag is on.
            if (isNeedUri && contact_type == 0) {
                contact.setUri(contact_uri);
            } else {
                contact.setUri(service_number);
            }
            contact.setWorkId(work_id);
            contact.setGender(gender);
            contact.setTitle(title);
            contact.setCompany(organization);
            contact.setDepartment(department);
            contact.setMobilePhone(mobile_phone);
            contact.setFixedPhone(office_phone);
            contact.setOtherPhone(other_phone);
            contact.setFax(fax);
            contact.setExtension(extension);
            contact.setEmail(email);
            contact.setZipcode(zipcode);
            contact.setAddress(location);
            contact.setSignature(signature);
            contact.setDisplayName(username_vo);
            contact.setDescription(desc);
            contact.setEtag(etag);

            contact.setHomePhone(home_phone);
            contact.setPocNum(poc_number);
            contact.setMsgNum(message_number);
            contact.setAutoTel(auto_number);
            contact.setOfficeTel(work_number);
            contact.setHomeTel(init_home_number);
            contact.setSecondHomeTel(second_home_number);
            contact.setSecondOfficeTel(second_work_number);
            contact.setSecondMobileTel(second_mobile_number);
            contact.setHomeAddress(home_address);
            contact.setOfficeAddress(work_address);
            contact.setOtherAddress(other_address);
            contact.setBirthday(birthday);
            contact.setInterest(interest);
            contact.setCountry(country);
            contact.setZone(state);
            contact.setCity(city);

            // age processing
            if (age != null && age.length() != 0) {
                // Null and empty ages are skipped and leave the contact's default age; a
                // non-numeric string makes Integer.parseInt throw NumberFormatException out of
                // this method.
                contact.setAge(Integer.parseInt(age));
            }

            // pinyin sortKey processing
            String pinyin = GroupMapping.toPinyin(display_name);
            contact.setPinYin(pinyin);
            if (pinyin != null && pinyin.length() != 0) {
                // The sort key is the first character of the capitalised pinyin, upper-cased
                // again; for a pinyin starting with "w" the key is "W". When the pinyin is null or
                // empty no sort key is set.
                String sortKey = String.valueOf(GroupMapping.capitalize(pinyin).charAt(0)).toUpperCase();
                contact.setSortkey(sortKey);
            }
            return contact;
        }

        // Builds a custom contact (type 1, never a stranger) from a smaller set of fields, taking
        // the URI straight from field 38 whatever EabManager's flag says. It adds the private
        // account from field 77. It reads no account, age, signature or extended phone and address
        // fields. Like parseContact it leaves freeing the buffer to the caller.
        private EabContact parseCustomContact(long contactBufId) {
            EabContact contact = new EabContact();
            String display_name = SciXBuffer.XBufGetFiledStrX(contactBufId, 3, 0, null);
            String name_vo = SciXBuffer.XBufGetFiledStrX(contactBufId, 4, 0, null);
            String contact_uri = SciXBuffer.XBufGetFiledStrX(contactBufId, 38, 0, null);
            String work_id = SciXBuffer.XBufGetFiledStrX(contactBufId, 8, 0, null);
            String gender = SciXBuffer.XBufGetFiledStrX(contactBufId, 9, 0, null);
            String title = SciXBuffer.XBufGetFiledStrX(contactBufId, 10, 0, null);
            String organization = SciXBuffer.XBufGetFiledStrX(contactBufId, 11, 0, null);
            String department = SciXBuffer.XBufGetFiledStrX(contactBufId, 12, 0, null);
            String mobile_phone = SciXBuffer.XBufGetFiledStrX(contactBufId, 13, 0, null);
            String office_phone = SciXBuffer.XBufGetFiledStrX(contactBufId, 14, 0, null);
            String other_phone = SciXBuffer.XBufGetFiledStrX(contactBufId, 18, 0, null);
            String fax = SciXBuffer.XBufGetFiledStrX(contactBufId, 17, 0, null);
            String extension = SciXBuffer.XBufGetFiledStrX(contactBufId, 16, 0, null);
            String email = SciXBuffer.XBufGetFiledStrX(contactBufId, 19, 0, null);
            String zipcode = SciXBuffer.XBufGetFiledStrX(contactBufId, 20, 0, null);
            String location = SciXBuffer.XBufGetFiledStrX(contactBufId, 22, 0, null);
            String username_vo = SciXBuffer.XBufGetFiledStrX(contactBufId, 44, 0, null);
            String desc = SciXBuffer.XBufGetFiledStrX(contactBufId, 42, 0, null);
            String private_account = SciXBuffer.XBufGetFiledStrX(contactBufId, 77, 0, null);

            contact.setContactType(1);
            contact.setName(display_name);
            contact.setNativeName(name_vo);
            // Custom contacts are always keyed by field 38, so a lookup by the raw field-38 URI
            // and contact.getUri() name the same row.
            contact.setUri(contact_uri);
            contact.setWorkId(work_id);
            contact.setGender(gender);
            contact.setTitle(title);
            contact.setCompany(organization);
            contact.setDepartment(department);
            contact.setMobilePhone(mobile_phone);
            contact.setFixedPhone(office_phone);
            contact.setOtherPhone(other_phone);
            contact.setFax(fax);
            contact.setExtension(extension);
            contact.setEmail(email);
            contact.setZipcode(zipcode);
            contact.setAddress(location);
            contact.setDisplayName(username_vo);
            contact.setDescription(desc);
            contact.setPrivateAccount(private_account);

            // pinyin sortKey processing
            String pinyin = GroupMapping.toPinyin(display_name);
            contact.setPinYin(pinyin);
            if (pinyin != null && pinyin.length() != 0) {
                String sortKey = String.valueOf(GroupMapping.capitalize(pinyin).charAt(0)).toUpperCase();
                contact.setSortkey(sortKey);
            }
            contact.setIsStranger(false);
            return contact;
        }

        @Override
        public int sciEabCbQueryEabErrRsp(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbQueryEabErrRsp zBufId is null");
                return result;
            }

            // In an error reply the member list sits in field 43, whereas the success reply
            // carries it in field 30.
            long contactsListBufId = SciXBuffer.XBufGetFiledLongX(zBufId, 43, 0, 0L);
            long memberCount = SciXBuffer.XBufGetFiledLongX(zBufId, 35, 0, 0L);
            String groupName = SciXBuffer.XBufGetFiledStrX(zBufId, 27, 0, null);
            int queryType = SciXBuffer.XBufGetFiledIntX(zBufId, 75, 0, 0);
            // read the list buffer id again if the first read is invalid
            if (contactsListBufId < 0) {
                contactsListBufId = SciXBuffer.XBufGetFiledLongX(zBufId, 43, 0, 0L);
            }
            LogApi.i("EAB_SciEabCbImpl", "sciEabCbQueryEabErrRsp " + "member_count : " + memberCount);
            LogApi.i("EAB_SciEabCbImpl", "sciEabCbQueryEabErrRsp " + "group_name : " + groupName);
            String contactUri = null;
            if (memberCount > 1) {
                for (int i = 0; i < memberCount; i++) {
                    long buddyListBufId = SciXBuffer.XBufGetNextUlong(contactsListBufId);
                    String contact_uri = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 38, 0, null);
                    int status = EabManager.getStatus(contact_uri);
                    // A status already at 2 is kept, so a member that an earlier success marked
                    // stays there; every other status falls back to 0.
                    if (status != 2) {
                        EabManager.setStatus(contact_uri, 0);
                    }
                    SciXBuffer.XBufDelete(buddyListBufId);
                }
            } else if (memberCount == 1) {
                long buddyListBufId = SciXBuffer.XBufGetNextUlong(contactsListBufId);
                contactUri = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 38, 0, null);
                EabManager.setStatus(contactUri, 2);
                // Both removeContact and updateTimestamp run whenever the URI is in either table,
                // so a contact that was only in the summary table moves its timestamp update onto
                // the stranger table as well.
                if (ContactSummaryStore.getInstance().isContactExist(contactUri) || EabStrangerTable.getInstance().isStranger(contactUri)) {
                    ContactSummaryStore.getInstance().removeContact(contactUri);
                    EabStrangerTable.getInstance().updateTimestamp(contactUri);
                } else {
                    // An unknown URI is recorded as a bare stranger, so a later lookup finds it
                    // locally instead of treating it as never seen.
                    EabStrangerTable.getInstance().insertRecord(contactUri);
                }
                SciXBuffer.XBufDelete(buddyListBufId);
            }

            // send intent
            if (memberCount == 1 && TextUtils.isEmpty(groupName)) {
                Intent intent = null;
                if (3 == queryType) {
                    intent = new Intent("EVENT_EAB_GET_CONTACT_INFO_FROM_SERVER_RSP");
                } else {
                    intent = new Intent("EVENT_EAB_CONTACT_INFO_CHANGED");
                }
                intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
                intent.putExtra("PARAM_EAB_CONTACT_URI", contactUri);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                Intent intent = new Intent("EVENT_EAB_GROUP_CONTACT_SUMMARY_CHANGED");
                intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
                intent.putExtra("PARAM_EAB_GROUP_NAME", groupName);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbQueryEabErrRsp");
            SciXBuffer.XBufDelete(contactsListBufId);
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbQueryPrvEabRsp(long zBufId) {
            LogApi.i("EAB_SciEabCbImpl", "sciEabCbQueryPrvEabRsp");

            // Private-profile replies go through the exact path of ordinary query replies,
            // including the status updates, table writes and buffer cleanup.
            return sciEabCbQueryEabRsp(zBufId);
        }

        @Override
        public int sciEabCbQueryPrvEabErrRsp(long zBufId) {
            // Handles a failed private-profile query. It maps the error code to a result code,
            // resets or removes the affected members locally, and always sends one per-contact
            // style event.
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbQueryPrvEabErrRsp zBufId is null");
                return result;
            }

            long contactsListBufId = SciXBuffer.XBufGetFiledLongX(zBufId, 43, 0, 0L);
            long memberCount = SciXBuffer.XBufGetFiledLongX(zBufId, 35, 0, 0L);
            long errorCode = SciXBuffer.XBufGetFiledLongX(zBufId, 41, 0, 0L);
            int queryType = SciXBuffer.XBufGetFiledIntX(zBufId, 75, 0, 0);
            // read the list buffer id again if the first read is invalid
            if (contactsListBufId < 0) {
                contactsListBufId = SciXBuffer.XBufGetFiledLongX(zBufId, 43, 0, 0L);
            }
            int resultCode = 1;
            // Error 4 gives result code 3 and error 5 gives 4; every other value, including the 0L
            // default, stays 1.
            if (4 == errorCode) {
                resultCode = 3;
            } else if (5 == errorCode) {
                resultCode = 4;
            }

            String contactUri = null;
            // In the multi-member loop each entry is identified by field 6, not field 38, so
            // statuses and table removals here are keyed by that value.
            if (memberCount > 1) {
                for (int i = 0; i < memberCount; i++) {
                    long buddyListBufId = SciXBuffer.XBufGetNextUlong(contactsListBufId);
                    // read the next id again if the first one is invalid
                    if (buddyListBufId < 0) {
                        buddyListBufId = SciXBuffer.XBufGetNextUlong(contactsListBufId);
                    }
                    String username = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 6, 0, null);
                    int status = EabManager.getStatus(username);
                    if (status != 2) {
                        EabManager.setStatus(username, 0);
                    }
                    // Every member of a failed multi-member reply loses its summary row and has
                    // its stranger timestamp refreshed, whatever its status was.
                    ContactSummaryStore.getInstance().removeContact(username);
                    EabStrangerTable.getInstance().updateTimestamp(username);
                    SciXBuffer.XBufDelete(buddyListBufId);
                }
            } else if (memberCount == 1) {
                // A single member is read by field 38 and always set to status 2, unlike the
                // multi-member path, which leaves non-2 statuses at 0.
                long buddyListBufId = SciXBuffer.XBufGetNextUlong(contactsListBufId);
                contactUri = SciXBuffer.XBufGetFiledStrX(buddyListBufId, 38, 0, null);

                EabManager.setStatus(contactUri, 2);
                ContactSummaryStore.getInstance().removeContact(contactUri);
                EabStrangerTable.getInstance().updateTimestamp(contactUri);
                SciXBuffer.XBufDelete(buddyListBufId);
            }

            // queryType 3 selects the fetch-from-server event as in the success path; any other
            // value reports a contact change.
            Intent intent = null;
            if (3 == queryType) {
                intent = new Intent("EVENT_EAB_GET_CONTACT_INFO_FROM_SERVER_RSP");
            } else {
                intent = new Intent("EVENT_EAB_CONTACT_INFO_CHANGED");
            }
            intent.putExtra("PARAM_EAB_RESULT_CODE", resultCode);
            // The contact URI extra is added only for a single member; multi-member and empty
            // replies send the event without one.
            if (memberCount == 1) {
                intent.putExtra("PARAM_EAB_CONTACT_URI", contactUri);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbQueryPrvEabErrRsp");

            SciXBuffer.XBufDelete(contactsListBufId);
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbModifyPrvEabRsp(long zBufId) {
            // Stores the user's edited profile as a stranger row, parsing field 43 with type 0 and
            // overriding its etag with field 24 of the outer buffer. The event always carries
            // result code 0, whatever insertStranger returns, and both buffers are freed
            // afterwards.
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbModifyPrvEabRsp zBufId is null");
                return result;
            }

            long buffer_id = SciXBuffer.XBufGetFiledLongX(zBufId, 43, 0, 0L);
            String etag = SciXBuffer.XBufGetFiledStrX(zBufId, 24, 0, null);
            EabContact contact = parseContact(buffer_id, 0);
            // The etag from the outer reply replaces the one parsed from the profile buffer, so
            // the stored row carries the etag the server returned for this edit.
            contact.setEtag(etag);
            contact.setIsStranger(true);
            ContentValues values = EabContact.getStrangerContentValues(contact);
            // The existence check and the update both use contact.getUri(), so they name the same
            // row either way the URI was chosen.
            if (EabStrangerTable.getInstance().isStranger(contact.getUri())) {
                LogApi.i("EAB_SciEabCbImpl", "EabStrangerTable update");
                EabStrangerTable.getInstance().updateStranger(contact.getUri(), values);
            } else {
                LogApi.i("EAB_SciEabCbImpl", "EabStrangerTable insert");
                EabStrangerTable.getInstance().insertStranger(values);
            }

            Intent intent = new Intent("EVENT_EAB_MODIFY_MY_INFO_RESULT");
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbModifyPrvEabRsp");
            SciXBuffer.XBufDelete(buffer_id);
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbModifyPrvEabErrRsp(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbModifyPrvEabErrRsp zBufId is null");
                return result;
            }

            // Field 43 is read only so that buffer can be freed along with the outer one; no local
            // data changes on failure.
            long buffer_id = SciXBuffer.XBufGetFiledLongX(zBufId, 43, 0, 0L);
            long errorCode = SciXBuffer.XBufGetFiledLongX(zBufId, 41, 0, 0L);
            int resultCode = 1;
            // Error 6 keeps code 6 and error 5 becomes 4; any other value, including the 0L
            // default, is reported as 1.
            if (6 == errorCode) {
                resultCode = 6;
            } else if (5 == errorCode) {
                resultCode = 4;
            }

            Intent intent = new Intent("EVENT_EAB_MODIFY_MY_INFO_RESULT");
            intent.putExtra("PARAM_EAB_RESULT_CODE", resultCode);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbModifyPrvEabErrRsp");
            SciXBuffer.XBufDelete(buffer_id);
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbModGroupRsp(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbModGroupRsp zBufId is null");
                return result;
            }

            // The reply gives the group URI and the new name; the old name is found by looking the
            // URI up in GroupDao before any rename.
            String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId, 28, 0, null);
            String new_group_name = SciXBuffer.XBufGetFiledStrX(zBufId, 27, 0, null);
            String etag = SciXBuffer.XBufGetFiledStrX(zBufId, 24, 0, null);
            String old_group_name = GroupDao.getInstance().getGroupName(group_uri);
            int member_count = EabManager.getInstance().getGroupMemberCount(old_group_name);
            // The member count is copied under the new name before the old key is removed;
            // swapping these two calls would lose the count.
            EabManager.getInstance().setGroupMemberCount(new_group_name, member_count);
            EabManager.getInstance().removeGroupMemberCount(old_group_name);
            // The group row and every mapping row are renamed, so later lookups by the new name
            // find the group and its contacts.
            GroupDao.getInstance().updateGroup(old_group_name, new_group_name, etag);
            GroupMappingDao.getInstance().updateGroupName(old_group_name, new_group_name);

            // send intent
            Intent intent = new Intent("EVENT_EAB_MOD_GROUP_NAME_RESULT");
            intent.putExtra("PARAM_EAB_OLD_GROUP_NAME", old_group_name);
            intent.putExtra("PARAM_EAB_NEW_GROUP_NAME", new_group_name);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbModGroupRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbModGroupErrRsp(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbModGroupErrRsp zBufId is null");
                return result;
            }

            // Both names come straight from the reply (old name from field 26, new from field 27),
            // and no local state changes on failure.
            String old_group_name = SciXBuffer.XBufGetFiledStrX(zBufId, 26, 0, null);
            String new_group_name = SciXBuffer.XBufGetFiledStrX(zBufId, 27, 0, null);

            Intent intent = new Intent("EVENT_EAB_MOD_GROUP_NAME_RESULT");
            intent.putExtra("PARAM_EAB_OLD_GROUP_NAME", old_group_name);
            intent.putExtra("PARAM_EAB_NEW_GROUP_NAME", new_group_name);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbModGroupErrRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbGroupDelContactRsp(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbGroupDelContactRsp zBufId is null");
                return result;
            }

            String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId, 28, 0, null);
            String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId, 38, 0, null);
            String etag = SciXBuffer.XBufGetFiledStrX(zBufId, 24, 0, null);

            // update group
            String group_name = GroupDao.getInstance().getGroupName(group_uri);

            // get the group list by the contact uri, if the group count is 1,
            // the contact should be deleted, else other groups contain the contact,
            // don't delete
            List<String> gropList = GroupMappingDao.getInstance().getGroupNames(contact_uri);
            // The cached member count of the group is reduced by one before the mapping goes,
            // keeping the count in step with the mapping rows.
            EabManager.getInstance().decreaseGroupMemberCount(group_name);
            // Passing the same name as old and new leaves the name unchanged and only stores the
            // etag from the reply.
            GroupDao.getInstance().updateGroup(group_name, group_name, etag);

            // delete groupMapping table
            GroupMappingDao.getInstance().deleteMapping(group_name, contact_uri);
            LogApi.i("EAB_SciEabCbImpl", "sciEabCbGroupDelContactRsp " + "listSize : " + gropList.size() + " group_name : " + group_name + " contact_uri : " + contact_uri);

            // delete from contact summary table
            if (gropList.size() == 1) {
                // gropList was read before deleteMapping ran, so a size of 1 means the removed
                // group was the contact's only one. A contact still in a second group keeps its
                // summary row.
                ContactSummaryStore.getInstance().deleteContact(contact_uri);
            }

            // send intent
            Intent intent = new Intent("EVENT_EAB_DELETE_CONTACT_RESULT");
            intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
            intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbGroupDelContactRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbGroupDelContactErrRsp(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbGroupDelContactErrRsp zBufId is null");
                return result;
            }

            String groupUri = SciXBuffer.XBufGetFiledStrX(zBufId, 28, 0, null);
            String contactUri = SciXBuffer.XBufGetFiledStrX(zBufId, 38, 0, null);

            // The group name for the event is looked up locally from the URI in the reply; nothing
            // is modified on failure.
            String groupName = GroupDao.getInstance().getGroupName(groupUri);

            // send intent
            Intent intent = new Intent("EVENT_EAB_DELETE_CONTACT_RESULT");
            intent.putExtra("PARAM_EAB_GROUP_NAME", groupName);
            intent.putExtra("PARAM_EAB_CONTACT_URI", contactUri);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbGroupDelContactErrRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbGroupAddContactRsp(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbGroupAddContactRsp zBufId is null");
                return result;
            }
            // Field 45 picks the handler: 0 for enterprise contacts, 1 for custom ones. Each
            // handler frees zBufId itself, so only the unknown-type branch frees it here, and that
            // branch returns 1.
            long contactType = SciXBuffer.XBufGetFiledLongX(zBufId, 45, 0, 0L);
            if (contactType == 0) {
                result = groupAddEnterpriseContactRsp(zBufId);
            } else if (contactType == 1) {
                result = groupAddCustomContactRsp(zBufId);
            } else {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbGroupAddContactRsp contact_type = " + contactType);
                SciXBuffer.XBufDelete(zBufId);
                return result;
            }
            return result;
        }

        @Override
        public int sciEabCbGroupAddContactErrRsp(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbGroupAddContactErrRsp zBufId is null");
                return result;
            }
            // Dispatch mirrors the success path: each typed error handler frees zBufId itself, and
            // an unknown type is freed here and reported with 1.
            long contactType = SciXBuffer.XBufGetFiledLongX(zBufId, 45, 0, 0L);
            if (contactType == 0) {
                result = groupAddEnterpriseContactErrRsp(zBufId);
            } else if (contactType == 1) {
                result = groupAddCustomContactErrRsp(zBufId);
            } else {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbGroupAddContactErrRsp contact_type = " + contactType);
                SciXBuffer.XBufDelete(zBufId);
                return result;
            }
            return result;
        }

        @Override
        public int sciEabCbDelGroupRsp(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbDelGroupRsp zBufId is null");
                return result;
            }
            String groupUri = SciXBuffer.XBufGetFiledStrX(zBufId, 28, 0, null);
            String groupName = GroupDao.getInstance().getGroupName(groupUri);
            // The cached member count for the group is dropped before its rows are touched.
            EabManager.getInstance().removeGroupMemberCount(groupName);
            // delete group
            GroupDao.getInstance().deleteGroup(groupName);
            // get contacts uri from group contact mapping table
            List<String> contactList = GroupMappingDao.getInstance().getContactUris(groupName);
            // The order matters: the group row is gone, but the mappings remain, so getContactUris
            // and getGroupNames still include this group. A contact whose list has size 1 belonged
            // only to this group and loses its summary row.
            for (String contactUri : contactList) {
                List<String> groupList = GroupMappingDao.getInstance().getGroupNames(contactUri);
                if (groupList.size() == 1) {
                    ContactSummaryStore.getInstance().deleteContact(contactUri);
                }
            }
            // Mappings are deleted last, because the loop above needs them to decide which
            // contacts had no other group.
            GroupMappingDao.getInstance().deleteByGroupName(groupName);

            // send intent
            Intent intent = new Intent("EVENT_EAB_DELETE_GROUP_RESULT");
            intent.putExtra("PARAM_EAB_GROUP_NAME", groupName);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbDelGroupRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbDelGroupErrRsp(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbDelGroupErrRsp zBufId is null");
                return result;
            }

            String groupUri = SciXBuffer.XBufGetFiledStrX(zBufId, 28, 0, null);
            // The group name is resolved from the reply's URI only to label the failure event; the
            // local group stays as it was.
            String groupName = GroupDao.getInstance().getGroupName(groupUri);

            // send intent
            Intent intent = new Intent("EVENT_EAB_DELETE_GROUP_RESULT");
            intent.putExtra("PARAM_EAB_GROUP_NAME", groupName);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbDelGroupErrRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbAddGroupRsp(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbAddGroupRsp zBufId is null");
                return result;
            }

            String group_name = SciXBuffer.XBufGetFiledStrX(zBufId, 27, 0, null);
            String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId, 28, 0, null);
            String etag = SciXBuffer.XBufGetFiledStrX(zBufId, 24, 0, null);

            // A new group starts with a cached member count of 0 before its row, URI and etag are
            // stored.
            EabManager.getInstance().setGroupMemberCount(group_name, 0);
            GroupDao.getInstance().insertGroup(group_name, group_uri, etag);

            // send intent
            Intent intent = new Intent("EVENT_EAB_CREATE_GROUP_RESULT");
            intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbAddGroupRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbAddGroupErrRsp(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbAddGroupErrRsp zBufId is null");
                return result;
            }

            // On failure only the requested name from the reply is echoed back with code 1;
            // nothing is stored.
            String group_name = SciXBuffer.XBufGetFiledStrX(zBufId, 27, 0, null);

            Intent intent = new Intent("EVENT_EAB_CREATE_GROUP_RESULT");
            intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbAddGroupErrRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbSearchStructureRsp(long zBufId) {
            int result = 1;
            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbSearchStructureRsp");
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbSearchStructureRsp zBufId is null");
                return result;
            }

            // Unlike the contact search, departments and members sit as repeated fields in the
            // outer buffer, read by index i, so there are no sub-buffers to free and only zBufId
            // is deleted.
            long cookie = SciXBuffer.XBufGetFiledLongX(zBufId, 1, 0, 0L);
            long startPage = SciXBuffer.XBufGetFiledLongX(zBufId, 46, 0, 0L);
            long pageSize = SciXBuffer.XBufGetFiledLongX(zBufId, 47, 0, 0L);
            long departmentCount = SciXBuffer.XBufGetFiledLongX(zBufId, 67, 0, 0L);
            long memberCount = SciXBuffer.XBufGetFiledLongX(zBufId, 35, 0, 0L);
            LogApi.i("EAB_SciEabCbImpl", "sciEabCbSearchStructureRsp " + "dept_count : " + departmentCount + " member_count : " + memberCount);

            ArrayList<Object> departmentList = new ArrayList<Object>();
            ArrayList<Object> contactList = new ArrayList<Object>();

            // get department
            for (int i = 0; i < departmentCount; i++) {
                // Department name and code share index i, so entry i of fields 68 and 69 describes
                // the same department.
                String departmentName = SciXBuffer.XBufGetFiledStrX(zBufId, 68, i, null);
                String departmentCode = SciXBuffer.XBufGetFiledStrX(zBufId, 69, i, null);

                EabDept xmpDept = new EabDept();
                xmpDept.setDeptName(departmentName);
                xmpDept.setDeptCode(departmentCode);

                departmentList.add(xmpDept);
            }

            // get members
            for (int i = 0; i < memberCount; i++) {
                String displayName = SciXBuffer.XBufGetFiledStrX(zBufId, 3, i, null);
                String account = SciXBuffer.XBufGetFiledStrX(zBufId, 6, i, null);
                // Members here carry only name, account and service number; they have no URI and
                // no contact type is set on them.
                String serviceNumber = SciXBuffer.XBufGetFiledStrX(zBufId, 7, i, null);

                EabContact xmpContact = new EabContact();
                xmpContact.setName(displayName);
                xmpContact.setAccount(account);
                xmpContact.setServiceNumber(serviceNumber);
                boolean isStranger = true;
                // Same stranger rule as the contact search: no service number means stranger,
                // otherwise strangers are those with no group mapping.
                if (serviceNumber != null) {
                    isStranger = GroupMappingDao.getInstance().hasNoGroup(serviceNumber);
                }

                xmpContact.setIsStranger(isStranger);

                contactList.add(xmpContact);
            }

            // send intent
            Intent intent = new Intent("EVENT_EAB_SEARCH_STRUCTURE_RESULT");
            intent.putExtra("PARAM_EAB_COOKIE", cookie);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            intent.putExtra("PARAM_EAB_START_PAGE", startPage);
            intent.putExtra("PARAM_EAB_PAGE_SIZE", pageSize);
            intent.putExtra("PARAM_EAB_DEPT_LIST", departmentList);
            intent.putExtra("PARAM_EAB_CONTACT_LIST", contactList);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            SciXBuffer.XBufDelete(zBufId);
            LogApi.i("EAB_SciEabCbImpl", "sent sciSearchStructureRsp");
            return 0;
        }

        @Override
        public int sciEabCbSearchStructureErrRsp(long zBufId) {
            int result = 1;
            LogApi.i("EAB_SciEabCbImpl", "sciEabCbSearchStructureErrRsp");
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbSearchStructureErrRsp zBufId is null");
                return result;
            }

            // Only the cookie and result code 1 are sent, so the receiver can match the failure to
            // its request without reading any list extras.
            long cookie = SciXBuffer.XBufGetFiledLongX(zBufId, 1, 0, 0L);
            Intent intent = new Intent("EVENT_EAB_SEARCH_STRUCTURE_RESULT");
            intent.putExtra("PARAM_EAB_COOKIE", cookie);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbSearchStructureErrRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbModCusContactRsp(long zBufId) {
            int result = 1;
            int resultCode = 0;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbModCusContactRsp zBufId is null");
                return result;
            }
            // Field 43 holds the edited custom contact; a zero handle frees the outer buffer and
            // returns 1 without a broadcast.
            long buffer_id = SciXBuffer.XBufGetFiledLongX(zBufId, 43, 0, 0L);
            if (buffer_id != 0) {
                String group_name = SciXBuffer.XBufGetFiledStrX(buffer_id, 27, 0, null);
                String contact_uri = SciXBuffer.XBufGetFiledStrX(buffer_id, 38, 0, null);
                EabContact contact = parseCustomContact(buffer_id);
                ContentValues values = EabContact.getContentValues(contact);
                // parseCustomContact keys by field 38, so this existence check and the update
                // below refer to the same row; the contact is inserted when it is not yet stored.
                boolean isExistContact = ContactSummaryStore.getInstance().isContactExist(contact_uri);
                if (isExistContact) {
                    LogApi.i("EAB_SciEabCbImpl", "sciEabCbModCusContactRsp update");
                    ContactSummaryStore.getInstance().updateContact(contact.getUri(), values);
                } else {
                    LogApi.i("EAB_SciEabCbImpl", "sciEabCbModCusContactRsp insert");
                    ContactSummaryStore.getInstance().insertContact(values);
                }

                // send intent
                Intent intent = new Intent("EVENT_EAB_UPDATE_CUSTOM_CONTACT_RESULT");
                intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
                intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
                // resultCode stays 0 on this path; whether the store write succeeded is not
                // checked.
                intent.putExtra("PARAM_EAB_RESULT_CODE", resultCode);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbModCusContactRsp");
                SciXBuffer.XBufDelete(buffer_id);
            } else {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbModCusContactRsp buffer_id is null");
                SciXBuffer.XBufDelete(zBufId);
                return result;
            }

            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbModCusContactErrRsp(long zBufId) {
            int result = 1;
            int resultCode = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbModCusContactErrRsp zBufId is null");
                return result;
            }

            // The contact buffer is read only for the group name and URI of the failure event, and
            // the local row is left unchanged.
            long buffer_id = SciXBuffer.XBufGetFiledLongX(zBufId, 43, 0, 0L);
            if (buffer_id != 0) {
                String group_name = SciXBuffer.XBufGetFiledStrX(buffer_id, 27, 0, null);
                String contact_uri = SciXBuffer.XBufGetFiledStrX(buffer_id, 38, 0, null);

                // send intent
                Intent intent = new Intent("EVENT_EAB_UPDATE_CUSTOM_CONTACT_RESULT");
                intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
                intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
                intent.putExtra("PARAM_EAB_RESULT_CODE", resultCode);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbModCusContactErrRsp");
                SciXBuffer.XBufDelete(buffer_id);
            } else {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbModCusContactErrRsp buffer_id is null");
                SciXBuffer.XBufDelete(zBufId);
                return result;
            }

            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbMoveContactRsp(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbMoveContactRsp zBufId is null");
                return result;
            }
            // The old group comes from fields 28, 27 and 24 and the new group from fields 71, 70
            // and 72; only names and etags are used locally.
            String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId, 38, 0, null);
            String old_groupid = SciXBuffer.XBufGetFiledStrX(zBufId, 28, 0, null);
            String old_group_name = SciXBuffer.XBufGetFiledStrX(zBufId, 27, 0, null);
            String old_etag = SciXBuffer.XBufGetFiledStrX(zBufId, 24, 0, null);
            String new_groupid = SciXBuffer.XBufGetFiledStrX(zBufId, 71, 0, null);
            String new_group_name = SciXBuffer.XBufGetFiledStrX(zBufId, 70, 0, null);
            String new_etag = SciXBuffer.XBufGetFiledStrX(zBufId, 72, 0, null);
            // One member moves from the old group's cached count to the new group's, so the total
            // number of counted members stays the same.
            EabManager.getInstance().decreaseGroupMemberCount(old_group_name);
            EabManager.increaseGroupMemberCount(new_group_name);
            GroupDao.getInstance().updateGroup(old_group_name, old_group_name, old_etag);
            GroupDao.getInstance().updateGroup(new_group_name, new_group_name, new_etag);
            // The old mapping is deleted before the new one is inserted, so the contact ends with
            // exactly one mapping for this move, and its summary row is untouched.
            GroupMappingDao.getInstance().deleteMapping(old_group_name, contact_uri);
            GroupMappingDao.getInstance().insertMapping(new_group_name, contact_uri);

            // send intent
            Intent intent = new Intent("EVENT_EAB_MOVE_CONTACT_RESULT");
            intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
            intent.putExtra("PARAM_EAB_GROUP_NAME", old_group_name);
            intent.putExtra("PARAM_EAB_MOVE_TO_GROUP_NAME", new_group_name);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbMoveContactRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbMoveContactErrRsp(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbMoveContactErrRsp zBufId is null");
                return result;
            }

            String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId, 38, 0, null);
            String old_group_name = SciXBuffer.XBufGetFiledStrX(zBufId, 27, 0, null);
            // The failure event echoes the contact and both group names from the reply with code
            // 1; local groups and mappings stay unchanged.
            String new_group_name = SciXBuffer.XBufGetFiledStrX(zBufId, 70, 0, null);

            Intent intent = new Intent("EVENT_EAB_MOVE_CONTACT_RESULT");
            intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
            intent.putExtra("PARAM_EAB_GROUP_NAME", old_group_name);
            intent.putExtra("PARAM_EAB_MOVE_TO_GROUP_NAME", new_group_name);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbMoveContactErrRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbGroupDelContactRelationRsp(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbGroupDelContactRelationRsp zBufId is null");
                return result;
            }
            String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId, 38, 0, null);
            // group_count is the number of indexed group URI and etag pairs in the reply; each
            // index names a group the contact has left.
            int group_count = SciXBuffer.XBufGetFiledIntX(zBufId, 36, 0, 0);
            LogApi.i("EAB_SciEabCbImpl", "sciEabCbGroupDelContactRelationRsp " + "contact_uri : " + contact_uri);
            LogApi.i("EAB_SciEabCbImpl", "sciEabCbGroupDelContactRelationRsp " + "group_count : " + group_count);
            ArrayList<Object> groupNameList = new ArrayList<Object>();
            // For each group: the cached count drops by one, the mapping is removed and the new
            // etag stored. deleteContact runs once per group with the same URI. With group_count 0
            // the contact row is untouched and an empty list is broadcast.
            for (int i = 0; i < group_count; i++) {
                String groupid = SciXBuffer.XBufGetFiledStrX(zBufId, 28, i, null);
                String etag = SciXBuffer.XBufGetFiledStrX(zBufId, 24, i, null);
                String groupName = GroupDao.getInstance().getGroupName(groupid);
                EabManager.getInstance().decreaseGroupMemberCount(groupName);
                GroupMappingDao.getInstance().deleteMapping(groupName, contact_uri);
                GroupDao.getInstance().updateGroup(groupName, groupName, etag);
                ContactSummaryStore.getInstance().deleteContact(contact_uri);
                groupNameList.add(groupName);
                LogApi.i("EAB_SciEabCbImpl", "sciEabCbGroupDelContactRelationRsp " + "group_name : " + groupName + ", group_id : " + groupid + ", etag : " + etag);
            }

            Intent intent = new Intent("EVENT_EAB_DELETE_CONTACT_IN_ALL_GROUP_RESULT");
            intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
            intent.putExtra("PARAM_EAB_GROUP_NAME_LIST", groupNameList);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbGroupDelContactRelationRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbGroupDelContactRelationErrRsp(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbGroupDelContactRelationErrRsp zBufId is null");
                return result;
            }

            // Only the contact URI is echoed with code 1; no group list extra is set on failure.
            String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId, 38, 0, null);
            Intent intent = new Intent("EVENT_EAB_DELETE_CONTACT_IN_ALL_GROUP_RESULT");
            intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbGroupDelContactRelationErrRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Records a new enterprise member locally, then asks EabManager to query the contact's
        // details. The mapping, etag and cached count are updated first. A status is seeded only
        // when none exists, so an existing status is kept. A contact with no summary row gets a
        // placeholder row built from its URI.
        private int groupAddEnterpriseContactRsp(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "groupAddEnterpriseContactRsp zBufId is null");
                return result;
            }

            String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId, 28, 0, null);
            String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId, 38, 0, null);
            String etag = SciXBuffer.XBufGetFiledStrX(zBufId, 24, 0, null);
            String group_name = GroupDao.getInstance().getGroupName(group_uri);

            GroupMappingDao.getInstance().insertMapping(group_name, contact_uri);
            GroupDao.getInstance().updateGroup(group_name, group_name, etag);
            EabManager.increaseGroupMemberCount(group_name);
            // Checking the map directly, instead of calling setStatus unconditionally, keeps a
            // status such as 2 that an earlier query already set.
            if (EabManager.getStatusMap().get(contact_uri) == null) {
                EabManager.setStatus(contact_uri, 0);
            }

            boolean contactExist = ContactSummaryStore.getInstance().isContactExist(contact_uri);
            if (!contactExist) {
                // The placeholder uses the URI as name and pinyin; for a URI beginning with "t"
                // the sort key is "T", so the contact sorts before any details arrive.
                EabContact contact = new EabContact();
                contact.setName(contact_uri);
                contact.setUri(contact_uri);
                contact.setPinYin(contact_uri);
                contact.setIsStranger(false);
                contact.setContactType(0);
                if (contact_uri != null) {
                    String sortKey = String.valueOf(contact_uri.charAt(0)).toUpperCase();
                    contact.setSortkey(sortKey);
                }
                ContentValues values = EabContact.getContentValues(contact);
                ContactSummaryStore.getInstance().insertContact(values);
            }

            // The query with argument 1 is issued after the placeholder exists, so whatever the
            // query brings has a row to update.
            EabManager.getInstance().queryContact(contact_uri, 1);

            // send intent
            Intent intent = new Intent("EVENT_EAB_ADD_CONTACT_RESULT");
            intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
            intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent groupAddEnterpriseContactRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        private int groupAddEnterpriseContactErrRsp(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "groupAddEnterpriseContactErrRsp zBufId is null");
                return result;
            }

            String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId, 28, 0, null);
            String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId, 38, 0, null);
            // The group name comes from the local table by the reply's URI; nothing is stored on
            // failure.
            String group_name = GroupDao.getInstance().getGroupName(group_uri);

            // send intent
            Intent intent = new Intent("EVENT_EAB_ADD_CONTACT_RESULT");
            intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
            intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent groupAddEnterpriseContactErrRsp");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        /**
         * Handles the result of adding a custom contact to a group. When the
         * response carries a contact buffer, the contact is stored locally if it
         * is not yet known, then the group mapping is saved and apps are notified.
         */
        private int groupAddCustomContactRsp(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "groupAddCustomContactRsp zBufId is null");
                return result;
            }

            // get parameter data from zBufId
            long cookie = SciXBuffer.XBufGetFiledLongX(zBufId, 1, 0, 0L);
            String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId, 28, 0, null);
            String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId, 38, 0, null);
            String etag = SciXBuffer.XBufGetFiledStrX(zBufId, 24, 0, null);
            // Field 43 may carry the custom contact's details; when it is 0 the contact URI from
            // field 38 of the outer buffer is used as is.
            long buffer_id = SciXBuffer.XBufGetFiledLongX(zBufId, 43, 0, 0L);

            // a non-zero buffer_id carries the custom contact's details
            if (buffer_id != 0) {
                // The URI inside the contact buffer replaces the outer one, so the mapping and the
                // broadcast use the URI under which the contact row is stored.
                contact_uri = SciXBuffer.XBufGetFiledStrX(buffer_id, 38, 0, null);
                LogApi.i("EAB_SciEabCbImpl", "groupAddCustomContactRsp " + "buffer_id is not null, contact_uri is " + contact_uri);
                EabContact contact = parseCustomContact(buffer_id);
                boolean contactExist = ContactSummaryStore.getInstance().isContactExist(contact.getUri());
                if (!contactExist) {
                    ContentValues values = EabContact.getContentValues(contact);
                    ContactSummaryStore.getInstance().insertContact(values);
                } else {
                    LogApi.e("EAB_SciEabCbImpl", "groupAddCustomContactRsp EabContactTable isExistContact" + ", contact_uri is " + contact_uri);
                }
            }

            // Whether or not a row was inserted, the mapping, etag and cached count are always
            // updated, so an already stored contact still joins the group.
            String group_name = GroupDao.getInstance().getGroupName(group_uri);
            GroupMappingDao.getInstance().insertMapping(group_name, contact_uri);
            GroupDao.getInstance().updateGroup(group_name, group_name, etag);
            EabManager.increaseGroupMemberCount(group_name);

            // send broadcast to apps
            Intent intent = new Intent("EVENT_EAB_ADD_CUSTOM_CONTACT_RESULT");
            intent.putExtra("PARAM_EAB_COOKIE", cookie);
            intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
            intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent groupAddCustomContactRsp cookie:" + cookie);
            // buffer_id and zBufId are freed only after the broadcast has copied out every value
            // it needs.
            SciXBuffer.XBufDelete(buffer_id);
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        private int groupAddCustomContactErrRsp(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "groupAddCustomContactErrRsp zBufId is null");
                return result;
            }

            long cookie = SciXBuffer.XBufGetFiledLongX(zBufId, 1, 0, 0L);
            String group_uri = SciXBuffer.XBufGetFiledStrX(zBufId, 28, 0, null);
            String contact_uri = SciXBuffer.XBufGetFiledStrX(zBufId, 38, 0, null);
            long buffer_id = SciXBuffer.XBufGetFiledLongX(zBufId, 43, 0, 0L);
            // As on the success path, a URI in the contact buffer wins over the outer one, so both
            // events report the same URI for the same request.
            if (buffer_id != 0) {
                contact_uri = SciXBuffer.XBufGetFiledStrX(buffer_id, 38, 0, null);
            }

            String group_name = GroupDao.getInstance().getGroupName(group_uri);
            // send intent
            Intent intent = new Intent("EVENT_EAB_ADD_CUSTOM_CONTACT_RESULT");
            intent.putExtra("PARAM_EAB_COOKIE", cookie);
            intent.putExtra("PARAM_EAB_GROUP_NAME", group_name);
            intent.putExtra("PARAM_EAB_CONTACT_URI", contact_uri);
            intent.putExtra("PARAM_EAB_RESULT_CODE", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent groupAddCustomContactErrRsp");
            SciXBuffer.XBufDelete(buffer_id);
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

    };

    /**
     * Handles notifications the server pushes without a request: a full custom-contact sync, a
     * full group sync, and a notice that someone added this user as a contact.
     */
    private static SciEabCb.NotifyCallback notifyCallback = new SciEabCb.NotifyCallback() {
        @Override
        public int sciEabCbSyncCusContactNty(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbSyncCusContactNty zBufId is null");
                return result;
            }

            long customCount = SciXBuffer.XBufGetFiledLongX(zBufId, 35, 0, 0L);
            long list_id = SciXBuffer.XBufGetFiledLongX(zBufId, 30, 0, 0L);
            LogApi.i("EAB_SciEabCbImpl", "sciEabCbSyncCusContactNty " + "custom_count : " + customCount);
            // With no custom contacts the list handle is freed here. Otherwise saveCustomContacts
            // frees it, so only zBufId is freed after that call returns.
            if (0 == customCount) {
                SciXBuffer.XBufDelete(list_id);
                SciXBuffer.XBufDelete(zBufId);
                return 0;
            }

            saveCustomContacts(customCount, list_id);
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbSyncGroupNty(long zBufId) {
            int result = 1;

            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbSyncGroupNty zBufId is null");
                return result;
            }

            // Group and contact counts come from fields 36 and 37, and their list buffers from
            // fields 31 and 32.
            long groupCount = SciXBuffer.XBufGetFiledLongX(zBufId, 36, 0, 0L);
            long contactCount = SciXBuffer.XBufGetFiledLongX(zBufId, 37, 0, 0L);
            long groupListBufferId = SciXBuffer.XBufGetFiledLongX(zBufId, 31, 0, 0L);
            long contactListBufferId = SciXBuffer.XBufGetFiledLongX(zBufId, 32, 0, 0L);
            LogApi.i("EAB_SciEabCbImpl", "sciEabCbSyncGroupNty " + "group_count : " + groupCount);
            LogApi.i("EAB_SciEabCbImpl", "sciEabCbSyncGroupNty " + "contact_count : " + contactCount);
            // store old group list
            List<EabGroup> oldList = GroupDao.getInstance().getGroupList();
            // The old list is read before the caches and both group tables are cleared, so the
            // sync replaces local group state instead of merging, and notifyGroupChanges can still
            // compare old with new.
            EabManager.getInstance().clearCaches();
            GroupDao.getInstance().clearAll();
            GroupMappingDao.getInstance().clearAll();

            // query the server for the current login user
            String myNumber = LoginApi.getCurUserName();
            // The login name is turned into URI form before the query is built, because the
            // request names the user by that URI.
            myNumber = SysApi.PhoneUtils.adjustNumberToUri(myNumber);
            String xmlBody = EabRequestBuilder.buildQuery(myNumber, null);
            SciEab.queryEab(0, xmlBody, 1, 0);

            // readGroupNames must run before saveContactList: it inserts the group rows that
            // saveContactList reads back by name to store member counts. With groupCount 0 the
            // tables stay empty, so every earlier group is reported as removed.
            if (groupCount > 0) {
                List<String> groupList = readGroupNames(groupCount, groupListBufferId);
                saveContactList(contactCount, contactListBufferId);
                GroupSyncTask task = new GroupSyncTask(groupList);
                // GroupSyncTask runs on its own thread and issues one contact request per group
                // with pauses, so this callback does not wait for those requests.
                new Thread(task).start();
            }

            // readGroupNames inserts the group rows on this thread, so newList already holds every
            // synced group even though mappings and contacts are still being written in the
            // background.
            List<EabGroup> newList = GroupDao.getInstance().getGroupList();
            notifyGroupChanges(oldList, newList);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbSyncGroupNty");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        @Override
        public int sciEabCbBuddyInviteNty(long zBufId) {
            int result = 1;
            if (0 == zBufId) {
                LogApi.e("EAB_SciEabCbImpl", "sciEabCbBuddyInviteNty zBufId is null");
                return result;
            }

            // Field 38 holds the inviter's URI, sent as the contact URI extra; no local data
            // changes.
            String serviceNumber = SciXBuffer.XBufGetFiledStrX(zBufId, 38, 0, null);
            Intent intent = new Intent("EVENT_EAB_BE_ADDED_CONTACT");
            intent.putExtra("PARAM_EAB_CONTACT_URI", serviceNumber);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            LogApi.i("EAB_SciEabCbImpl", "sent sciEabCbBuddyInviteNty");
            SciXBuffer.XBufDelete(zBufId);
            return 0;
        }

        // Parses count custom contacts from the list and inserts, in one background batch, those
        // whose URI is not already in ContactSummaryStore. Stored rows are never updated or
        // removed here. Duplicates inside one notification are both queued, because the set of
        // stored URIs is not extended as contacts are collected. Each entry and the list buffer
        // are freed before the batch runs.
        private int saveCustomContacts(long count, long list_id) {
            int i = 0;
            final List<EabContact> contacts = new ArrayList<EabContact>();
            // The stored URIs are read once before the loop, so each entry is checked against the
            // store's contents at the start of the sync, not against entries inserted by this
            // call.
            HashMap<String, String> uriList = getExistingContactUris();
            while (i < count) {
                i++;
                long buffer_id = SciXBuffer.XBufGetNextUlong(list_id);
                EabContact contact = new EabContact();
                String display_name = SciXBuffer.XBufGetFiledStrX(buffer_id, 3, 0, null);
                String name_vo = SciXBuffer.XBufGetFiledStrX(buffer_id, 4, 0, null);
                String contact_uri = SciXBuffer.XBufGetFiledStrX(buffer_id, 38, 0, null);
                String work_id = SciXBuffer.XBufGetFiledStrX(buffer_id, 8, 0, null);
                String gender = SciXBuffer.XBufGetFiledStrX(buffer_id, 9, 0, null);
                String title = SciXBuffer.XBufGetFiledStrX(buffer_id, 10, 0, null);
                String organization = SciXBuffer.XBufGetFiledStrX(buffer_id, 11, 0, null);
                String department = SciXBuffer.XBufGetFiledStrX(buffer_id, 12, 0, null);
                String mobile_phone = SciXBuffer.XBufGetFiledStrX(buffer_id, 13, 0, null);
                String office_phone = SciXBuffer.XBufGetFiledStrX(buffer_id, 14, 0, null);
                String other_phone = SciXBuffer.XBufGetFiledStrX(buffer_id, 18, 0, null);
                String fax = SciXBuffer.XBufGetFiledStrX(buffer_id, 17, 0, null);
                String extension = SciXBuffer.XBufGetFiledStrX(buffer_id, 16, 0, null);
                String email = SciXBuffer.XBufGetFiledStrX(buffer_id, 19, 0, null);
                String zipcode = SciXBuffer.XBufGetFiledStrX(buffer_id, 20, 0, null);
                String location = SciXBuffer.XBufGetFiledStrX(buffer_id, 22, 0, null);
                String username_vo = SciXBuffer.XBufGetFiledStrX(buffer_id, 44, 0, null);
                String desc = SciXBuffer.XBufGetFiledStrX(buffer_id, 42, 0, null);
                String private_account = SciXBuffer.XBufGetFiledStrX(buffer_id, 77, 0, null);

                contact.setContactType(1);
                contact.setName(display_name);
                contact.setNativeName(name_vo);
                contact.setUri(contact_uri);
                contact.setWorkId(work_id);
                contact.setGender(gender);
                contact.setTitle(title);
                contact.setCompany(organization);
                contact.setDepartment(department);
                contact.setMobilePhone(mobile_phone);
                contact.setFixedPhone(office_phone);
                contact.setOtherPhone(other_phone);
                contact.setFax(fax);
                contact.setExtension(extension);
                contact.setEmail(email);
                contact.setZipcode(zipcode);
                contact.setAddress(location);
                contact.setDisplayName(username_vo);
                contact.setDescription(desc);
                contact.setPrivateAccount(private_account);

                // pinyin sortKey processing
                String pinyin = GroupMapping.toPinyin(display_name);
                contact.setPinYin(pinyin);
                // Same sort key rule as parseContact: the upper-cased first character of the
                // capitalised pinyin, set only when the pinyin is non-empty.
                if (pinyin != null && pinyin.length() != 0) {
                    String sortKey = String.valueOf(GroupMapping.capitalize(pinyin).charAt(0)).toUpperCase();
                    contact.setSortkey(sortKey);
                }
                contact.setIsStranger(false);

                // don't insert contact when the database stored the contact
                boolean isContainsValue = uriList.containsKey(contact.getUri());
                if (!isContainsValue) {
                    ContentValues values = EabContact.getContentValues(contact);
                    contacts.add(contact);
                }
                SciXBuffer.XBufDelete(buffer_id);
            }
            SciXBuffer.XBufDelete(list_id);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ContactSummaryStore.getInstance().insertContacts(contacts);
                }
            };
            // Each sync creates its own single-thread executor; the callback returns at once and
            // the contacts appear after the batch insert completes.
            Executors.newSingleThreadExecutor().submit(runnable);
            return 0;
        }

        // Stores one GroupDao row per list entry on the calling thread and returns the group names
        // in list order for GroupSyncTask. Here the group URI is read from field 38, whereas
        // replies to group requests carry it in field 28. Each entry buffer and the list buffer
        // are freed.
        private static List<String> readGroupNames(long count, long list_id) {
            List<String> list = new ArrayList<String>();
            for (long i = 0; i < count; i++) {
                long group_id = SciXBuffer.XBufGetNextUlong(list_id);
                String group_uri = SciXBuffer.XBufGetFiledStrX(group_id, 38, 0, null);
                String group_name = SciXBuffer.XBufGetFiledStrX(group_id, 27, 0, null);
                String etag = SciXBuffer.XBufGetFiledStrX(group_id, 24, 0, null);
                list.add(group_name);
                LogApi.i("EAB_SciEabCbImpl", "getSyncGroupList " + "group_uri : " + group_uri);
                LogApi.i("EAB_SciEabCbImpl", "getSyncGroupList " + "group_name : " + group_name);
                LogApi.i("EAB_SciEabCbImpl", "getSyncGroupList " + "etag : " + etag);
                EabGroup xmpGroup = new EabGroup();
                xmpGroup.setGroupUri(group_uri);
                xmpGroup.setGroupName(group_name);
                xmpGroup.setEtag(etag);
                ContentValues values = EabGroup.getContentValues(xmpGroup);
                GroupDao.getInstance();
                GroupDao.insertValues(values);
                SciXBuffer.XBufDelete(group_id);
            }
            SciXBuffer.XBufDelete(list_id);
            return list;
        }

        // Handles each synced membership. The group's cached count goes up. Enterprise entries
        // (type 0) have their status reset to 0. A mapping is recorded. An enterprise URI not yet
        // stored gets a placeholder row. Mappings and placeholders are inserted in the background,
        // while member counts are written to GroupDao at once from the cache.
        private int saveContactList(long count, long list_id) {
            int i = 0;
            final List<GroupMapping> mappings = new ArrayList<GroupMapping>();
            final List<EabContact> contacts = new ArrayList<EabContact>();

            // Stored URIs are read once, so two entries for the same new enterprise URI in
            // different groups each queue a placeholder row.
            HashMap<String, String> uriList = getExistingContactUris();
            while (i < count) {
                i++;
                long buffer_id = SciXBuffer.XBufGetNextUlong(list_id);
                String contact_uri = SciXBuffer.XBufGetFiledStrX(buffer_id, 38, 0, null);
                String group_name = SciXBuffer.XBufGetFiledStrX(buffer_id, 27, 0, null);
                long contact_type = SciXBuffer.XBufGetFiledLongX(buffer_id, 25, 0, 0L);
                LogApi.i("EAB_SciEabCbImpl",
                        "getSyncContactList " + "contact_uri : " + contact_uri + " " + "group_name : " + group_name + " contact_type : " + contact_type);
                // Every entry counts toward its group whatever its type. After clearCaches, three
                // entries naming one group raise its cached count by three.
                EabManager.increaseGroupMemberCount(group_name);
                if (contact_type == 0) {
                    // enterprise contacts start with status 0
                    EabManager.setStatus(contact_uri, 0);
                }

                GroupMapping mapping = new GroupMapping();
                mapping.setGroupName(group_name);
                mapping.setContactUri(contact_uri);
                mappings.add(mapping);
                // The entry buffer is freed here; only strings already copied out are used after
                // this point.
                SciXBuffer.XBufDelete(buffer_id);
                // don't insert contact when the database stored the contact
                if (0 == contact_type && !uriList.containsKey(contact_uri)) {
                    EabContact contact = new EabContact();
                    contact.setContactType(0);
                    contact.setName(contact_uri);
                    contact.setUri(contact_uri);
                    contact.setPinYin(contact_uri);
                    // The account is set only when EabManager's flag is enabled; otherwise the
                    // placeholder has no account.
                    if (EabManager.isFlagEnabled()) {
                        contact.setAccount(EabManager.getInstance().getAccountFromUri(contact_uri));
                    }

                    if (contact_uri != null) {
                        String sortKey = String.valueOf(contact_uri.charAt(0)).toUpperCase();
                        contact.setSortkey(sortKey);
                    }
                    contacts.add(contact);
                }
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    GroupMappingDao.getInstance().insertMappings(mappings);
                    ContactSummaryStore.getInstance().insertContacts(contacts);
                }
            };
            // Mappings are inserted before contacts within the one background task, and both are
            // written after this callback moves on.
            Executors.newSingleThreadExecutor().submit(runnable);

            // group and its member count
            List<String> groupNames = GroupDao.getInstance().getAllGroupNames();
            // Counts are written for every group now in GroupDao, so a group with no entries in
            // this sync stores whatever the cache returns for it.
            for (String group_name : groupNames) {
                int member_count = EabManager.getInstance().getGroupMemberCount(group_name);
                LogApi.i("EAB_SciEabCbImpl", "getSyncContactList " + "member_count : " + member_count);
                GroupDao.getInstance().updateMemberCount(group_name, member_count);
            }

            SciXBuffer.XBufDelete(list_id);
            return 0;
        }

        // A HashMap with null values serves as a set of stored URIs, so the sync loops test
        // membership in constant time instead of querying the store for each contact.
        private static HashMap<String, String> getExistingContactUris() {
            HashMap<String, String> uriList = new HashMap<String, String>();
            List<String> list = ContactSummaryStore.getInstance().getAllUris();
            for (String uri : list) {
                uriList.put(uri, null);
            }
            return uriList;
        }

        // Compares the two group lists by name: a name found only in the new list is change type
        // 0, a name in both with a different etag is type 1, and a name found only in the old list
        // is type 2. For example, old {A:e1, B:e2} and new {A:e3, C:e4} yield A as 1, C as 0 and B
        // as 2. The event is sent even when nothing changed.
        private static int notifyGroupChanges(List<EabGroup> oldList, List<EabGroup> newList) {
            ArrayList<EabGroupChangeInfo> changeList = new ArrayList<EabGroupChangeInfo>();
            String oldTag = null;
            boolean isExistsGroup = false;
            for (EabGroup group : newList) {
                String temp_name = group.getGroupName();
                String etag = group.getEtag();
                isExistsGroup = false;
                for (EabGroup oldDao : oldList) {
                    String oldName = oldDao.getGroupName();
                    // oldTag is reassigned on every inner pass, but the loop breaks at the
                    // matching name, so when isExistsGroup is true it holds that group's etag.
                    oldTag = oldDao.getEtag();
                    if (temp_name.equals(oldName)) {
                        isExistsGroup = true;
                        break;
                    }
                }

                if (isExistsGroup) {
                    if (!etag.equals(oldTag)) {
                        EabGroupChangeInfo info = new EabGroupChangeInfo();
                        info.setGroupName(temp_name);
                        info.setChangeType(1);
                        changeList.add(info);
                    }
                } else {
                    EabGroupChangeInfo info = new EabGroupChangeInfo();
                    info.setGroupName(temp_name);
                    info.setChangeType(0);
                    changeList.add(info);
                }
            }

            for (EabGroup oldDao : oldList) {
                String oldName = oldDao.getGroupName();
                isExistsGroup = false;
                for (EabGroup group : newList) {
                    String tempName = group.getGroupName();
                    if (oldName.equals(tempName)) {
                        isExistsGroup = true;
                        break;
                    }
                }

                if (!isExistsGroup) {
                    EabGroupChangeInfo info = new EabGroupChangeInfo();
                    info.setGroupName(oldName);
                    info.setChangeType(2);
                    changeList.add(info);
                }
            }

            // send intent
            Intent intent = new Intent("EVENT_EAB_GROUP_LIST_CHANGED");
            // The change-list extra is added only when something changed, so receivers must allow
            // for a missing extra when lists are equal.
            if (changeList.size() > 0) {
                intent.putExtra("PARAM_EAB_GROUP_CHANGE_LIST", changeList);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            return 0;
        }

        // Requests the contacts of each synced group in list order, pausing 500 ms between
        // requests. An interrupt during the pause is logged and the loop moves on to the next
        // group without restoring the thread's interrupt flag.
        final class GroupSyncTask implements Runnable {
            private List<String> groupNames;

            public GroupSyncTask(List<String> names) {
                groupNames = names;
            }

            @Override
            public void run() {
                for (String name : groupNames) {
                    // EabRequestBuilder.init runs before every request, so each group's request is
                    // built after a fresh init.
                    EabRequestBuilder.init();
                    EabRequestBuilder.requestContact(name, 1);
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        LogApi.e("EAB_SciEabCbImpl", "thread sleep exception" + e.getMessage());
                    }
                }
            }
        }

    };

    /**
     * register sci eab callback
     */
    protected static int register(Context appContext) {
        // Must run before the native layer delivers callbacks: it replaces the context used by
        // every broadcast, then installs both handlers. It always returns 0.
        context = appContext;
        SciEabCb.setRequestCallback(requestCallback);
        SciEabCb.setNotifyCallback(notifyCallback);
        return 0;
    }

    // helper class for queryEab update contact info results
    static final class EabUpdateResult {
        /**
         * success decides whether the single-member query path sends its per-contact event, and
         * resultCode is the code that event carries.
         */
        boolean success;
        int resultCode;

        /**
         * The private constructor keeps construction inside EabCallbacks, where the query helpers
         * build and fill the result.
         */
        private EabUpdateResult() {
        }
    }
}
