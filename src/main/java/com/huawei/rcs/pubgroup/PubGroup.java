package com.huawei.rcs.pubgroup;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciGroup;

import java.io.Serializable;
import java.util.List;

/**
 * The class is used to control the PubGroup.
 * <p>
 * The information include the information of PubGroup and its members' information.
 */
public class PubGroup implements Serializable {
    /**
     * 0 is the success code. Every operation below returns 1 when a local check fails; otherwise
     * it passes through the SciGroup result.
     */
    public static final int ZOK = 0;

    private String groupId;

    private String name;

    private String number;

    private String description;

    private String bulletin;

    private String creator;

    private String createTime;

    private int permitType;

    private List<MemberInfo> memberList;

    private String groupUrl;

    /**
     * Readable only inside the package. PubGroupTable stores it on insert and replace, and
     * listGroups reads it back.
     */
    private String eTag;

    /**
     * Creates a new <code>PubGroup</code> object.
     */
    public PubGroup() {

    }

    /**
     * Modifies PubGroup's name.
     * 
     * @param name
     *            the name which to be modify
     * @return ZOK if success, otherwise error code
     */
    public int modifyName(String name) {
        // The checks run in a fixed order: the argument, then groupId, then the stored URL. Any
        // failure returns 1 before SciGroup is called.
        LogApi.i("SA_PUBGROUP", "modifyName:name:" + name);
        if (null == name) {
            LogApi.e("SA_PUBGROUP", "modifyName name is null.");
            return 1;
        } else if (null == groupId) {
            LogApi.e("SA_PUBGROUP", "modifyName groupId is null.");
            return 1;
        }

        // SciGroup needs the group URL, which is read from PubGroupTable by groupId. getInstance
        // returns null before initialize, so this line throws until then.
        String groupUrl = PubGroupTable.getInstance().queryGroupUrl(groupId);
        // If the table has no row for this groupId there is no URL, so the call fails locally and
        // nothing is sent.
        if (null == groupUrl) {
            LogApi.e("SA_PUBGROUP", "modifyName groupUrl is null.");
            return 1;
        }
        LogApi.i("SA_PUBGROUP", "modifyName groupUrl:" + groupUrl);
        return SciGroup.modifyGrpName(groupUrl, groupId, name, 0);
    }

    /**
     * Modifies the description of pubgroup.
     * 
     * @param description the description which to be modify
     * @return ZOK if success, otherwise error code
     */
    public int modifyDescription(String description) {
        // An empty description passes the null check and is sent as it is, unlike in modifyInfo,
        // where it becomes a single space.
        LogApi.i("SA_PUBGROUP", "modifyDescription : description:" + description);
        if (null == description) {
            LogApi.e("SA_PUBGROUP", "modifyDescription description is null.");
            return 1;
        } else if (null == groupId) {
            LogApi.e("SA_PUBGROUP", "modifyDescription groupId is null.");
            return 1;
        }

        String groupUrl = PubGroupTable.getInstance().queryGroupUrl(groupId);
        if (null == groupUrl) {
            LogApi.e("SA_PUBGROUP", "modifyDescription groupUrl is null.");
            return 1;
        }
        LogApi.i("SA_PUBGROUP", "modifyDescription groupUrl:" + groupUrl);
        return SciGroup.modifyGrpDescription(groupUrl, groupId, description, 0);
    }

    /**
     * Modifies the announcement information of pubgroup.
     * 
     * @param bulletin the information which to be modify
     * @return ZOK if success, otherwise error code
     */
    public int modifyBulletin(String bulletin) {
        LogApi.i("SA_PUBGROUP", "modifyBulletin : bulletin:" + bulletin);
        if (null == bulletin) {
            LogApi.e("SA_PUBGROUP", "modifyBulletin bulletin is null.");
            return 1;
        } else if (null == groupId) {
            LogApi.e("SA_PUBGROUP", "modifyBulletin groupId is null.");
            return 1;
        }

        String groupUrl = PubGroupTable.getInstance().queryGroupUrl(groupId);
        if (null == groupUrl) {
            LogApi.e("SA_PUBGROUP", "modifyBulletin groupUrl is null.");
            return 1;
        }
        LogApi.i("SA_PUBGROUP", "modifyBulletin groupUrl:" + groupUrl);
        return SciGroup.modifyGrpBulletin(groupUrl, groupId, bulletin, 0);
    }

    /**
     * Modifies the permit type of pubgroup.
     * 
     * @param permitType the permit type which to be set
     * @return ZOK if success, otherwise error code
     */
    public int modifyPermit(int permitType) {
        // The range is inclusive. 0, 1 and 2 pass, while -1 or 3 return 1 before groupId is
        // checked.
        LogApi.i("SA_PUBGROUP", "modifyPermit : permitType:" + permitType);
        // valid permit types are 0 to 2
        if ((permitType < 0)
                || (permitType > 2)) {
            LogApi.e("SA_PUBGROUP", "modifyPermit: permitType:" + permitType + " is invalid.");
            return 1;
        } else if (null == groupId) {
            LogApi.e("SA_PUBGROUP", "modifyPermit groupId is null.");
            return 1;
        }

        String groupUrl = PubGroupTable.getInstance().queryGroupUrl(groupId);
        if (null == groupUrl) {
            LogApi.e("SA_PUBGROUP", "modifyPermit groupUrl is null.");
            return 1;
        }
        LogApi.i("SA_PUBGROUP", "modifyPermit groupUrl:" + groupUrl);
        return SciGroup.modifyGrpPermit(groupUrl, groupId, permitType, 0);
    }

