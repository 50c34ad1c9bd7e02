package com.huawei.rcs.pubgroup;

import java.io.Serializable;

/**
 * The class is used to save the member's information of pubgroup.
 * <p>
 * The information include member's uri, display name, whether the member is the owner of pubgroup.
 */
public class MemberInfo implements Serializable 
{
    private String uri;

    private String myDisplayName;

    private boolean isOwner;

    /**
     * Status is kept as a raw int and is not range-checked. Its meaning is decided by the code
     * that fills it in.
     */
    private int status;

    /**
     * All setters are protected, so only code in this package fills in a member. Outside callers
     * get read-only access.
     */
    protected void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Gets the URI of the member.
     * 
     * @return the URI of the member.
     */
    public String getUri() {
        return uri;
    }

    /**
     * Gets the display name of the member.
     * 
     * @return the display name of the member.
     */
    public String getMyDisplayName() {
        return myDisplayName;
    }

    protected void setMyDisplayName(String myDisplayName) {
        this.myDisplayName = myDisplayName;
    }

    protected void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    /**
     * Gets whether the member is the owner of the group.
     * 
     * @return true if the member is the owner of the group, false otherwise.
     */
    public boolean getIsOwner() {
        return isOwner;
    }


    protected void setStatus(int status) {
        this.status = status;
    }

    /**
     * Gets the status of the member.
     * 
     * @return the status of the member.
     */
    public int getStatus() {
        return status;
    }
}
