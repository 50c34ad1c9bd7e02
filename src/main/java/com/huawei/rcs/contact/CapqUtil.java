package com.huawei.rcs.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciCapq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton helper that turns capability, relation and presence records into the RCS flag, status
 * and note shown for a contact. Several methods read the static context, so createInstance must
 * run before them.
 */
public class CapqUtil {
    
    private static CapqUtil instance = null;

    /**
     * Static, so it keeps the context from the first createInstance call for as long as the class
     * stays loaded.
     */
    private static Context context = null;
    
    public static final int PLUGIN_ACTIVITY_ID = 2;

    private CapqUtil(Context ctx) {
        context = ctx;
    }

    /**
     * create a instance of CapqUtil.
     * 
     * @param ctx This parameter provides the interfaces for application framework.
     */
    public static synchronized void createInstance(Context ctx) {
        // Later calls are ignored along with their context; the first caller's context stays in
        // use.
        if (instance == null) {
            instance = new CapqUtil(ctx);
        }
    }

    /**
     * get a instance of CapqUtil.
     * 
     * @return single instance of CapqUtil.
     */
    public static synchronized CapqUtil getInstance() {
        // Returns null until createInstance has been called.
        return instance;
    }
    
    /**
     * @param boCapability This parameter provides capabilities entity.
     * @return true if contact is rcs user.
     */
    public boolean isRcsUser(BoCapability boCapability) {
        boolean result = false;
        if (boCapability != null) {
            int rcsType = boCapability.getRcsType();
            // RCS types 0, 1 and 2 count as RCS users; any other value, or a null capability,
            // gives false.
            if (rcsType == 0
                    || rcsType == 1
                    || rcsType == 2) {
                result = true;
            }
        }
        return result;
    }

    /**
     * @param rcsTypeInt This parameter provides the RCS type.
     * @return true if RCS type is rcs.
     */
    public boolean isRcsUser(int rcsTypeInt) {
        boolean result = false;
        // Same rule as the BoCapability overload, for callers that hold only the raw type.
        if (rcsTypeInt == 0
                || rcsTypeInt == 1
                || rcsTypeInt == 2) {
            result = true;
        }
        return result;
    }
    
    /**
     * @param boCapability This parameter provides capabilities entity.
     * @param boRelation This parameter provides association entity.
     * @return status of the corresponding capabilities.
     */
    public int getStatus(BoCapability boCapability, BoRelation boRelation) {
        // 255 stays the result for a null capability or an RCS type other than 0, 1 or 2.
        int status = 255;
        if (boCapability != null) {
            int rcsType = boCapability.getRcsType();
            int activeStatus = boCapability.getActiveStatus();
            if (rcsType == 0
                    || rcsType == 2) {
                if (ContactApi.isPresenceEnable()) {
                    // Only relation 2 with active status 0 to 3 gives 0; a null relation or any
                    // other status gives 4.
                    if (boRelation != null && boRelation.getRelation() == 2
                            && (activeStatus == 0
                            || activeStatus == 1
                            || activeStatus == 3
                            || activeStatus == 2)) {
                        status = 0;
                    } else {
                        status = 4;
                    }

                    // When private status is supported, the raw active status replaces the value
                    // chosen above, so the relation check no longer affects the result.
                    if (CapabilityApi.getIsSuptPrvStatus()) {
                        status = activeStatus;
                    }
                } else {
                    // With presence disabled, types 0 and 2 report 0 whatever the relation or
                    // active status.
                    status = 0;
                }
            } else if (rcsType == 1) {
                // Type 1 always reports 0, whether or not presence is enabled.
                status = 0;
            }
        }
        return status;
    }
    
    /**
     * @param rcsTypeInt This parameter provides the RCS type.
     * @param activeStatus This parameter provides the activity's status.
     * @param relationType This parameter provides the type of relation.
     * @return status of the corresponding capabilities.
     */
    public int getStatus(int rcsTypeInt, int activeStatus, int relationType) {
        int status = 255;
        // Unlike the BoCapability overload, this one does not check ContactApi.isPresenceEnable(),
        // so types 0 and 2 always go through the relation check.
        if (rcsTypeInt == 0 || rcsTypeInt == 2) {
            if (relationType == 2
                    && (activeStatus == 0 
                    || activeStatus == 1
                    || activeStatus == 3
                    || activeStatus == 2)) {
                status = 0;
            } else {
                status = 4;
            }

            if (CapabilityApi.getIsSuptPrvStatus()) {
                status = activeStatus;
            }
        } else if (rcsTypeInt == 1) {
            status = 0;
        }
        return status;
    }
    
