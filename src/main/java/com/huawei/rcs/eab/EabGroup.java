/*
 * Models one group row of the EAB table and the operations that change that group. The record
 * holds the group's URI, name, member count and etag, and getContentValues turns it into a row.
 * The rename, add, delete, move and custom-contact operations each first check the local stores:
 * GroupRepository for group names, GroupMemberStore for memberships and ContactStore for contacts.
 * Only when those checks pass do they issue a SciEab call. Each operation returns 1 when a check
 * fails and otherwise returns 0 or the SciEab result. Lookups are keyed on groupName and SciEab
 * calls on groupUri, so both must be set through the protected setters first.
 */
package com.huawei.rcs.eab;

import android.content.ContentValues;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.sci.SciEab;
import com.huawei.sci.SciXBuffer;

import java.io.Serializable;
import java.util.List;

/**
 * Group record in EAB Table
 *
 */
public class EabGroup implements Serializable {
    public static final String TAG="EAB_EabGroup";
    /**
     * groupUri identifies the group in every SciEab call, while groupName is the key for
     * GroupMemberStore lookups.
     */
    private String groupUri;
    private String groupName;
    /**
     * memberCount and etag are only stored and exported through getContentValues; no operation in
     * this class updates them.
     */
    private int memberCount;
    private String etag;


    /**
     * Returns 1 when the new name is null, empty, or already used by any group in GroupRepository.
     * Otherwise it refreshes the cache, requests the rename by groupUri and returns 0. The result
     * of modContactGroup is discarded, and the local groupName field keeps the old name until
     * setGroupName is called.
     */
    public int modifyGroupName(String newGroupName){

        int iResult=1;
        LogApi.i(TAG,"modifyGroupName newGroupName is "+newGroupName+", oldGroupName is "+groupName);
        if(newGroupName==null||newGroupName.length()==0){
            LogApi.e(TAG,"modifyGroupName newGroupName is null");
        }
        else{

            //check newGroupName is or not already exist
            boolean bIfInGroupTable=GroupRepository.getInstance().containsGroupName(newGroupName);
            if(bIfInGroupTable){
                LogApi.e(TAG,"modifyGroupName newGroupName is already exist");
            }
            else{

                // The refresh runs only after validation has passed, so a rejected rename leaves
                // the cache as it was.
                EabCacheRefresher.refresh();
                SciEab.modContactGroup(0, groupUri,newGroupName);
                iResult=0;
            }

        }

        return iResult;
    }

    /**
     * Returns 1 in these cases: a null contactUri, no current user name, a URI that contains the
     * current user name, or a contact already in this group. Otherwise it issues the add request
     * and returns 0.
     */
    public int addContact(String contactUri){

        int iResult=1;
        LogApi.i(TAG,"addContact contactUri is "+contactUri+", groupName is "+groupName);

        //judge is or not myself, if so, exit method
        String user_name=LoginApi.getCurUserName();

        if(contactUri==null||user_name==null){

        }
        else{
            // This is a substring test, not an equality test: with user name "100", any URI
            // containing "100" (for example one ending in "1005") is treated as the user and
            // rejected with 1.
            if(contactUri.contains(user_name)){

            }
            else{

                //check contactUri is or not already exist in this group
                boolean bIfInGroupMemberTable=GroupMemberStore.getInstance().containsMember(groupName,contactUri);

                if(bIfInGroupMemberTable){
                    LogApi.e(TAG,"addContact contact is already in this group");
                }
                else{

                    EabCacheRefresher.refresh();
                    String thisGroupUri=groupUri;
                    // A contact that ContactStore does not know goes through
                    // contactGroupAddNewMember, and a known one goes through contactGroupAddMember
                    // with a type argument of 0.
                    boolean bIfContactTableExist=ContactStore.getInstance().containsContact(contactUri);
                    if(!bIfContactTableExist){
                        SciEab.contactGroupAddNewMember(0,thisGroupUri,contactUri);
                    }
                    else{
                        SciEab.contactGroupAddMember(0,thisGroupUri,contactUri,0);
                    }
                    // 0 reports only that a request was issued, because the return values of both
                    // SciEab calls are discarded.
                    iResult=0;
                }
            }

        }

        return iResult;
    }