    /**
     * Modifies all the pubgroup information.<p>
     * Including group's name, bulletin, description and permit type.
     * 
     * @param name
     *            the name which to be set.
     * @param bulletin
     *            the bulletin which to be set.
     * @param description
     *            the description which to be set.
     * @param permitType
     *            the permit type which to be set.
     * @return ZOK if success, otherwise error code
     */
    public int modifyInfo(String name, String bulletin, String description, int permitType) {
        // Unlike the single-field methods, a null name, bulletin or description is not rejected
        // here and is passed on to SciGroup as it is.
        LogApi.i("SA_PUBGROUP", "modifyInfo : name:" + name
                                                + " bulletin:" + bulletin
                                                + " description:" + description
                                                + "permitType:" + permitType);
        // valid permit types are 0 to 2
        if ((permitType < 0)
                || (permitType > 2)) {
            LogApi.e("SA_PUBGROUP", "modifyInfo: permitType:" + permitType + " is invalid.");
            return 1;
        }
        if (null == groupId) {
            LogApi.e("SA_PUBGROUP", "modifyInfo groupId is null.");
            return 1;
        } else {
            // empty values are sent as a single space
            if (name != null && "".equals(name)) {
                name = " ";
            }

            if (description != null && "".equals(description)) {
                description = " ";
            }

            if (bulletin != null && "".equals(bulletin)) {
                bulletin = " ";
            }
            String groupUrl = PubGroupTable.getInstance().queryGroupUrl(groupId);
            if (null == groupUrl) {
                LogApi.e("SA_PUBGROUP", "modifyInfo groupUrl is null.");
                return 1;
            }
            LogApi.i("SA_PUBGROUP", "modifyGrpInfo groupUrl:" + groupUrl);
            // SciGroup takes the values in the order name, description, bulletin, which differs
            // from this method's parameter order. groupId itself is not sent.
            return SciGroup.modifyGrpInfo(groupUrl, name, description, bulletin, permitType, 0);
        }
    }

    /**
     * Adds a new member to the group with specified name and uri.
     * 
     * @param name
     *            the display name of new member.
     * @param uri
     *            the uri of new member.
     * @param info
     *            the information of new member.
     * @return ZOK if success, otherwise error code
     */
    public int addMember(String name, String uri, String info) {
        // Only uri is required. name and info may be null and are passed on as given.
        LogApi.i("SA_PUBGROUP", "addMember : name:" + name
                                             + " uri:" + uri
                                             + " info:" + info);
        if (null == uri) {
            LogApi.e("SA_PUBGROUP", "addMember uri is null.");
            return 1;
        } else if (null == groupId) {
            LogApi.e("SA_PUBGROUP", "addMember groupId is null.");
            return 1;
        }

        String groupUrl = PubGroupTable.getInstance().queryGroupUrl(groupId);
        if (null == groupUrl) {
            LogApi.e("SA_PUBGROUP", "addMember groupUrl is null.");
            return 1;
        }
        LogApi.i("SA_PUBGROUP", "addMember groupUrl:" + groupUrl);
        return SciGroup.addMember(groupUrl, groupId, uri, name, info, 0);
    }

    /**
     * Deletes a member with specified uri.
     * 
     * @param uri
     *            the uri of the member which to be deleted.
     * @return ZOK if success, otherwise error code
     */
    public int deleteMember(String uri) {
        LogApi.i("SA_PUBGROUP", "deleteMember : uri:" + uri);
        if (null == uri) {
            LogApi.e("SA_PUBGROUP", "deleteMember uri is null.");
            return 1;
        } else if (null == groupId) {
            LogApi.e("SA_PUBGROUP", "deleteMember groupId is null.");
            return 1;
        }

        String groupUrl = PubGroupTable.getInstance().queryGroupUrl(groupId);
        if (null == groupUrl) {
            LogApi.e("SA_PUBGROUP", "deleteMember groupUrl is null.");
            return 1;
        }
        LogApi.i("SA_PUBGROUP", "deleteMember groupUrl:" + groupUrl);
        return SciGroup.deleteMember(groupUrl, groupId, uri, 0);
    }

    /**
     * Transfers the owner of the group to one of the others.
     * 
     * @param uri
     *            the uri of the new owner.
     * @return ZOK if success, otherwise error code
     */
    public int transferOwner(String uri) {
        LogApi.i("SA_PUBGROUP", "transferOwner : uri:" + uri);
        if (null == uri) {
            LogApi.e("SA_PUBGROUP", "transferOwner uri is null.");
            return 1;
        } else if (null == groupId) {
            LogApi.e("SA_PUBGROUP", "transferOwner groupId is null.");
            return 1;
        }

        String groupUrl = PubGroupTable.getInstance().queryGroupUrl(groupId);
        if (null == groupUrl) {
            LogApi.e("SA_PUBGROUP", "transferOwner groupUrl is null.");
            return 1;
        }
        LogApi.i("SA_PUBGROUP", "transferOwner groupUrl:" + groupUrl);
        return SciGroup.transferOwner(groupUrl, groupId, uri, 0);
    }