    /**
     * @param boCapability This parameter provides capabilities entity.
     * @param boRelation This parameter provides association entity.
     * @return status of the contact for IM.
     */
    public int getStatusByIM(BoCapability boCapability, BoRelation boRelation) {
        // Differs from getStatus: there is no presence or private-status check, and type 1 passes
        // the raw active status through.
        int status = 255;
        if (boCapability != null) {
            int rcsType = boCapability.getRcsType();
            // Starts from the raw active status so that type 1 returns it unchanged.
            status = boCapability.getActiveStatus();
            if (rcsType == 0
                    || rcsType == 2) {
                if (boRelation != null && boRelation.getRelation() == 2
                        && (status == 0
                        || status == 1
                        || status == 3
                        || status == 2)) {
                    status = 0;
                } else {
                    status = 4;
                }
            } else if (rcsType != 1) {
                status = 255;
            }
        }

        return status;
    }

    /**
     * @param rcsTypeInt This parameter provides the RCS type.
     * @param activeStatus This parameter provides the activity's status.
     * @param relationType This parameter provides the type of relation.
     * @return status of the contact for IM.
     */
    public int getStatusByIM(int rcsTypeInt, int activeStatus, int relationType) {
        // Same rules as the BoCapability overload. Example: type 1 with status 3 returns 3, type 0
        // with relation 1 returns 4, type 5 returns 255.
        int status = activeStatus;
        if (rcsTypeInt == 0 || rcsTypeInt == 2) {
            if (relationType == 2 
            		&& (status == 0
                        || status == 1
                        || status == 3
                        || status == 2)) {
                status = 0;
            } else {
                status = 4;
            }
        } else if (rcsTypeInt != 1) {
            status = 255;
        }
        return status;
    }
    
    /**
     * @param boCapability This parameter provides capabilities entity.
     * @param boRelation This parameter provides association entity.
     * @return note attribute of the contact.
     */
    public String getNote(BoCapability boCapability, BoRelation boRelation) {
        String note = null;
        // Both entities are required; a null on either side gives a null note.
        if (boCapability != null && boRelation != null) {
            int rcsType = boCapability.getRcsType();
            int relation = boRelation.getRelation();
            if ((rcsType == 0
                    || rcsType == 2)
                    && relation == 2) {
                note = boRelation.getNote();
            }
        }
        return note;
    }

    /**
     * @param rcsTypeInt This parameter provides the RCS type.
     * @param relationType This parameter provides the type of relation.
     * @return the note of a contact is needed show in participants list or not.
     */
    protected boolean isNoteDisplay(int rcsTypeInt, int relationType) {
        // Same condition that getNote uses for a single capability and relation pair.
        return (rcsTypeInt == 0
                || rcsTypeInt == 2)
                && relationType == 2;
    }

    /**
     * @param contactInfoList This parameter provides a contact list.
     * @return note of the first contact whose note is displayed.
     */
    public String getNote(List<ContactInfo> contactInfoList) {
        String note = null;
        if (contactInfoList != null) {
            int size = contactInfoList.size();
            // Scans in list order; the first contact that passes isNoteDisplay wins even if its
            // note is null. Null entries are logged and skipped.
            for (int i = 0; i < size; i++) {
                ContactInfo contactInfo = contactInfoList.get(i);
                if (contactInfo == null) {
                    LogApi.d("Contact_CapqUtil", "getNote contactInfo(" + i + ") is null.");
                } else {
                    int rcsType = contactInfo.getRcsType();
                    int relation = contactInfo.getRelation();
                    if (isNoteDisplay(rcsType, relation)) {
                        note = contactInfo.getNote();
                        break;
                    }
                }
            }
        }

        return note;
    }
    
    /**
     * Get relation.
     * 
     * @param boRelation This parameter provides association entity.
     * @return the relation, or 255 if boRelation is null.
     */
    public int getRelation(BoRelation boRelation) {
        // 255 is the value used when there is no relation, matching the default status used
        // elsewhere.
        int relation = 255;
        if (boRelation == null) {
            relation = 255;
        } else {
            relation = boRelation.getRelation();
        }
        return relation;
    }
    
    /**
     * RCS user flag, status, note and domains of a contact.
     */
    public final class BuddyInfo {
        /**
         * The defaults describe an unknown contact: not an RCS user, status 255, no note and an
         * empty domain map.
         */
        private boolean rcsUser = false;

        private int status = 255;

        private String note = null;

        /**
         * getDomains returns this map itself, so changes made by a caller show up in this
         * BuddyInfo.
         */
        private HashMap<String, String> domains = new HashMap<String, String>();

        public final boolean isRcsUser() {
            return rcsUser;
        }