    /**
     * Returns 1 in these cases: the URI is null or empty, the contact is not a member of this
     * group, or ContactStore has no summary for it. Otherwise it returns the SciEab result. A
     * contact type other than 0 or CONTACT_TYPE_CUSTOM also yields 1, because neither branch runs.
     */
    public int deleteContact(String contactUri){

        int iResult=1;
        LogApi.i(TAG,"deleteContact contactUri is "+contactUri+", groupName is "+groupName);
        if(contactUri==null||contactUri.length()==0){

        }
        else{

            //check contactUri is or not exist in group
            boolean bIfInGroupTable= GroupMemberStore.getInstance().containsMember(groupName,contactUri);
            if(!bIfInGroupTable){
                LogApi.e(TAG,"deleteContact contact does not exist in the group");
            }
            else{
                // The number of groups holding the contact decides whether this is its last
                // membership.
                List<String> groupNameList=GroupMemberStore.getInstance().getGroupNames(contactUri);

                //look up the contact type
                EabContactSummary eabContactSummary=ContactStore.getInstance().getContactSummary(contactUri);

                if(eabContactSummary==null){
                    LogApi.e(TAG,"deleteContact contact is null");
                }
                else{

                    int contactType=eabContactSummary.getContactType();

                    if(contactType==0){
                        // With exactly one group, the call that removes both the member and its
                        // relation is used; with more, only this group's membership is removed.
                        // Example: a contact in "A" and "B" deleted from "A" gives a size of 2, so
                        // contactGroupDelMember is used.
                        if(groupNameList.size()==1){
                            iResult=SciEab.contactGroupDelMemberAndRelation(0,contactUri,groupUri,0,0);
                        }
                        else{
                            iResult=SciEab.contactGroupDelMember(0,groupUri,contactUri,0);
                        }
                    }
                    else if(contactType==EabContact.CONTACT_TYPE_CUSTOM){
                        if(groupNameList.size()==1){

                            iResult=SciEab.contactGroupDelMemberAndRelation(0,contactUri,groupUri,EabContact.CONTACT_TYPE_CUSTOM,0);
                        }
                        else{
                            iResult=SciEab.contactGroupDelMember(0,groupUri,contactUri,EabContact.CONTACT_TYPE_CUSTOM);
                        }
                    }
                }

            }


        }

        return iResult;
    }

    /**
     * Only contacts of type CONTACT_TYPE_CUSTOM are accepted; any other type returns 1. A null or
     * empty URI sends the whole contact as a buffer through contactGroupAddCustomMember. A
     * non-empty URI adds an already-stored custom contact by URI. The cookie is passed to
     * whichever of those two add calls runs.
     */
    public int addCustomContact(EabContact contact,int cookie){
        int iResult=1;
        int contactType=contact.getContactType();//custom
        String customContactUri=contact.getUri();
        String groupname=groupName;
        // This local copy has the same value as the field it shadows.
        String groupUri=this.groupUri;

        LogApi.i(TAG,"addCustomContact contactType is "+contactType+", contactUri is "+customContactUri+", groupName is "+groupname+", cookie is "+cookie);

        if(contactType!=EabContact.CONTACT_TYPE_CUSTOM){
            LogApi.e(TAG,"addCustomContact contactType is not CONTACT_TYPE_CUSTOM");
            //stop
        }
        else{

            //judge contactUri is null
            if(customContactUri==null||customContactUri.length()==0){

                //judge custom group exist or not
                int iCountCustomContact=ContactStore.getInstance().getCustomContactCount();
                // When ContactStore holds no custom contacts, addCustomGroup is called before the
                // member is added.
                if(iCountCustomContact==0){
                    //create the custom group
                    SciEab.addCustomGroup(0,0);
                }

                //call custom method to add contact in group
                long contactBuffer=CustomContactConverter.getInstance().toXBuffer(contact);
                iResult= SciEab.contactGroupAddCustomMember(cookie,groupUri,contactBuffer);
            }
            else{

                //judge is or not myself, if so, exit method
                String user_name=LoginApi.getCurUserName();

                if(customContactUri==null||user_name==null){
                    LogApi.e(TAG,"addCustomContact user_name is "+user_name);
                }
                else{
                    // This applies the same substring self-check as addContact.
                    if(customContactUri.contains(user_name)){
                        LogApi.e(TAG,"addCustomContact user_name is "+user_name);
                    }
                    else{

                        //check contactUri is or not already exist in this group
                        boolean bIfInGroupMemberTable= GroupMemberStore.getInstance().containsMember(groupName,customContactUri);

                        if(bIfInGroupMemberTable){
                            LogApi.e(TAG,"addCustomContact contact is already in this group");
                        }
                        else{

                            //check contactUri is or not already exist in other group or not custom contact
                            EabContactSummary eabContactSummary=ContactStore.getInstance().getContactSummary(customContactUri);
                            // Adding by URI requires that ContactStore already holds this URI as a
                            // custom contact. A missing summary or any other type returns 1.
                            if(eabContactSummary==null||eabContactSummary.getContactType()!=EabContact.CONTACT_TYPE_CUSTOM){

                                LogApi.e(TAG,"addCustomContact contactUri does not exist in other group");
                            }
                            else{
                                //contactUri is exist in other group
                                iResult=SciEab.contactGroupAddMember(cookie,groupUri,customContactUri,EabContact.CONTACT_TYPE_CUSTOM);
                            }
                        }
                    }
                }
            }


        }


        return iResult;
    }