    /**
     * Joins to the group.
     * 
     * @param info
     *            The invitee's information, includes it's uri and display name.
     * @return ZOK if success, otherwise error code
     */
    public int join(String info) {
        // A null info is only logged, and the join still goes ahead.
        LogApi.i("SA_PUBGROUP", "join : info:" + info);
        if (null == info) {
            LogApi.e("SA_PUBGROUP", "join : info in null.");
        }

        // Unlike the other operations, join takes the URL from groupId itself and never reads
        // PubGroupTable.
        if (null == groupId) {
            LogApi.e("SA_PUBGROUP", "join groupId is null.");
            return 1;
        } else if (groupId.contains("&") == false) {
            LogApi.e("SA_PUBGROUP", "join groupId is invalid:" + groupId);
            return 1;
        } else {

            LogApi.i("SA_PUBGROUP", "join groupId:" + groupId);
            // groupId has the form "<groupUri>&<groupUrl>"
            int index = groupId.indexOf("&");
            // The split is at the first '&'. For example, "a&b&c" gives the URI "a" and the URL
            // "b&c".
            String gUrl = groupId.substring(index + 1);
            String gUri = groupId.substring(0, index);
            LogApi.i("SA_PUBGROUP", "join groupUrl:" + gUrl + " realGroupUri:" + gUri);
            LogApi.i("SA_PUBGROUP", "join groupUrl:" + gUrl);
            return SciGroup.join(gUrl, gUri, info, 0);
        }
    }

    /**
     * Exits from the group.
     * 
     * @return ZOK if success, otherwise error code
     */
    public int exit() {
        // Only groupId is needed, but as in the other operations except join, a stored URL must
        // exist.
        LogApi.i("SA_PUBGROUP", "exit");
        if (null == groupId) {
            LogApi.e("SA_PUBGROUP", "exit groupId is null.");
            return 1;
        } else {
            String groupUrl = PubGroupTable.getInstance().queryGroupUrl(groupId);
            if (null == groupUrl) {
                LogApi.e("SA_PUBGROUP", "exit groupUrl is null.");
                return 1;
            }
            LogApi.i("SA_PUBGROUP", "exit groupUrl:" + groupUrl);
            return SciGroup.exit(groupUrl, groupId, 0);
        }
    }

    /**
     * groupId holds the value of the GroupUri column and is the key for every table lookup above.
     */
    protected void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Gets the uri of the pubgroup.
     * 
     * @return the uri of the group.
     */
    public String getGroupId() {
        return groupId;
    }

    protected void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the name of the pubgroup.
     * 
     * @return the name of the group.
     */
    public String getName() {
        return name;
    }

    protected void setNumber(String number) {
        this.number = number;
    }

    /**
     * Gets the user id of the pubgroup.
     * 
     * @return the user id of the group.
     */
    public String getNumber() {
        return number;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets the description of the pubgroup.
     * 
     * @return the description of the group.
     */
    public String getDescription() {
        return description;
    }

    protected void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }

    /**
     * Gets the announcement information of the pubgroup.
     * 
     * @return the announcement information of the group.
     */
    public String getBulletin() {
        return bulletin;
    }

    protected void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * Gets owner's user id of the pubgroup.
     * 
     * @return the user id of the group owner.
     */
    public String getCreator() {
        return creator;
    }

    protected void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Gets the create time of the pubgroup.
     * 
     * @return the create time of the group.
     */
    public String getCreateTime() {
        return createTime;
    }

    /**
     * There is no range check here, unlike modifyPermit. Values read from the table are stored as
     * they are.
     */
    protected void setPermitType(int permitType) {
        this.permitType = permitType;
    }

    /**
     * Gets the permit type of the pubgroup.
     * 
     * @return the permit type of the group.
     */
    public int getPermitType() {
        return permitType;
    }

    /**
     * The list is stored by reference, and getMemberList returns that same list. listGroups never
     * sets it, so groups built there have a null member list.
     */
    protected void setMemberList(List<MemberInfo> memberList) {
        this.memberList = memberList;
    }

    /**
     * Gets the group's members' information.
     * 
     * @return the group's members' information.
     */
    public List<MemberInfo> getMemberList() {
        return memberList;
    }

    /**
     * listGroups sets this field, but the operations above do not use it; they look the URL up in
     * the table again.
     */
    protected String getGroupUrl() {
        return groupUrl;
    }

    protected void setGroupUrl(String groupUrl) {
        this.groupUrl = groupUrl;
    }

    protected String geteTag() {
        return eTag;
    }

    protected void seteTag(String eTag) {
        this.eTag = eTag;
    }
}