        public final void setRcsUser(boolean rcsUser) {
            this.rcsUser = rcsUser;
        }

        public final int getStatus() {
            return status;
        }

        public final void setStatus(int status) {
            this.status = status;
        }

        public final String getNote() {
            return note;
        }

        public final void setNote(String note) {
            this.note = note;
        }

        public final HashMap<String, String> getDomains() {
            return domains;
        }

        public final void setDomains(HashMap<String, String> domains) {
            this.domains = domains;
        }
    }
    
    /**
     * This function will get the RCS information of a recommended number.
     * 
     * @param number This parameter provides the contact(s)'s number.
     * @return An object represents the instance of a contact entry.
     */
    public BuddyInfo getRecommendBuddyInfo(String number) {
        // Unlike getBuddyInfo, this does not check ContactApi.isPresenceEnable().
        BuddyInfo buddyInfo = new BuddyInfo();

        // Capabilities and presence are both keyed by the normalized URI, not by the raw number.
        String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(number);
        BoCapability boCapability = CapabilityApi.getInstance(context).getCapabilities().get(pcOnlyUri);
        // A number with no capability entry yields the default BuddyInfo: not RCS, status 255.
        if (boCapability == null) {
            LogApi.d("Contact_CapqUtil", "getRecommendInfo boCapability(" + number + ") is null, pcOnlyUri = "
                    + pcOnlyUri);
        } else {
            int status = boCapability.getActiveStatus();
            int rcsType = boCapability.getRcsType();
            if (rcsType == 0 || rcsType == 2) {
                buddyInfo.setRcsUser(true);
                // Types 0 and 2 start at 4 and move to 0 only when a passive presence exists and
                // the active status is not 4.
                buddyInfo.setStatus(4);
                BoPresence boPresence = CapabilityApi.getInstance(context).getPres().get(pcOnlyUri);
                if (boPresence != null) {
                    if (boPresence.type == ContactConsts.PresPeerType.TYPE_PASSIVE) {
                        // The note is taken only from a passive presence.
                        buddyInfo.note = boPresence.note;
                        if (status != 4) {
                            buddyInfo.setStatus(0);
                        }
                    }
                }
            } else if (rcsType == 1) {
                buddyInfo.setRcsUser(true);
                // Type 1 takes the raw active status and never carries a note.
                buddyInfo.setStatus(status);
                buddyInfo.setNote(null);
            }
        }
        return buddyInfo;
    }

    /**
     * 
     * @return An object represents the instance of a contact entry.
     */
    public BuddyInfo getInvalidBuddyInfo() {
        // A fresh BuddyInfo with the defaults: not an RCS user, status 255, null note.
        BuddyInfo buddyInfo = new BuddyInfo();
        return buddyInfo;
    }
    
    /**
     * This function will get the contact's RCS information.
     * 
     * @param contactId This parameter provides a contact's id.
     * @return An object represents the instance of a contact entry.
     */
    public BuddyInfo getBuddyInfo(long contactId) {
        // Numbers come from the cached phone ids when present, otherwise from the contacts
        // provider ordered by sort_key. Each number is checked in turn.
        BuddyInfo buddyInfo = new BuddyInfo();
        List<String> numberList = null;
        List<Long> phoneIdList = null;
        int size = 0;
        try {
            // The cast expects the cache to hold ArrayList values; any exception in this block is
            // caught below and the default BuddyInfo is returned.
            ArrayList<Long> phoneIds = (ArrayList<Long>) ContactCache.getInstance().getContactPhoneIds()
                    .get(contactId);
            if (phoneIds == null) {
                // On a cache miss, this contact's phone rows are read directly and each number is
                // normalized with phoneNumFomat before use.
                Cursor cursor = null;
                try {
                    ContentResolver resolver = context.getContentResolver();
                    cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[] {"data1", "contact_id", "sort_key"},
                            "contact_id=" + contactId, null, "sort_key asc");
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex("data1");
                            numberList = new ArrayList<String>();
                            do {
                                String number = cursor.getString(columnIndex);
                                number = SysApi.PhoneUtils.phoneNumFomat(number);
                                numberList.add(number);
                            } while (cursor.moveToNext());
                        }
                    }
                } catch (Exception ex) {
                    LogApi.e("Contact_CapqUtil", "getBuddyInfo Exception " + ex);
                } finally {
                    // Closed in finally so that a failed read does not leave the cursor open.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                // Copied so that the loop works on a snapshot that later cache changes do not
                // affect.
                phoneIdList = new ArrayList<Long>(phoneIds);
            }
            // A contact with no phone rows and no cached ids returns the default BuddyInfo.
            if (numberList == null) {
                if (phoneIdList == null) {
                    LogApi.d("Contact_CapqUtil", "getBuddyInfo numberList(" + contactId + ") is null.");
                    return buddyInfo;
                }
            }