    /**
     * Accepts only a custom contact that is already a member of this group and is stored in
     * ContactStore as custom. For such a contact it returns the result of customModifyMember;
     * every other case returns 1.
     */
    public int updateCustomContact(EabContact contact){
        int iResult=1;
        int contactType=contact.getContactType();//custom
        String customContactUri=contact.getUri();

        LogApi.i(TAG,"updateCustomContact contactType is "+contactType+", contactUri is "+customContactUri+", groupName is "+groupName);

        if(contactType!=EabContact.CONTACT_TYPE_CUSTOM){
            LogApi.e(TAG,"updateCustomContact contactType is not CONTACT_TYPE_CUSTOM");
            //stop
        }
        else{

            //judge is or not myself, if so, exit method
            String user_name=LoginApi.getCurUserName();

            if(customContactUri==null||user_name==null){
                LogApi.e(TAG,"updateCustomContact user_name is "+user_name);
            }
            else{
                if(customContactUri.contains(user_name)){
                    LogApi.e(TAG,"updateCustomContact user_name is "+user_name);
                }
                else{

                    //check contactUri is or not already exist in this group
                    boolean bIfInGroupMemberTable= GroupMemberStore.getInstance().containsMember(groupName,customContactUri);

                    if(!bIfInGroupMemberTable){
                        LogApi.e(TAG,"updateCustomContact contact is not in this group");
                    }
                    else{

                        //check contactUri is or not already exist in other group or not custom contact
                        EabContactSummary eabContactSummary=ContactStore.getInstance().getContactSummary(customContactUri);
                        if(eabContactSummary==null||eabContactSummary.getContactType()!=EabContact.CONTACT_TYPE_CUSTOM){
                            LogApi.e(TAG,"updateCustomContact contact does not exist in Contact Table");
                        }
                        else{
                            long contactBuffer=CustomContactConverter.getInstance().toXBuffer(contact);
                            // The group name is appended to the converted buffer under tag 27, so
                            // customModifyMember receives it together with the contact fields.
                            SciXBuffer.XBufAddStr(contactBuffer,27,groupName);
                            iResult=SciEab.customModifyMember(0,contactBuffer);
                        }
                    }
                }
            }


        }



        return iResult;
    }

    /**
     * Returns 1 in these cases: any argument is null or empty, the two names are equal, the
     * contact is in no group, it is not in the old group, or it is already in the new group.
     * Otherwise it returns the SciEab move result.
     */
    public int moveContactToGroup(String contactUri,String newGroupName){

        int iResult=1;

        String oldGroupName=groupName;
        LogApi.i(TAG,"moveContactToGroup contactUri is "+contactUri+", fromGroupName is "+oldGroupName+", toGroupName is "+newGroupName);
        if(contactUri==null||contactUri.length()==0
                ||oldGroupName==null||oldGroupName.length()==0
                ||newGroupName==null||newGroupName.length()==0
                ||oldGroupName.equals(newGroupName)){

        }
        else{

            //judge group member exist in this group and other group
            List<String> groupNameList=GroupMemberStore.getInstance().getGroupNames(contactUri);
            if(groupNameList.size()==0){
                LogApi.e(TAG,"moveContactToGroup "+contactUri+" does not belong to any group");
            }
            else{
                boolean bExistInOldGroup=false;
                boolean bExistInNewGroup=false;
                // The else-if is sound because the earlier check guarantees oldGroupName and
                // newGroupName differ. Example: a contact in ["A","C"] moved from A to B sets
                // old=true and new=false, so the move is issued; moved from A to C it sets
                // new=true, so the method returns 1.
                for(String thisGroupName:groupNameList){
                    if(thisGroupName.equals(oldGroupName)){
                        bExistInOldGroup=true;
                    }
                    else if(thisGroupName.equals(newGroupName)){
                        bExistInNewGroup=true;
                    }
                }

                EabCacheRefresher.refresh();
                // The target group's URI is looked up by name, because the move call takes both
                // URIs and both names.
                String newGroupUri= GroupRepository.getInstance().getGroupUri(newGroupName);
                if(bExistInOldGroup&&!bExistInNewGroup){
                    iResult=SciEab.contactGroupMoveMember(0,contactUri,groupUri,oldGroupName,newGroupUri,newGroupName);
                }

            }


        }

        return iResult;
    }

    /**
     * return content values object
     */
    protected static ContentValues getContentValues(EabGroup eg) {

        // A null group yields null rather than an empty row, so callers must check the result
        // before using it.
        if(eg==null){
            LogApi.d(TAG,"getContentValues group is null.");
            return null;
        }
        ContentValues cv = new ContentValues();

        // The keys are the table's column names. A field that was never set goes in as null, or as
        // 0 for MemberCount.
        cv.put("GroupUri", eg.getGroupUri());
        cv.put("GroupName", eg.getGroupName());
        cv.put("MemberCount", eg.getMemberCount());
        cv.put("Etag", eg.getEtag());

        return cv;

    }

    /**
     * set group uri
     */
    protected void setGroupUri(String uri){

        groupUri = uri;

    }

    public String getGroupUri(){
        return groupUri;
    }

    /**
     * set group name
     */
    protected void setGroupName(String name){
        groupName = name;
    }

    public String getGroupName(){
        return groupName;
    }

    /**
     * set member count
     */
    protected void setMemberCount(int count){
        memberCount = count;
    }


    public int getMemberCount(){
        return memberCount;
    }

    /**
     * set Etag
     */
    protected void setEtag(String etag){
        this.etag = etag;
    }

    /**
     * Unlike the other getters, this one is protected, so outside the package and subclasses the
     * etag is reachable only through getContentValues.
     */
    protected String getEtag(){
        return etag;
    }
}