            if (phoneIdList != null) {
                size = phoneIdList.size();
            } else {
                size = numberList.size();
            }
        } catch (Exception ex) {
            LogApi.e("Contact_CapqUtil", "getBuddyInfo Exception1 " + ex);
            return buddyInfo;
        }

        HashMap<String, String> domainMap = new HashMap<String, String>();
        boolean imBuddy = false;
        boolean rcsBuddy = false;
        // Stays true only while no number of type 0 or 2 has been examined; the first such number
        // clears it.
        boolean bFirstPresence = true;
        for (int i = 0; i < size; i++) {
            String number = null;
            if (phoneIdList != null) {
                long phoneId = -1;
                try {
                    phoneId = (Long) phoneIdList.get(i);
                } catch (Exception ex) {
                    LogApi.e("Contact_CapqUtil", "getBuddyInfo Exception2 " + ex);
                    // A bad entry ends the scan instead of being skipped; results found so far are
                    // kept.
                    break;
                }

                BoPhone boPhone = ContactCache.getInstance().getPhoneMap().get(phoneId);
                if (boPhone == null) {
                    LogApi.d("Contact_CapqUtil", "getBuddyInfo boPhone(" + i + ") is null.");
                    continue;
                }
                number = boPhone.getNumber();
            } else {
                number = numberList.get(i);
            }

            String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(number);
            // Numbers without a usable URI are skipped.
            if (pcOnlyUri == null || pcOnlyUri.trim().equals("")) {
                continue;
            }

            BoCapability boCapability = CapabilityApi.getInstance(context).getCapabilities().get(pcOnlyUri);

            if (boCapability == null) {
                continue;
            }

            int rcsType = boCapability.getRcsType();
            if (rcsType == 0 || rcsType == 2) {
                buddyInfo.setRcsUser(true);
                // With presence enabled, any type 0 or 2 number sets status 4; a later number can
                // still raise it to 0.
                if (ContactApi.isPresenceEnable()) {
                    buddyInfo.setStatus(4);
                    BoPresence boPresence = CapabilityApi.getInstance(context).getPres().get(pcOnlyUri);
                    if (boPresence == null) {
                        bFirstPresence = false;
                        LogApi.d("Contact_CapqUtil", "getBuddyInfo presInfo(" + number
                                + ") is null, pcOnlyUri = " + pcOnlyUri);
                        // With no presence entry, the loop moves to the next number and status
                        // stays 4.
                        continue;
                    }
                    if (boPresence.type == ContactConsts.PresPeerType.TYPE_PASSIVE) {
                        // The note comes from the first passive presence only.
                        if (!imBuddy) {
                            buddyInfo.setNote(boPresence.note);
                            imBuddy = true;
                        }

                        // The first passive presence whose active status is not 4 fixes the status
                        // at 0 and ends the scan.
                        if (boCapability.getActiveStatus() != 4) {
                            buddyInfo.setStatus(0);
                            bFirstPresence = false;
                            break;
                        }
                        bFirstPresence = false;
                    } else {
                        bFirstPresence = false;
                    }
                } else {
                    bFirstPresence = false;
                    buddyInfo.setStatus(0);
                }
            } else if (rcsType == 1) {
                // Type 1 numbers mark the contact as RCS but do not set the status here; that is
                // settled after the loop.
                rcsBuddy = true;
                buddyInfo.setRcsUser(true);
            }
        }

        buddyInfo.setDomains(domainMap);
        // no status was taken from presence, but an RCS number was found
        if (bFirstPresence && rcsBuddy) {
            // Example: a contact with only type 1 numbers ends with status 0; if a type 0 number
            // is also present, its result stands instead.
            buddyInfo.setStatus(0);
        }

        return buddyInfo;
    }
    
    /**
     * @param buddy This parameter provides a contact's number for jni.
     */
    protected static void rmvOneBuddyForLLT(String buddy) {
        LogApi.d("Contact_CapqUtil", "rmvOneBuddyForLLT uri : " + buddy);
        SciCapq.rmvOneBuddyForLLT(buddy);
    }
    
    /**
     * @param buddy This parameter provides a contact's number for jni.
     */
    protected static void rmvOneRevokeForLLT(String buddy) {
        LogApi.d("Contact_CapqUtil", "rmvOneRevokeForLLT uri : " + buddy);
        SciCapq.rmvOneRevokeForLL(buddy);
    }
}
